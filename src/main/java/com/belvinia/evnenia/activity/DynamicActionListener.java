package com.belvinia.evnenia.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.util.manager.ToastUtils;

import listener.CommentActionListener;

/**
 * The row actions of DynamicActivity's list (votes, saves, reports through FlowPresenter): a
 * result redraws the list, a failure shows the server's message, a reply opens the reply dialog.
 */
class DynamicActionListener implements CommentActionListener {
    private final DynamicActivity activity;

    DynamicActionListener(DynamicActivity activity) {
        this.activity = activity;
    }

    private void redraw() {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        if (list != null && list.getAdapter() != null) {
            list.getAdapter().notifyDataSetChanged();
        }
    }

    /** The activity loads its pages itself; a page here only redraws. */
    @Override
    public void onListLoaded(int code, int size) {
        redraw();
    }

    @Override
    public void onSucceeded(int code, Object data) {
        if (data instanceof String) {
            ToastUtils.showToast(activity, (String) data);
        }
        redraw();
    }

    @Override
    public void onFailed(int code, int total, String msg) {
        if (!activity.handleSpecialCode(activity, total)) {
            ToastUtils.showToast(activity, msg);
        }
    }

    @Override
    public void onReply(Comment comment) {
        Bundle args = new Bundle();
        args.putSerializable("comment", comment);
        activity.showDialog(1, args);
    }
}
