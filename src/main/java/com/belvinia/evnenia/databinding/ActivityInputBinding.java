/*
 * Gives typed access to twenty-one views inside a layout whose root is a LinearLayout, so callers
 * avoid repeated id lookups. Both inflate overloads inflate the layout, optionally attach it to a
 * parent, and hand the root to bind. bind resolves each view by a fixed numeric id in declaration
 * order and calls the private constructor only when every lookup succeeds. The first id that finds
 * nothing ends binding with a NullPointerException naming that resource, so a caller gets either a
 * fully populated binding or none.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.view.KeyboardListenerLinearLayout;
import com.belvinia.evnenia.view.customfont.CheckBox;

public final class ActivityInputBinding implements ViewBinding {
  /**
   * Root of the inflated hierarchy, exposed only through getRoot; bind fills it by casting the
   * very view it received, so it is the same object the caller passed in.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout activityInput;

  @NonNull
  public final LinearLayout bottomOption;

  @NonNull
  public final ImageView camera;

  @NonNull
  public final CheckBox cb;

  @NonNull
  public final ImageView close;

  @NonNull
  public final ImageView emoji;

  @NonNull
  public final ImageView image;

  @NonNull
  public final AppCompatEditText inputContent;

  @NonNull
  public final ImageView ivAlt;

  @NonNull
  public final ImageView ivHeadImg;

  @NonNull
  public final ImageView ivScan;

  /**
   * Declared with the app's KeyboardListenerLinearLayout type, so the generic lookup in bind casts
   * to that class; a view of another class at this id fails with ClassCastException rather than
   * the missing-view error.
   */
  @NonNull
  public final KeyboardListenerLinearLayout keyboard;

  @NonNull
  public final LinearLayout llName;

  @NonNull
  public final LinearLayout llNoLogin;

  @NonNull
  public final LinearLayout llTopic;

  @NonNull
  public final LinearLayout llUser;

  @NonNull
  public final LinearLayout llUserPromote;

  @NonNull
  public final LinearLayout llUserSetting;

  @NonNull
  public final TextView login;

  @NonNull
  public final TextView send;

  @NonNull
  public final View splitLine;

  /**
   * Private so instances come only from bind, after every argument has been checked non-null; it
   * just stores the references.
   */
  private ActivityInputBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout activityInput,
      @NonNull LinearLayout bottomOption, @NonNull ImageView camera, @NonNull CheckBox cb,
      @NonNull ImageView close, @NonNull ImageView emoji, @NonNull ImageView image,
      @NonNull AppCompatEditText inputContent, @NonNull ImageView ivAlt,
      @NonNull ImageView ivHeadImg, @NonNull ImageView ivScan,
      @NonNull KeyboardListenerLinearLayout keyboard, @NonNull LinearLayout llName,
      @NonNull LinearLayout llNoLogin, @NonNull LinearLayout llTopic,
      @NonNull LinearLayout llUser, @NonNull LinearLayout llUserPromote,
      @NonNull LinearLayout llUserSetting, @NonNull TextView login, @NonNull TextView send,
      @NonNull View splitLine) {
    this.rootView = rootView;
    this.activityInput = activityInput;
    this.bottomOption = bottomOption;
    this.camera = camera;
    this.cb = cb;
    this.close = close;
    this.emoji = emoji;
    this.image = image;
    this.inputContent = inputContent;
    this.ivAlt = ivAlt;
    this.ivHeadImg = ivHeadImg;
    this.ivScan = ivScan;
    this.keyboard = keyboard;
    this.llName = llName;
    this.llNoLogin = llNoLogin;
    this.llTopic = llTopic;
    this.llUser = llUser;
    this.llUserPromote = llUserPromote;
    this.llUserSetting = llUserSetting;
    this.login = login;
    this.send = send;
    this.splitLine = splitLine;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root gets no layout params from a container and is left unattached.
   */
  @NonNull
  public static ActivityInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since addView is called on it directly.
   */
  @NonNull
  public static ActivityInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even with a parent: the parent still supplies the root's layout
    // params, and LayoutInflater then returns the inflated root instead of the parent, which is
    // the view bind expects.
    View root = inflater.inflate(2131558442, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches beneath rootView for each required view in declaration order and stops at the first
   * null; rootView itself must be a LinearLayout, or the cast at construction throws
   * ClassCastException.
   */
  @NonNull
  public static ActivityInputBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // Each step assigns id before searching, so after a break id holds exactly the id that failed;
    // the return inside the block is the only way out that skips the exception below.
    missingId: {
      id = 2131361858;
      LinearLayout activityInput = ViewBindings.findChildViewById(rootView, id);
      if (activityInput == null) {
        break missingId;
      }

      id = 2131361905;
      LinearLayout bottomOption = ViewBindings.findChildViewById(rootView, id);
      if (bottomOption == null) {
        break missingId;
      }

      // For example, if this lookup returns null, id is 2131361931 at the break, none of the later
      // lookups run, and the exception names that resource.
      id = 2131361931;
      ImageView camera = ViewBindings.findChildViewById(rootView, id);
      if (camera == null) {
        break missingId;
      }

      id = 2131361934;
      CheckBox cb = ViewBindings.findChildViewById(rootView, id);
      if (cb == null) {
        break missingId;
      }

      id = 2131361969;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = 2131361972;
      ImageView emoji = ViewBindings.findChildViewById(rootView, id);
      if (emoji == null) {
        break missingId;
      }

      id = 2131361974;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = 2131362123;
      AppCompatEditText inputContent = ViewBindings.findChildViewById(rootView, id);
      if (inputContent == null) {
        break missingId;
      }

      id = 2131362260;
      ImageView ivAlt = ViewBindings.findChildViewById(rootView, id);
      if (ivAlt == null) {
        break missingId;
      }

      id = 2131362317;
      ImageView ivHeadImg = ViewBindings.findChildViewById(rootView, id);
      if (ivHeadImg == null) {
        break missingId;
      }

      id = 2131362320;
      ImageView ivScan = ViewBindings.findChildViewById(rootView, id);
      if (ivScan == null) {
        break missingId;
      }

      id = 2131362323;
      KeyboardListenerLinearLayout keyboard = ViewBindings.findChildViewById(rootView, id);
      if (keyboard == null) {
        break missingId;
      }

      id = 2131362342;
      LinearLayout llName = ViewBindings.findChildViewById(rootView, id);
      if (llName == null) {
        break missingId;
      }

      id = 2131362349;
      LinearLayout llNoLogin = ViewBindings.findChildViewById(rootView, id);
      if (llNoLogin == null) {
        break missingId;
      }

      id = 2131362355;
      LinearLayout llTopic = ViewBindings.findChildViewById(rootView, id);
      if (llTopic == null) {
        break missingId;
      }

      id = 2131362367;
      LinearLayout llUser = ViewBindings.findChildViewById(rootView, id);
      if (llUser == null) {
        break missingId;
      }

      id = 2131362368;
      LinearLayout llUserPromote = ViewBindings.findChildViewById(rootView, id);
      if (llUserPromote == null) {
        break missingId;
      }

      id = 2131362370;
      LinearLayout llUserSetting = ViewBindings.findChildViewById(rootView, id);
      if (llUserSetting == null) {
        break missingId;
      }

      id = 2131362800;
      TextView login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = 2131362814;
      TextView send = ViewBindings.findChildViewById(rootView, id);
      if (send == null) {
        break missingId;
      }

      id = 2131362860;
      View splitLine = ViewBindings.findChildViewById(rootView, id);
      if (splitLine == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups were non-null, which backs the @NonNull fields.
      return new ActivityInputBinding((LinearLayout) rootView, activityInput, bottomOption, camera,
          cb, close, emoji, image, inputContent, ivAlt, ivHeadImg, ivScan, keyboard, llName,
          llNoLogin, llTopic, llUser, llUserPromote, llUserSetting, login, send, splitLine);
    }
    // getResourceName turns the numeric id into its full resource name for a readable message; it
    // throws Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
