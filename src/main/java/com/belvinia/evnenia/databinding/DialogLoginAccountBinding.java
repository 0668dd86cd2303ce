/*
 * Binds a login form with a ConstraintLayout root to typed fields: three edit texts, two check
 * boxes, a button, an image, several text views, three inner layouts and two divider views.
 * inflate inflates a fixed layout id without attaching, optionally adds the result to parent, then
 * calls bind. bind looks up eighteen children in a fixed order and stops at the first null,
 * throwing a NullPointerException with that id's resource name, so on success every field is
 * non-null. The root itself is exposed twice, as rootView and as contentLayout.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.jzvd.R;

public final class DialogLoginAccountBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatCheckBox agreementCheckBox;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final AppCompatEditText passwordEdit;

  @NonNull
  public final ConstraintLayout passwordLayout;

  @NonNull
  public final AppCompatEditText accountEdit;

  @NonNull
  public final ConstraintLayout accountLayout;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final AppCompatEditText codeEdit;

  @NonNull
  public final ConstraintLayout codeLayout;

  @NonNull
  public final AppCompatTextView forgetText;

  @NonNull
  public final AppCompatTextView hintText;

  @NonNull
  public final AppCompatButton loginButton;

  @NonNull
  public final View line1;

  @NonNull
  public final View line2;

  @NonNull
  public final AppCompatCheckBox rememberCheckBox;

  @NonNull
  public final AppCompatTextView registerText;

  @NonNull
  public final AppCompatTextView sendCodeText;

  @NonNull
  public final AppCompatTextView tipText;

  @NonNull
  public final AppCompatTextView titleText;

  /**
   * Parameters come in the order bind finds the views, not the order the fields are declared, so a
   * new view must take the same position here and in the call at the end of bind.
   */
  private DialogLoginAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView forgetText, @NonNull AppCompatButton loginButton,
      @NonNull AppCompatCheckBox agreementCheckBox, @NonNull AppCompatCheckBox rememberCheckBox,
      @NonNull AppCompatEditText codeEdit, @NonNull AppCompatEditText passwordEdit,
      @NonNull AppCompatEditText accountEdit, @NonNull ImageView avatarImage,
      @NonNull ConstraintLayout contentLayout, @NonNull ConstraintLayout codeLayout,
      @NonNull ConstraintLayout passwordLayout, @NonNull ConstraintLayout accountLayout,
      @NonNull View line1, @NonNull View line2, @NonNull AppCompatTextView hintText,
      @NonNull AppCompatTextView registerText, @NonNull AppCompatTextView sendCodeText,
      @NonNull AppCompatTextView tipText, @NonNull AppCompatTextView titleText) {
    this.rootView = rootView;
    this.agreementCheckBox = agreementCheckBox;
    this.contentLayout = contentLayout;
    this.passwordEdit = passwordEdit;
    this.passwordLayout = passwordLayout;
    this.accountEdit = accountEdit;
    this.accountLayout = accountLayout;
    this.avatarImage = avatarImage;
    this.codeEdit = codeEdit;
    this.codeLayout = codeLayout;
    this.forgetText = forgetText;
    this.hintText = hintText;
    this.loginButton = loginButton;
    this.line1 = line1;
    this.line2 = line2;
    this.rememberCheckBox = rememberCheckBox;
    this.registerText = registerText;
    this.sendCodeText = sendCodeText;
    this.tipText = tipText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoginAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the returned view is the layout root and not parent; parent
    // only supplies layout params. When attachToParent is true, parent must be non-null because
    // addView is called on it.
    View root = inflater.inflate(2131558540, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoginAccountBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so that a missing view can be named in the exception.
    int id;
    // Every lookup sets id before searching, so when a break leaves this block, id is the one that
    // failed; a missing rememberCheckBox, for example, leaves id at 2131362016, and the thrown
    // message carries that id's resource name.
    missingId: {
      id = 2131361947;
      AppCompatTextView forgetText = ViewBindings.findChildViewById(rootView, id);
      if (forgetText == null) {
        break missingId;
      }

      id = 2131361978;
      AppCompatButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = 2131362012;
      AppCompatCheckBox agreementCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (agreementCheckBox == null) {
        break missingId;
      }

      id = 2131362016;
      AppCompatCheckBox rememberCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (rememberCheckBox == null) {
        break missingId;
      }

      id = 2131362095;
      AppCompatEditText codeEdit = ViewBindings.findChildViewById(rootView, id);
      if (codeEdit == null) {
        break missingId;
      }

      id = 2131362097;
      AppCompatEditText passwordEdit = ViewBindings.findChildViewById(rootView, id);
      if (passwordEdit == null) {
        break missingId;
      }

      id = 2131362101;
      AppCompatEditText accountEdit = ViewBindings.findChildViewById(rootView, id);
      if (accountEdit == null) {
        break missingId;
      }

      id = 2131362248;
      ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      // The root is taken by cast rather than looked up, because child lookups search below the
      // root; a root that is not a ConstraintLayout throws ClassCastException here, after the
      // eight earlier lookups have already run.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = 2131362361;
      ConstraintLayout codeLayout = ViewBindings.findChildViewById(rootView, id);
      if (codeLayout == null) {
        break missingId;
      }

      id = 2131362362;
      ConstraintLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = 2131362364;
      ConstraintLayout accountLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountLayout == null) {
        break missingId;
      }

      // This id comes from the imported R class rather than a literal, but it is still stored in
      // id before the lookup, so a miss is reported the same way.
      id = R.id.line1;
      View line1 = ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      id = 2131362389;
      View line2 = ViewBindings.findChildViewById(rootView, id);
      if (line2 == null) {
        break missingId;
      }

      id = 2131362727;
      AppCompatTextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = 2131362777;
      AppCompatTextView registerText = ViewBindings.findChildViewById(rootView, id);
      if (registerText == null) {
        break missingId;
      }

      id = 2131362785;
      AppCompatTextView sendCodeText = ViewBindings.findChildViewById(rootView, id);
      if (sendCodeText == null) {
        break missingId;
      }

      id = 2131362813;
      AppCompatTextView tipText = ViewBindings.findChildViewById(rootView, id);
      if (tipText == null) {
        break missingId;
      }

      id = 2131362825;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // contentLayout appears twice, first as the root and again as the contentLayout field; the
      // remaining arguments follow the constructor's parameter order.
      return new DialogLoginAccountBinding(contentLayout, forgetText, loginButton,
          agreementCheckBox, rememberCheckBox, codeEdit, passwordEdit, accountEdit, avatarImage,
          contentLayout, codeLayout, passwordLayout, accountLayout, line1, line2, hintText,
          registerText, sendCodeText, tipText, titleText);
    }
    // getResourceName maps the numeric id to its full resource name and throws
    // Resources.NotFoundException if the id is unknown, which would replace the
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
