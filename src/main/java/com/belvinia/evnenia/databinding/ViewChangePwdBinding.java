/*
 * Binds a layout whose root is a LinearLayout, resolving a Button, three AppCompatCheckBoxes and
 * three EditTexts by id. The one inflate method builds the tree from a layout resource and passes
 * its root to bind. bind returns a binding only if all seven ids resolve, and otherwise throws an
 * exception naming the first one missing.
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

import com.belvinia.evnenia.view.customfont.Button;
import com.belvinia.evnenia.view.customfont.EditText;

public final class ViewChangePwdBinding implements ViewBinding {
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

  /**
   * Fields are assigned in parameter order, and bind supplies the views in that same order, which
   * here matches the lookup order as well.
   */
  private ViewChangePwdBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull AppCompatCheckBox checkBox1, @NonNull AppCompatCheckBox checkBox2,
      @NonNull AppCompatCheckBox checkBox3, @NonNull EditText editText1,
      @NonNull EditText editText2, @NonNull EditText editText3) {
    this.rootView = rootView;
    this.button = button;
    this.checkBox1 = checkBox1;
    this.checkBox2 = checkBox2;
    this.checkBox3 = checkBox3;
    this.editText1 = editText1;
    this.editText2 = editText2;
    this.editText3 = editText3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewChangePwdBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // id is set before every lookup, so a break leaves the failing id in it. For example, if
      // editText2 is absent, id is 2131362099 when the block is left.
      id = 2131361950;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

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

      // Reached only when all seven lookups succeeded; the cast then requires the root to be a
      // LinearLayout.
      return new ViewChangePwdBinding((LinearLayout) rootView, button, checkBox1, checkBox2,
          checkBox3, editText1, editText2, editText3);
    }
    // getResourceName converts the id held at the break into a readable resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewChangePwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Callers must choose a parent and an attach flag. attachToRoot stays false so the layout
    // root, not the parent, reaches bind, while parent still shapes the root's layout params.
    View root = inflater.inflate(2131558726, parent, false);
    if (attachToParent) {
      // Attaches after inflation; attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }
}
