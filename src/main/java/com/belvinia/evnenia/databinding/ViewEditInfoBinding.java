/*
 * Binds a layout whose root is a ConstraintLayout, resolving fifteen child views by id: a button,
 * a CircleImageView, two edit texts, a ListLoopView, two LoopViews, two radio buttons, a
 * RadioGroup, two nested ConstraintLayouts and three text views. The root itself is stored twice,
 * as rootView and as layout2. The inflate method builds the tree and passes its root to bind. bind
 * returns a binding only if every id resolves, and otherwise throws an exception naming the first
 * one missing.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.view.CircleImageView;
import com.belvinia.evnenia.view.ListLoopView;
import com.belvinia.evnenia.view.LoopView;

public final class ViewEditInfoBinding implements ViewBinding {
  /**
   * Same object as layout2; both are the root passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton button;

  @NonNull
  public final CircleImageView circleImage;

  @NonNull
  public final AppCompatEditText editText1;

  @NonNull
  public final AppCompatEditText editText2;

  @NonNull
  public final ListLoopView listLoopView;

  @NonNull
  public final LoopView loopView1;

  @NonNull
  public final LoopView loopView2;

  @NonNull
  public final AppCompatRadioButton radioButton1;

  @NonNull
  public final AppCompatRadioButton radioButton2;

  @NonNull
  public final RadioGroup radioGroup;

  /**
   * layout1 and layout3 are looked up as children, while layout2 is the root and needs no lookup.
   */
  @NonNull
  public final ConstraintLayout layout1;

  @NonNull
  public final ConstraintLayout layout2;

  @NonNull
  public final ConstraintLayout layout3;

  @NonNull
  public final AppCompatTextView textView1;

  @NonNull
  public final AppCompatTextView textView2;

  @NonNull
  public final AppCompatTextView textView3;

  /**
   * Parameters follow field order, which differs from the id order bind looks views up in, so
   * arguments must stay matched by position. Several share a type, so a swap would compile and
   * bind the wrong view.
   */
  private ViewEditInfoBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatButton button,
      @NonNull CircleImageView circleImage, @NonNull AppCompatEditText editText1,
      @NonNull AppCompatEditText editText2, @NonNull ListLoopView listLoopView,
      @NonNull LoopView loopView1, @NonNull LoopView loopView2,
      @NonNull AppCompatRadioButton radioButton1, @NonNull AppCompatRadioButton radioButton2,
      @NonNull RadioGroup radioGroup, @NonNull ConstraintLayout layout1,
      @NonNull ConstraintLayout layout2, @NonNull ConstraintLayout layout3,
      @NonNull AppCompatTextView textView1, @NonNull AppCompatTextView textView2,
      @NonNull AppCompatTextView textView3) {
    this.rootView = rootView;
    this.button = button;
    this.circleImage = circleImage;
    this.editText1 = editText1;
    this.editText2 = editText2;
    this.listLoopView = listLoopView;
    this.loopView1 = loopView1;
    this.loopView2 = loopView2;
    this.radioButton1 = radioButton1;
    this.radioButton2 = radioButton2;
    this.radioGroup = radioGroup;
    this.layout1 = layout1;
    this.layout2 = layout2;
    this.layout3 = layout3;
    this.textView1 = textView1;
    this.textView2 = textView2;
    this.textView3 = textView3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEditInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = 2131361978;
      AppCompatButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // layout1 is found by id. Right after it, layout2 is taken by casting the root, so a root
      // that is not a ConstraintLayout throws ClassCastException once the button and layout1 were
      // found and before the remaining thirteen lookups.
      id = 2131362023;
      ConstraintLayout layout1 = ViewBindings.findChildViewById(rootView, id);
      if (layout1 == null) {
        break missingId;
      }

      // The root view itself.
      ConstraintLayout layout2 = (ConstraintLayout) rootView;

      id = 2131362096;
      AppCompatEditText editText1 = ViewBindings.findChildViewById(rootView, id);
      if (editText1 == null) {
        break missingId;
      }

      id = 2131362104;
      AppCompatEditText editText2 = ViewBindings.findChildViewById(rootView, id);
      if (editText2 == null) {
        break missingId;
      }

      id = 2131362236;
      CircleImageView circleImage = ViewBindings.findChildViewById(rootView, id);
      if (circleImage == null) {
        break missingId;
      }

      id = 2131362411;
      ListLoopView listLoopView = ViewBindings.findChildViewById(rootView, id);
      if (listLoopView == null) {
        break missingId;
      }

      id = 2131362412;
      LoopView loopView1 = ViewBindings.findChildViewById(rootView, id);
      if (loopView1 == null) {
        break missingId;
      }

      id = 2131362413;
      LoopView loopView2 = ViewBindings.findChildViewById(rootView, id);
      if (loopView2 == null) {
        break missingId;
      }

      // The two radio buttons and the RadioGroup are each resolved from the root on their own;
      // bind does not check that the buttons sit inside that group.
      id = 2131362504;
      AppCompatRadioButton radioButton1 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton1 == null) {
        break missingId;
      }

      id = 2131362505;
      AppCompatRadioButton radioButton2 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton2 == null) {
        break missingId;
      }

      id = 2131362506;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = 2131362714;
      AppCompatTextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = 2131362796;
      AppCompatTextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = 2131362798;
      AppCompatTextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      // layout3 has the largest id, so it is the last lookup; reaching the constructor means all
      // fifteen succeeded.
      id = 2131362848;
      ConstraintLayout layout3 = ViewBindings.findChildViewById(rootView, id);
      if (layout3 == null) {
        break missingId;
      }

      return new ViewEditInfoBinding((ConstraintLayout) rootView, button, circleImage, editText1,
          editText2, listLoopView, loopView1, loopView2, radioButton1, radioButton2, radioGroup,
          layout1, layout2, layout3, textView1, textView2, textView3);
    }
    // id still holds the value assigned just before the lookup that failed. For example, a missing
    // radioGroup leaves 2131362506, which getResourceName turns into the resource name in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewEditInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root reaches bind; the parent, when non-null, supplies
    // the root's layout params.
    View root = inflater.inflate(2131558727, parent, false);
    if (attachToParent) {
      // Attached only on request, after inflation; attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }
}
