/*
 * Gives typed, final references to the children of one inflated layout whose root is a
 * LinearLayout: a Button, five CheckTextBox views, seven LinearLayouts, a TitleView and twelve
 * CTTextViews. The inflate overloads build the view tree from a layout resource and pass its root
 * to bind. bind resolves each child by resource id and either returns a binding or throws an
 * exception naming the first id it could not find. The constructor is private, so bind is the only
 * shown way to create an instance, and every field is set there once and never reassigned.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.view.TitleView;
import com.belvinia.evnenia.view.customfont.Button;
import com.belvinia.evnenia.view.customfont.CTTextView;
import com.belvinia.evnenia.view.customfont.CheckTextBox;

public final class SettingBinding implements ViewBinding {
  /**
   * The same object that was passed to bind, narrowed to LinearLayout; getRoot hands it back so
   * callers can attach or show the whole tree.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final CheckTextBox checkBox1;

  @NonNull
  public final CheckTextBox checkBox2;

  @NonNull
  public final CheckTextBox checkBox3;

  @NonNull
  public final CheckTextBox checkBox4;

  @NonNull
  public final CheckTextBox checkBox5;

  @NonNull
  public final LinearLayout layout1;

  @NonNull
  public final LinearLayout layout2;

  @NonNull
  public final LinearLayout layout3;

  @NonNull
  public final LinearLayout layout4;

  @NonNull
  public final LinearLayout layout5;

  @NonNull
  public final LinearLayout layout6;

  @NonNull
  public final LinearLayout layout7;

  @NonNull
  public final TitleView titleView;

  @NonNull
  public final CTTextView textItem1;

  @NonNull
  public final CTTextView textItem2;

  @NonNull
  public final CTTextView textItem3;

  @NonNull
  public final CTTextView textItem4;

  @NonNull
  public final CTTextView textItem5;

  @NonNull
  public final CTTextView textItem6;

  @NonNull
  public final CTTextView textItem7;

  @NonNull
  public final CTTextView textItem8;

  @NonNull
  public final CTTextView textItem9;

  @NonNull
  public final CTTextView textItem10;

  @NonNull
  public final CTTextView textItem11;

  @NonNull
  public final CTTextView textItem12;

  /**
   * Parameters follow field order, not the order bind looks the views up in, so bind must pass
   * each found view in the matching position. Swapping two same-typed arguments, such as two
   * CTTextViews, would still compile but bind the wrong views.
   */
  private SettingBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull CheckTextBox checkBox1, @NonNull CheckTextBox checkBox2,
      @NonNull CheckTextBox checkBox3, @NonNull CheckTextBox checkBox4,
      @NonNull CheckTextBox checkBox5, @NonNull LinearLayout layout1, @NonNull LinearLayout layout2,
      @NonNull LinearLayout layout3, @NonNull LinearLayout layout4, @NonNull LinearLayout layout5,
      @NonNull LinearLayout layout6, @NonNull LinearLayout layout7, @NonNull TitleView titleView,
      @NonNull CTTextView textItem1, @NonNull CTTextView textItem2, @NonNull CTTextView textItem3,
      @NonNull CTTextView textItem4, @NonNull CTTextView textItem5, @NonNull CTTextView textItem6,
      @NonNull CTTextView textItem7, @NonNull CTTextView textItem8, @NonNull CTTextView textItem9,
      @NonNull CTTextView textItem10, @NonNull CTTextView textItem11,
      @NonNull CTTextView textItem12) {
    this.rootView = rootView;
    this.button = button;
    this.checkBox1 = checkBox1;
    this.checkBox2 = checkBox2;
    this.checkBox3 = checkBox3;
    this.checkBox4 = checkBox4;
    this.checkBox5 = checkBox5;
    this.layout1 = layout1;
    this.layout2 = layout2;
    this.layout3 = layout3;
    this.layout4 = layout4;
    this.layout5 = layout5;
    this.layout6 = layout6;
    this.layout7 = layout7;
    this.titleView = titleView;
    this.textItem1 = textItem1;
    this.textItem2 = textItem2;
    this.textItem3 = textItem3;
    this.textItem4 = textItem4;
    this.textItem5 = textItem5;
    this.textItem6 = textItem6;
    this.textItem7 = textItem7;
    this.textItem8 = textItem8;
    this.textItem9 = textItem9;
    this.textItem10 = textItem10;
    this.textItem11 = textItem11;
    this.textItem12 = textItem12;
  }

  /**
   * Returns the root with its concrete LinearLayout type, narrowing the View return type declared
   * by ViewBinding.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Requires all 26 child ids to resolve. The first lookup that returns null stops the search, so
   * later ids are never tried and only one missing view is reported per call.
   */
  @NonNull
  public static SettingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // Lookups run in ascending id order, not field order. id is reassigned before each one, so a
      // break always leaves it holding the id that failed. For example, if the view with id
      // 2131361923 is absent, the second lookup breaks with id still 2131361923, and the message
      // names that resource.
      id = 2131361917;
      CTTextView textItem1 = ViewBindings.findChildViewById(rootView, id);
      if (textItem1 == null) {
        break missingId;
      }

      id = 2131361923;
      CTTextView textItem2 = ViewBindings.findChildViewById(rootView, id);
      if (textItem2 == null) {
        break missingId;
      }

      id = 2131361925;
      CTTextView textItem3 = ViewBindings.findChildViewById(rootView, id);
      if (textItem3 == null) {
        break missingId;
      }

      id = 2131361926;
      CTTextView textItem4 = ViewBindings.findChildViewById(rootView, id);
      if (textItem4 == null) {
        break missingId;
      }

      id = 2131361927;
      CTTextView textItem5 = ViewBindings.findChildViewById(rootView, id);
      if (textItem5 == null) {
        break missingId;
      }

      id = 2131361935;
      CTTextView textItem6 = ViewBindings.findChildViewById(rootView, id);
      if (textItem6 == null) {
        break missingId;
      }

      id = 2131361943;
      CTTextView textItem7 = ViewBindings.findChildViewById(rootView, id);
      if (textItem7 == null) {
        break missingId;
      }

      id = 2131361948;
      // The Button is resolved between textItem7 and textItem8 because its id, 2131361948, falls
      // between theirs, 2131361943 and 2131361959.
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = 2131361959;
      CTTextView textItem8 = ViewBindings.findChildViewById(rootView, id);
      if (textItem8 == null) {
        break missingId;
      }

      id = 2131361963;
      CTTextView textItem9 = ViewBindings.findChildViewById(rootView, id);
      if (textItem9 == null) {
        break missingId;
      }

      id = 2131361969;
      CTTextView textItem10 = ViewBindings.findChildViewById(rootView, id);
      if (textItem10 == null) {
        break missingId;
      }

      id = 2131361983;
      CTTextView textItem11 = ViewBindings.findChildViewById(rootView, id);
      if (textItem11 == null) {
        break missingId;
      }

      id = 2131362003;
      CheckTextBox checkBox1 = ViewBindings.findChildViewById(rootView, id);
      if (checkBox1 == null) {
        break missingId;
      }

      id = 2131362005;
      CheckTextBox checkBox2 = ViewBindings.findChildViewById(rootView, id);
      if (checkBox2 == null) {
        break missingId;
      }

      id = 2131362006;
      CheckTextBox checkBox3 = ViewBindings.findChildViewById(rootView, id);
      if (checkBox3 == null) {
        break missingId;
      }

      id = 2131362008;
      CheckTextBox checkBox4 = ViewBindings.findChildViewById(rootView, id);
      if (checkBox4 == null) {
        break missingId;
      }

      id = 2131362333;
      LinearLayout layout1 = ViewBindings.findChildViewById(rootView, id);
      if (layout1 == null) {
        break missingId;
      }

      id = 2131362336;
      LinearLayout layout2 = ViewBindings.findChildViewById(rootView, id);
      if (layout2 == null) {
        break missingId;
      }

      id = 2131362338;
      LinearLayout layout3 = ViewBindings.findChildViewById(rootView, id);
      if (layout3 == null) {
        break missingId;
      }

      id = 2131362347;
      LinearLayout layout4 = ViewBindings.findChildViewById(rootView, id);
      if (layout4 == null) {
        break missingId;
      }

      id = 2131362354;
      LinearLayout layout5 = ViewBindings.findChildViewById(rootView, id);
      if (layout5 == null) {
        break missingId;
      }

      id = 2131362362;
      LinearLayout layout6 = ViewBindings.findChildViewById(rootView, id);
      if (layout6 == null) {
        break missingId;
      }

      id = 2131362375;
      LinearLayout layout7 = ViewBindings.findChildViewById(rootView, id);
      if (layout7 == null) {
        break missingId;
      }

      // checkBox5 comes after the seven layouts for the same reason: its id is larger than
      // 2131362375.
      id = 2131362543;
      CheckTextBox checkBox5 = ViewBindings.findChildViewById(rootView, id);
      if (checkBox5 == null) {
        break missingId;
      }

      id = 2131362661;
      TitleView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = 2131362781;
      CTTextView textItem12 = ViewBindings.findChildViewById(rootView, id);
      if (textItem12 == null) {
        break missingId;
      }

      // Reached only when all 26 lookups succeeded. The cast makes a root that is not a
      // LinearLayout fail here with ClassCastException, after the lookups, rather than with the
      // missing-view exception.
      return new SettingBinding((LinearLayout) rootView, button, checkBox1, checkBox2, checkBox3,
          checkBox4, checkBox5, layout1, layout2, layout3, layout4, layout5, layout6, layout7,
          titleView, textItem1, textItem2, textItem3, textItem4, textItem5, textItem6, textItem7,
          textItem8, textItem9, textItem10, textItem11, textItem12);
    }
    // Runs only after a break. getResourceName turns the failing numeric id into its
    // package:type/entry name, so the message identifies the missing view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static SettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root gets no layout params from a
    // container; callers add it to a hierarchy themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so inflate returns the layout root rather than the parent,
    // which is what bind needs. A non-null parent is still passed so the root receives layout
    // params suited to that parent.
    View root = inflater.inflate(2131558711, parent, false);
    if (attachToParent) {
      // Attaching by hand after inflation keeps bind working on the layout root; attachToParent
      // true needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }
}
