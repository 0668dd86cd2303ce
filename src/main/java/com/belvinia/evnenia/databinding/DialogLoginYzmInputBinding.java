/*
 * Binds a code entry layout with a ConstraintLayout root holding a verification code view, two
 * countdown views and a hint text. inflate inflates a fixed layout id, optionally attaches it, and
 * calls bind. bind looks up four children in order and throws a NullPointerException naming the
 * first one that is missing. The root is kept both as rootView and as contentLayout.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.view.VerificationCodeView;
import com.belvinia.evnenia.view.customfont.CountDownTimerView;

public final class DialogLoginYzmInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final VerificationCodeView codeInputView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final CountDownTimerView countDownView;

  @NonNull
  public final AppCompatTextView hintText;

  @NonNull
  public final CountDownTimerView resendCountDownView;

  /**
   * Parameters follow the lookup order in bind, with resendCountDownView before hintText, which
   * differs from the field order.
   */
  private DialogLoginYzmInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull VerificationCodeView codeInputView, @NonNull ConstraintLayout contentLayout,
      @NonNull CountDownTimerView countDownView, @NonNull CountDownTimerView resendCountDownView,
      @NonNull AppCompatTextView hintText) {
    this.rootView = rootView;
    this.codeInputView = codeInputView;
    this.contentLayout = contentLayout;
    this.countDownView = countDownView;
    this.hintText = hintText;
    this.resendCountDownView = resendCountDownView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoginYzmInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies only layout params here; when attachToParent is true it must be non-null,
    // because addView is called on it.
    View root = inflater.inflate(2131558542, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoginYzmInputBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = 2131362030;
      VerificationCodeView codeInputView = ViewBindings.findChildViewById(rootView, id);
      if (codeInputView == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, after the code view
      // lookup has already succeeded.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = 2131362828;
      CountDownTimerView countDownView = ViewBindings.findChildViewById(rootView, id);
      if (countDownView == null) {
        break missingId;
      }

      // If resendCountDownView is missing, the block exits with id 2131362832, and that id's
      // resource name goes into the exception message.
      id = 2131362832;
      CountDownTimerView resendCountDownView = ViewBindings.findChildViewById(rootView, id);
      if (resendCountDownView == null) {
        break missingId;
      }

      id = 2131362833;
      AppCompatTextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      return new DialogLoginYzmInputBinding(contentLayout, codeInputView, contentLayout,
          countDownView, resendCountDownView, hintText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
