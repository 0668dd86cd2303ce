/*
 * Carries out the menu actions for one comment shown by FavouriteComAdapter. It copies the text to
 * the clipboard, opens the share dialog, launches the report screen, or toggles the favourite
 * state through the adapter's presenter. It reads the adapter's package-private activity and
 * presenter fields, so those must be set before any menu item fires. The adapter builds a new
 * instance on each share-button tap and sets it as the listener of its shared popup.
 */
package com.belvinia.evnenia.activity.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.ReportActivity;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.PersonComment;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.ShareMenuDialog;

import app.analytics.EventLogger;

import java.util.ArrayList;
import java.util.Objects;

import menu.CommentMenuCallback;

class CommentActionListener implements CommentMenuCallback {
    /**
     * The comment every action works on; it is fixed for the listener's lifetime.
     */
    final PersonComment comment;
    final FavouriteComAdapter adapter;

    CommentActionListener(FavouriteComAdapter adapter, PersonComment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onCopy() {
        // A null or empty text shows a toast and leaves the clipboard untouched.
        if (TextUtils.isEmpty(comment.getContent())) {
            ToastUtils.showActivityToast(adapter.activity, R.string.comment_copy_empty);
            return;
        }
        EventLogger.onEvent("commentOperate", "复制");
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) adapter.activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is typed as plain text with no label and holds the single comment text.
        ClipData data = new ClipData(null, new String[]{"text/plain"},
                new ClipData.Item(comment.getContent()));
        cmb.setPrimaryClip(data);

        if(Objects.nonNull(adapter.activity)){
            ToastUtils.showActivityToast(adapter.activity, R.string.copied_to_clipboard);
        }

    }

    @Override
    public void onShare() {
        EventLogger.onEvent("commentOperate", "分享");
        new ShareMenuDialog(adapter.activity, comment).show();

    }

    @Override
    public void onReply() {
    }

    @Override
    public void onReport() {
        // A true result from checkLogin ends the action before any event is logged or the screen
        // opens.
        if (UserApi.checkLogin(adapter.activity)) {
            return;
        }
        EventLogger.onEvent("commentOperate", "举报");
        Intent intent = new Intent(adapter.activity, ReportActivity.class);
        // ReportActivity receives the comment id, its link id and the author's jid, so getUser()
        // must not be null here.
        intent.putExtra("ReportCommentId", comment.getId());
        intent.putExtra("ReportLinkId", comment.getLink_id());
        intent.putExtra("ReportJid", comment.getUser().getJid());
        intent.putExtra("ReportType", ReportActivity.ReportType.COMMENT_REPORT);
        adapter.activity.startActivity(intent);
    }

    @Override
    public void onCopyLink() {

    }

    @Override
    public void onOpenLinks(ArrayList list) {

    }

    @Override
    public void onFavorite() {
        // The same login gate as reporting applies; only after it passes does the presenter toggle
        // the comment.
        if (UserApi.checkLogin(adapter.activity)) {
            return;
        }
        adapter.presenter.toggleSelfComment(comment);

    }
}
