/*
 * Binds a form with a ConstraintLayout root holding phone, code and password inputs, a check box,
 * a submit button, a countdown view, a text view and three divider views. inflate inflates a fixed
 * layout id, optionally adds the result to parent, then calls bind, which finds ten children in a
 * fixed order. The first child that cannot be found ends binding with a NullPointerException
 * naming its resource, so a returned binding has no null fields.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.view.customfont.CountDownTimerView;

public final class DialogLoginForgetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatCheckBox agreeCheckBox;

  @NonNull
  public final AppCompatEditText codeEdit;

  @NonNull
  public final CountDownTimerView countDownView;

  @NonNull
  public final AppCompatTextView getCodeText;

  @NonNull
  public final ConstraintLayout formLayout;

  @NonNull
  public final View line1;

  @NonNull
  public final View line2;

  @NonNull
  public final View line3;

  @NonNull
  public final AppCompatEditText passwordEdit;

  @NonNull
  public final AppCompatEditText phoneEdit;

  @NonNull
  public final AppCompatButton submitButton;

  /**
   * Parameter order follows the lookup order in bind rather than the field order, and the call at
   * the end of bind must use the same order.
   */
  private DialogLoginForgetBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton submitButton, @NonNull AppCompatCheckBox agreeCheckBox,
      @NonNull AppCompatEditText codeEdit, @NonNull AppCompatEditText passwordEdit,
      @NonNull AppCompatEditText phoneEdit, @NonNull ConstraintLayout formLayout,
      @NonNull AppCompatTextView getCodeText, @NonNull CountDownTimerView countDownView,
      @NonNull View line1, @NonNull View line2, @NonNull View line3) {
    this.rootView = rootView;
    this.agreeCheckBox = agreeCheckBox;
    this.codeEdit = codeEdit;
    this.countDownView = countDownView;
    this.getCodeText = getCodeText;
    this.formLayout = formLayout;
    this.line1 = line1;
    this.line2 = line2;
    this.line3 = line3;
    this.passwordEdit = passwordEdit;
    this.phoneEdit = phoneEdit;
    this.submitButton = submitButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoginForgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params and never attaches, so root is the layout's
    // own top view; with attachToParent true, parent must not be null, since addView is called on
    // it.
    View root = inflater.inflate(2131558541, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoginForgetBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so that a missing view can be named in the exception.
    int id;
    // A break leaves id at the value that failed; if line2 is absent, for instance, id is
    // 2131362850 when the block exits, and that id's resource name ends up in the message.
    missingId: {
      id = 2131361970;
      AppCompatButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = 2131362007;
      AppCompatCheckBox agreeCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (agreeCheckBox == null) {
        break missingId;
      }

      id = 2131362091;
      AppCompatEditText codeEdit = ViewBindings.findChildViewById(rootView, id);
      if (codeEdit == null) {
        break missingId;
      }

      // These two ids equal the ones DialogLoginAccountBinding uses for its password and account
      // fields, so errors from both bindings report the same resource names for them.
      id = 2131362097;
      AppCompatEditText passwordEdit = ViewBindings.findChildViewById(rootView, id);
      if (passwordEdit == null) {
        break missingId;
      }

      id = 2131362101;
      AppCompatEditText phoneEdit = ViewBindings.findChildViewById(rootView, id);
      if (phoneEdit == null) {
        break missingId;
      }

      // Cast rather than lookup, since child lookups search only below the root; a root of any
      // other type throws ClassCastException here.
      ConstraintLayout formLayout = (ConstraintLayout) rootView;

      id = 2131362701;
      AppCompatTextView getCodeText = ViewBindings.findChildViewById(rootView, id);
      if (getCodeText == null) {
        break missingId;
      }

      id = 2131362831;
      CountDownTimerView countDownView = ViewBindings.findChildViewById(rootView, id);
      if (countDownView == null) {
        break missingId;
      }

      id = 2131362849;
      View line1 = ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      id = 2131362850;
      View line2 = ViewBindings.findChildViewById(rootView, id);
      if (line2 == null) {
        break missingId;
      }

      id = 2131362851;
      View line3 = ViewBindings.findChildViewById(rootView, id);
      if (line3 == null) {
        break missingId;
      }

      return new DialogLoginForgetBinding(formLayout, submitButton, agreeCheckBox, codeEdit,
          passwordEdit, phoneEdit, formLayout, getCodeText, countDownView, line1, line2, line3);
    }
    // getResourceName throws Resources.NotFoundException for an id the resources do not know,
    // instead of returning a name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
