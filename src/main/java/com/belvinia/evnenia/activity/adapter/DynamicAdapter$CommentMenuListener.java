/*
 * Handles the actions of the popup menu opened from one comment row in DynamicAdapter, reaching
 * the host activity and presenter through the adapter passed in. Copy puts the comment text on the
 * clipboard, share opens a share dialog, and report and favorite run only after UserApi.checkLogin
 * returns false.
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
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.ShareMenuDialog;

import app.analytics.EventLogger;

import menu.CommentMenuCallback;

import java.util.ArrayList;
import java.util.Objects;

/**
 * One instance is created for each tap on a comment's more button, so its comment is always the
 * row that opened the menu.
 */
class DynamicAdapter$CommentMenuListener implements CommentMenuCallback {
   final DynamicAdapter adapter;
   final Comment comment;

   DynamicAdapter$CommentMenuListener(DynamicAdapter adapter, Comment comment) {
      this.adapter = adapter;
      this.comment = comment;
   }

   @Override
   public void onCopy() {
      // Empty or null content shows a toast and leaves the clipboard unchanged.
      if (TextUtils.isEmpty(this.comment.getContent())) {
         ToastUtils.showActivityToast(this.adapter.activity, R.string.comment_copy_empty);
      } else {
         // The clip has no label and carries the content as a single plain-text item.
         EventLogger.logEvent("commentOperate", "复制");
         ((ClipboardManager)this.adapter.activity.getSystemService(Context.CLIPBOARD_SERVICE))
            .setPrimaryClip(
               new ClipData(null, new String[]{"text/plain"}, new ClipData.Item(this.comment.getContent())));
         if (Objects.nonNull(this.adapter.activity)) {
            ToastUtils.showActivityToast(this.adapter.activity, R.string.copied_to_clipboard);
         }
      }
   }

   @Override
   public void onShare() {
      EventLogger.logShare("分享", null, "13");
      new ShareMenuDialog(this.adapter.activity, this.comment, this.comment.getLink()).show();
   }

   @Override
   public void onReply() {
   }

   @Override
   public void onReport() {
      // A true result from checkLogin blocks the action, as everywhere in this adapter. Otherwise
      // ReportActivity gets the comment id, its link's id and the author's jid as extras.
      if (!UserApi.checkLogin(this.adapter.activity)) {
         EventLogger.logEvent("commentOperate", "举报");
         Intent intent = new Intent(this.adapter.activity, ReportActivity.class);
         intent.putExtra("ReportCommentId", this.comment.getId());
         // Needs the comment to have a link and a user, since both are dereferenced here.
         intent.putExtra("ReportLinkId", this.comment.getLink().getId());
         intent.putExtra("ReportJid", this.comment.getUser().getJid());
         intent.putExtra("ReportType", ReportActivity.ReportType.COMMENT_REPORT);
         this.adapter.activity.startActivity(intent);
      }
   }

   @Override
   public void onCopyLink() {
   }

   @Override
   public void onFavorite() {
      // After the login check, this asks the presenter to hide this comment.
      if (!UserApi.checkLogin(this.adapter.activity)) {
         this.adapter.presenter.hideComment(this.comment);
      }
   }

   @Override
   public void onOpenLinks(ArrayList list) {
   }
}
