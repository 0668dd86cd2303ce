/*
 * Binds a layout with a LinearLayout root to ten of its descendant views, held in public final
 * fields that use app-specific classes where the layout does. inflate inflates the layout,
 * optionally adds it to a parent, and passes the root to bind. bind resolves each view by numeric
 * id in a fixed order and builds the binding only if all are present; otherwise it throws a
 * NullPointerException naming the first id that matched nothing.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.view.TitleView;
import com.belvinia.evnenia.view.customfont.Button;
import com.belvinia.evnenia.view.customfont.EditText;
import com.belvinia.evnenia.view.view.ChangePasswordView;
import com.belvinia.evnenia.view.view.ForgetPasswordView;

public final class ActivityModifyPwdBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final AppCompatCheckBox checkBox1;

  @NonNull
  public final AppCompatCheckBox checkBox2;

  @NonNull
  public final AppCompatCheckBox checkBox3;

  @NonNull
  public final EditText editText1;

  @NonNull
  public final EditText editText2;

  @NonNull
  public final EditText editText3;

  @NonNull
  public final TitleView titleView;

  @NonNull
  public final ForgetPasswordView viewForgetPassword;

  @NonNull
  public final ChangePasswordView viewOldPassword;

  /**
   * Only bind calls this, after each argument has been checked non-null.
   */
  private ActivityModifyPwdBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull AppCompatCheckBox checkBox1, @NonNull AppCompatCheckBox checkBox2,
      @NonNull AppCompatCheckBox checkBox3, @NonNull EditText editText1,
      @NonNull EditText editText2, @NonNull EditText editText3, @NonNull TitleView titleView,
      @NonNull ForgetPasswordView viewForgetPassword, @NonNull ChangePasswordView viewOldPassword) {
    this.rootView = rootView;
    this.button = button;
    this.checkBox1 = checkBox1;
    this.checkBox2 = checkBox2;
    this.checkBox3 = checkBox3;
    this.editText1 = editText1;
    this.editText2 = editText2;
    this.editText3 = editText3;
    this.titleView = titleView;
    this.viewForgetPassword = viewForgetPassword;
    this.viewOldPassword = viewOldPassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityModifyPwdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityModifyPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params and the returned view is the
    // inflated root; attachment, if requested, happens next through addView, which needs parent to
    // be non-null.
    View root = inflater.inflate(2131558446, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Button, EditText and the two password views are the app's own classes, so the generic lookups
   * cast to those types and a view of another class at one of these ids throws ClassCastException
   * instead of the missing-view error.
   */
  @NonNull
  public static ActivityModifyPwdBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = 2131361950;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // The three check boxes and three edit texts use consecutive ids, yet each is looked up and
      // checked on its own; for example, if checkBox2 is absent, id is 2131362014 at the break and
      // checkBox3 is never searched.
      id = 2131362013;
      AppCompatCheckBox checkBox1 = ViewBindings.findChildViewById(rootView, id);
      if (checkBox1 == null) {
        break missingId;
      }

      id = 2131362014;
      AppCompatCheckBox checkBox2 = ViewBindings.findChildViewById(rootView, id);
      if (checkBox2 == null) {
        break missingId;
      }

      id = 2131362015;
      AppCompatCheckBox checkBox3 = ViewBindings.findChildViewById(rootView, id);
      if (checkBox3 == null) {
        break missingId;
      }

      id = 2131362098;
      EditText editText1 = ViewBindings.findChildViewById(rootView, id);
      if (editText1 == null) {
        break missingId;
      }

      id = 2131362099;
      EditText editText2 = ViewBindings.findChildViewById(rootView, id);
      if (editText2 == null) {
        break missingId;
      }

      id = 2131362100;
      EditText editText3 = ViewBindings.findChildViewById(rootView, id);
      if (editText3 == null) {
        break missingId;
      }

      id = 2131362661;
      TitleView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = 2131362853;
      ForgetPasswordView viewForgetPassword = ViewBindings.findChildViewById(rootView, id);
      if (viewForgetPassword == null) {
        break missingId;
      }

      id = 2131362854;
      ChangePasswordView viewOldPassword = ViewBindings.findChildViewById(rootView, id);
      if (viewOldPassword == null) {
        break missingId;
      }

      // The cast of rootView to LinearLayout happens only here, after all ten lookups have
      // succeeded.
      return new ActivityModifyPwdBinding((LinearLayout) rootView, button, checkBox1, checkBox2,
          checkBox3, editText1, editText2, editText3, titleView, viewForgetPassword,
          viewOldPassword);
    }
    // Converts the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
