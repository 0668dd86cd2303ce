/*
 * Connects InputActivity to its input panel layout. The constructor finds each required view under
 * source and stores it in a target field. Clickable views also get a debounced listener that calls
 * the matching onClick method on the target. unbind first removes each of those listeners, then
 * nulls every field, and it may be called only once.
 */
package com.belvinia.evnenia.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.KeyboardListenerLinearLayout;
import com.belvinia.evnenia.view.customfont.CheckBox;

public class InputActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. It is nulled by unbind so that a repeated unbind can be detected.
   */
  private InputActivity target;

  @UiThread
  public InputActivity_ViewBinding(InputActivity target, View source) {
    this.target = target;
    // A required lookup fails at bind time if the id is missing or the view is not of the
    // requested class.
    target.mainView = Utils.findRequiredViewAsType(source, R.id.main_view, "field 'mainView'", LinearLayout.class);
    target.keyboardListenerLinearLayout = Utils.findRequiredViewAsType(source, R.id.ll, "field 'keyboardListenerLinearLayout'", KeyboardListenerLinearLayout.class);
    // Reused holder for each view that needs both a field and a click handler.
    View view;
    // The mask is stored as an untyped View, and a click on it calls onClickBack.
    view = Utils.findRequiredView(source, R.id.view_mask, "field 'maskView' and method 'onClickBack'");
    target.maskView = view;
    // The debounced listener drops a click that follows another too closely, so a double tap
    // reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'bottomLayout'", LinearLayout.class);
    target.actionLayout = Utils.findRequiredViewAsType(source, R.id.input_layout, "field 'actionLayout'", LinearLayout.class);
    target.imgSelectLayout = Utils.findRequiredViewAsType(source, R.id.img_select_layout, "field 'imgSelectLayout'", LinearLayout.class);
    // Both this button and img_select call onClickImgSelect, so a click on either one reaches the
    // same handler.
    view = Utils.findRequiredView(source, R.id.btn_img_select, "field 'btnImgSelect' and method 'onClickImgSelect'");
    target.btnImgSelect = Utils.castView(view, R.id.btn_img_select, "field 'btnImgSelect'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickImgSelect();
      }
    });
    view = Utils.findRequiredView(source, R.id.ck_favorite, "field 'ckFavorite' and method 'onClickFavorite'");
    target.ckFavorite = Utils.castView(view, R.id.ck_favorite, "field 'ckFavorite'", CheckBox.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFavorite();
      }
    });
    view = Utils.findRequiredView(source, R.id.copy_layout, "field 'copyLayout' and method 'onClickCopy'");
    target.copyLayout = Utils.castView(view, R.id.copy_layout, "field 'copyLayout'", LinearLayout.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCopy();
      }
    });
    // The field keeps the name reporyLayout while its id is report_layout. The error text quotes
    // the field name, so a missing view is reported under that name.
    view = Utils.findRequiredView(source, R.id.report_layout, "field 'reporyLayout' and method 'onClickReport'");
    target.reporyLayout = Utils.castView(view, R.id.report_layout, "field 'reporyLayout'", LinearLayout.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReport();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_layout, "field 'shareLayout' and method 'onClickShare'");
    target.shareLayout = Utils.castView(view, R.id.share_layout, "field 'shareLayout'", LinearLayout.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShare();
      }
    });
    // The noLayout, reply views, comment field and count label are bound without any click
    // handler.
    target.noLayout = Utils.findRequiredViewAsType(source, R.id.no_layout, "field 'noLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.manager_layout, "field 'managerLayout' and method 'onClickManager'");
    target.managerLayout = Utils.castView(view, R.id.manager_layout, "field 'managerLayout'", LinearLayout.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickManager();
      }
    });
    target.replyLayout = Utils.findRequiredViewAsType(source, R.id.reply_layout, "field 'replyLayout'", LinearLayout.class);
    target.ivReplyImage = Utils.findRequiredViewAsType(source, R.id.iv_reply_image, "field 'ivReplyImage'", ImageView.class);
    target.tvReplyTitle = Utils.findRequiredViewAsType(source, R.id.tv_reply_title, "field 'tvReplyTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_select, "field 'imgSelect' and method 'onClickImgSelect'");
    target.imgSelect = Utils.castView(view, R.id.img_select, "field 'imgSelect'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickImgSelect();
      }
    });
    target.etCommentContent = Utils.findRequiredViewAsType(source, R.id.et_comment_content, "field 'etCommentContent'", EditText.class);
    // The send icon is the last view given a handler; nine views in all receive listeners in this
    // constructor.
    view = Utils.findRequiredView(source, R.id.iv_send, "field 'ivSend' and method 'onClickSend'");
    target.ivSend = Utils.castView(view, R.id.iv_send, "field 'ivSend'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSend();
      }
    });
    target.tvCommentCountTips = Utils.findRequiredViewAsType(source, R.id.tv_input_comment_text_count, "field 'tvCommentCountTips'", TextView.class);
  }

  @Override
  public void unbind() {
    InputActivity target = this.target;
    // Throws on a second call, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The listeners are removed while the fields still hold their views; these nine calls cover
    // every listener installed by the constructor. Clearing them also drops each listener's
    // reference to the target.
    target.maskView.setOnClickListener(null);
    target.btnImgSelect.setOnClickListener(null);
    target.ckFavorite.setOnClickListener(null);
    target.copyLayout.setOnClickListener(null);
    target.reporyLayout.setOnClickListener(null);
    target.shareLayout.setOnClickListener(null);
    target.managerLayout.setOnClickListener(null);
    target.imgSelect.setOnClickListener(null);
    target.ivSend.setOnClickListener(null);

    // The fields are nulled only after their listeners are removed, because the removal calls
    // above read these same fields.
    target.mainView = null;
    target.keyboardListenerLinearLayout = null;
    target.maskView = null;
    target.bottomLayout = null;
    target.actionLayout = null;
    target.imgSelectLayout = null;
    target.btnImgSelect = null;
    target.ckFavorite = null;
    target.copyLayout = null;
    target.reporyLayout = null;
    target.shareLayout = null;
    target.noLayout = null;
    target.managerLayout = null;
    target.replyLayout = null;
    target.ivReplyImage = null;
    target.tvReplyTitle = null;
    target.imgSelect = null;
    target.etCommentContent = null;
    target.ivSend = null;
    target.tvCommentCountTips = null;
  }

}
