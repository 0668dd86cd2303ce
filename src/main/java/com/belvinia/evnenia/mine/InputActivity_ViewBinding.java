/*
 * Looks up the views of an InputActivity layout by id, stores them in the activity's fields, and
 * attaches click listeners to seven of them. The constructor does all of the binding at once from
 * a root view. unbind later reverses it by clearing each activity field and detaching each
 * listener, and it may run only once per binding. The seven clicked views are also kept in this
 * object's own fields, so unbind can still reach them after the activity's references are cleared.
 */
package com.belvinia.evnenia.mine;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvinia.evnenia.view.KeyboardListenerLinearLayout;
import com.belvinia.evnenia.view.customfont.CheckBox;

public class InputActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled in. unbind sets it to null, which is how a second unbind
   * call is detected.
   */
  private InputActivity target;

  /**
   * Each of these seven fields holds a view that was given a click listener, kept only so unbind
   * can detach it. btnImgSelect and imgSelect are separate views that both carry the
   * onClickImgSelect description.
   */
  private View imgSelectClickView;

  private View favoriteClickView;

  private View copyClickView;

  private View reportClickView;

  private View shareClickView;

  private View managerClickView;

  private View imgSelectTopClickView;

  @UiThread
  public InputActivity_ViewBinding(InputActivity target, View source) {
    this.target = target;

    target.mainView = Utils.findRequiredViewAsType(source, com.belvinia.evnenia.R.id.mainView, "field 'mainView'", LinearLayout.class);
    target.keyboardListenerLinearLayout = Utils.findRequiredViewAsType(source, com.belvinia.evnenia.R.id.keyboardListenerLinearLayout, "field 'keyboardListenerLinearLayout'", KeyboardListenerLinearLayout.class);
    target.maskView = Utils.findRequiredView(source, com.belvinia.evnenia.R.id.maskView, "field 'maskView'");
    target.bottomLayout = Utils.findRequiredViewAsType(source, com.belvinia.evnenia.R.id.bottomLayout, "field 'bottomLayout'", LinearLayout.class);
    target.actionLayout = Utils.findRequiredViewAsType(source, com.belvinia.evnenia.R.id.actionLayout, "field 'actionLayout'", LinearLayout.class);
    target.imgSelectLayout = Utils.findRequiredViewAsType(source, com.belvinia.evnenia.R.id.imgSelectLayout, "field 'imgSelectLayout'", LinearLayout.class);
    // Each clicked view is found once as a plain View and then cast for the activity field, so the
    // same object is both stored and given its listener.
    View view;
    view = Utils.findRequiredView(source, com.belvinia.evnenia.R.id.btnImgSelect, "field 'btnImgSelect' and method 'onClickImgSelect'");
    target.btnImgSelect = Utils.castView(view, com.belvinia.evnenia.R.id.btnImgSelect, "field 'btnImgSelect'", ImageView.class);
    imgSelectClickView = view;
    // Each listener is constructed with both this binding and the target activity.
    view.setOnClickListener(new BtnImgSelectClickListener(this, target));
    view = Utils.findRequiredView(source, com.belvinia.evnenia.R.id.ckFavorite, "field 'ckFavorite' and method 'onClickFavorite'");
    target.ckFavorite = Utils.castView(view, com.belvinia.evnenia.R.id.ckFavorite, "field 'ckFavorite'", CheckBox.class);
    favoriteClickView = view;
    view.setOnClickListener(new FavoriteClickListener(this, target));
    view = Utils.findRequiredView(source, com.belvinia.evnenia.R.id.copyLayout, "field 'copyLayout' and method 'onClickCopy'");
    target.copyLayout = Utils.castView(view, com.belvinia.evnenia.R.id.copyLayout, "field 'copyLayout'", LinearLayout.class);
    copyClickView = view;
    view.setOnClickListener(new CopyClickListener(this, target));
    view = Utils.findRequiredView(source, com.belvinia.evnenia.R.id.reporyLayout, "field 'reporyLayout' and method 'onClickReport'");
    target.reporyLayout = Utils.castView(view, com.belvinia.evnenia.R.id.reporyLayout, "field 'reporyLayout'", LinearLayout.class);
    reportClickView = view;
    view.setOnClickListener(new ReportClickListener(this, target));
    view = Utils.findRequiredView(source, com.belvinia.evnenia.R.id.shareLayout, "field 'shareLayout' and method 'onClickShare'");
    target.shareLayout = Utils.castView(view, com.belvinia.evnenia.R.id.shareLayout, "field 'shareLayout'", LinearLayout.class);
    shareClickView = view;
    view.setOnClickListener(new ShareClickListener(this, target));
    // Views without a listener, such as noLayout, replyLayout and the input views below, use
    // findRequiredViewAsType, which looks up and casts in one step.
    target.noLayout = Utils.findRequiredViewAsType(source, com.belvinia.evnenia.R.id.noLayout, "field 'noLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, com.belvinia.evnenia.R.id.managerLayout, "field 'managerLayout' and method 'onClickManager'");
    target.managerLayout = Utils.castView(view, com.belvinia.evnenia.R.id.managerLayout, "field 'managerLayout'", LinearLayout.class);
    managerClickView = view;
    view.setOnClickListener(new ManagerClickListener(this, target));
    target.replyLayout = Utils.findRequiredViewAsType(source, com.belvinia.evnenia.R.id.replyLayout, "field 'replyLayout'", LinearLayout.class);
    target.ivReplyImage = Utils.findRequiredViewAsType(source, com.belvinia.evnenia.R.id.ivReplyImage, "field 'ivReplyImage'", ImageView.class);
    target.tvReplyTitle = Utils.findRequiredViewAsType(source, com.belvinia.evnenia.R.id.tvReplyTitle, "field 'tvReplyTitle'", TextView.class);
    view = Utils.findRequiredView(source, com.belvinia.evnenia.R.id.imgSelect, "field 'imgSelect' and method 'onClickImgSelect'");
    target.imgSelect = Utils.castView(view, com.belvinia.evnenia.R.id.imgSelect, "field 'imgSelect'", ImageView.class);
    imgSelectTopClickView = view;
    view.setOnClickListener(new ImgSelectClickListener(this, target));
    target.etCommentContent = Utils.findRequiredViewAsType(source, com.belvinia.evnenia.R.id.etCommentContent, "field 'etCommentContent'", EditText.class);
    target.ivSend = Utils.findRequiredViewAsType(source, com.belvinia.evnenia.R.id.ivSend, "field 'ivSend'", ImageView.class);
    target.tvCommentCountTips = Utils.findRequiredViewAsType(source, com.belvinia.evnenia.R.id.tvCommentCountTips, "field 'tvCommentCountTips'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InputActivity target = this.target;
    // A second call fails here, because the first call sets target to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the resets, so a failure partway through still leaves the binding marked as
    // used.
    this.target = null;

    // Drops the activity's references to the layout's views.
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

    // Detaching removes the views' references to listener objects that hold this binding and the
    // activity. The fields are then nulled as well.
    imgSelectClickView.setOnClickListener(null);
    imgSelectClickView = null;
    favoriteClickView.setOnClickListener(null);
    favoriteClickView = null;
    copyClickView.setOnClickListener(null);
    copyClickView = null;
    reportClickView.setOnClickListener(null);
    reportClickView = null;
    shareClickView.setOnClickListener(null);
    shareClickView = null;
    managerClickView.setOnClickListener(null);
    managerClickView = null;
    imgSelectTopClickView.setOnClickListener(null);
    imgSelectTopClickView = null;
  }
}
