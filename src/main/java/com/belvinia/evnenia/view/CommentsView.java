/*
 * Shows one comment in a RecyclerView backed by CommentViewAdapter, with its parent above it when
 * it has one. init inflates the layout and wires up a CommentApi whose results come back to
 * apiCallback. The adapter shares the comments list, so showComment refills that list and then
 * notifies the adapter. Failed requests go through the host activity's special-code handling or
 * show a toast; successful results for api codes 401 and 402 refresh the list.
 */
package com.belvinia.evnenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.adapter.CommentViewAdapter;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.CommentApi;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.util.manager.ToastUtils;

import java.util.ArrayList;

/**
 * 评论列表
 */
public class CommentsView extends LinearLayout{

    private Context context;
    private RecyclerView recyclerView;
    private CommentViewAdapter adapter;
    private CommentApi commentApi;
    /**
     * This is the same list object the adapter holds, so it must be changed in place, never
     * replaced.
     */
    private ArrayList comments = new ArrayList();

    public CommentsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommentsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_comments, this, true);
        commentApi = new CommentApi(this.context);
        // apiCallback is set by a field initializer, so it already exists when the constructor
        // calls init.
        commentApi.setListener(apiCallback);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));

        adapter = new CommentViewAdapter(this.context, comments, commentApi);

        recyclerView.setAdapter(adapter);
    }

    public void showComment(Comment comment, int iconType){
        comments.clear();
        // A reply is shown as a two-row thread: the parent at depth 0 with one child, then the
        // reply at depth 1 with one parent. These are the counts CommentLineHeaderView reads to
        // draw its lines.
        if(comment.getParent() != null) {
            comment.getParent().setChildCount(1);
            comment.setParentCount(1);
            comment.getParent().setDepth(0);
            comment.setDepth(1);
            comments.add(comment.getParent());
        }else{
            // A top-level comment is the only row, at depth 0.
            comment.setDepth(0);
        }
        comment.setIconType(iconType);//设置图标类型
        comments.add(comment);
        // The link is taken from the shown comment, not from its parent.
        adapter.setLink(comment.getLink());
        adapter.notifyDataSetChanged();
    }
    // ResultCallback是请求结果回调接口
    ResultCallback apiCallback = new ResultCallback() {

        @Override
        public void onReturnFailResult(int api, ApiResponse response) {
            // The response's total field is the code passed to handleSpecialCode.
            int returnCode = response.getTotal();
            // The view's context must be a BaseActivity, otherwise this cast throws.
            BaseActivity activity = (BaseActivity)context;

            // Both branches act the same: the message is shown as a toast only when
            // handleSpecialCode does not handle the code.
            if (api == 401 || api == 402) {
                if (!activity.handleSpecialCode(activity, returnCode)) {
                    ToastUtils.showToastText(activity, response.getMessage());
                }
            } else {
                if (!activity.handleSpecialCode(activity, returnCode)) {
                    ToastUtils.showToastText(activity, response.getMessage());
                }
            }
        }

        @Override
        public void onReturnSucceedResult(int api, ApiResponse response) {

            // Only these two api codes trigger a refresh; successes from any other api are
            // ignored.
            if (api == 401 || api == 402) {
                adapter.notifyDataSetChanged();
            }
        }

    };
}
