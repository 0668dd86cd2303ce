/*
 * Carries out the actions picked from the popup menu of one comment row; CommentView builds a new
 * handler each time its more button is tapped, passing the activity and comment to act on. Share,
 * report and copy log an event and act on that comment. Report and favorite return early when
 * UserApi.checkLogin returns true, and favorite is handed to the listener held by the CommentView.
 */
package com.belvinia.evnenia.activity.search.view;

import android.app.Activity;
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

class CommentMenuHandler implements CommentMenuCallback {
    /**
     * All three are set once in the constructor and describe the single comment this menu was
     * opened for.
     */
    final Activity activity;
    final CommentView commentView;
    final PersonComment comment;


    CommentMenuHandler(CommentView commentView,Activity activity,PersonComment comment) {
        this.commentView = commentView;
        this.activity = activity;
        this.comment = comment;

    }

    @Override
    public void onOpenLinks(ArrayList arrayList) {

    }

    @Override
    public void onShare() {
        EventLogger.logEvent("commentOperate", "分享");
        new ShareMenuDialog(activity, comment).show();
    }

    @Override
    public void onReport() {
        // A true result from checkLogin ends the report before anything is logged or started.
        if (UserApi.checkLogin(activity)) {
            return;
        }
        EventLogger.logEvent("commentOperate", "举报");
        Intent intent = new Intent(activity, ReportActivity.class);
        intent.putExtra("ReportCommentId", comment.getId());
        intent.putExtra("ReportLinkId", comment.getLink_id());
        // Reads the author's jid through comment.getUser(), so the comment must carry its user.
        intent.putExtra("ReportJid", comment.getUser().getJid());
        intent.putExtra("ReportType", ReportActivity.ReportType.COMMENT_REPORT);
        activity.startActivity(intent);
    }

    @Override
    public void onReply() {

    }

    @Override
    public void onCopyLink() {

    }

    @Override
    public void onCopy() {
        // Empty or null content shows a toast and copies nothing.
        if (TextUtils.isEmpty(comment.getContent())){
            ToastUtils.showActivityToast(activity, R.string.comment_copy_empty);
            return;
        }
        EventLogger.logEvent("commentOperate", "复制");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has no label and a single plain-text item holding the comment content.
        ClipData clip =new ClipData(null,new String[]{"text/plain"},new ClipData.Item(comment.getContent()));
        clipboard.setPrimaryClip(clip);
        if (Objects.nonNull(activity)) {
            ToastUtils.showActivityToast(activity, R.string.copied_to_clipboard);
        }
    }

    @Override
    public void onFavorite() {
        if (UserApi.checkLogin(activity)) {
            return;
        }
        // Reads actionListener from the view when the menu item is chosen, so it uses whichever
        // listener the view holds at that moment.
        commentView.actionListener.onFavorite(comment);
    }

}
