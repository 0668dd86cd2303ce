/*
 * Binds a LinearLayout-rooted layout to ten required children: an app bar, two images, a slider,
 * header, content and footer containers, a FrameLayout, tabs and a title. inflate builds the tree
 * and passes it to bind, which finds each child in a fixed order and passes them all to the
 * private constructor. The result is either a fully populated instance or an exception naming the
 * first child that was not found.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.media.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.belvinia.evnenia.view.tablayout.SliderLayout;

public final class FragmentMainCategoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final SliderLayout slider;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final LinearLayout footer;

  /**
   * Private, so bind is the only way to get an instance and every field comes from a lookup that
   * succeeded.
   */
  private FragmentMainCategoryBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull ImageView logo, @NonNull FrameLayout frame, @NonNull ImageView icon,
      @NonNull SliderLayout slider, @NonNull LinearLayout header, @NonNull FrameLayout content,
      @NonNull TabLayout tabs, @NonNull AppCompatTextView titleText, @NonNull LinearLayout footer) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.logo = logo;
    this.frame = frame;
    this.icon = icon;
    this.slider = slider;
    this.header = header;
    this.content = content;
    this.tabs = tabs;
    this.titleText = titleText;
    this.footer = footer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so parent only supplies layout params; when attachToParent is true the
    // view is added next, which needs a non-null parent.
    View root = inflater.inflate(2131558570, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainCategoryBinding bind(@NonNull View rootView) {
    // A missing required child breaks out with its id set.
    int id;
    // Each step sets id before it searches, so id names the failed lookup on break; for example,
    // if tabs is missing, the seven children before it were found and id is left at tabs' value.
    missingId: {
      id = 2131361879;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = 2131362383;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = 2131362420;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = 2131362530;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = 2131362595;
      SliderLayout slider = ViewBindings.findChildViewById(rootView, id);
      if (slider == null) {
        break missingId;
      }

      id = 2131362614;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = 2131362625;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = 2131362627;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      // The title is looked up by the id constant from the imported androidx.media R class, not by
      // a numeric literal like the other lookups.
      id = R.id.title;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131362664;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all ten lookups succeed; a root of another type
      // throws ClassCastException here.
      return new FragmentMainCategoryBinding((LinearLayout) rootView, appBar, logo, frame, icon,
          slider, header, content, tabs, titleText, footer);
    }
    // Turns the integer id into its resource name so the exception names the missing view
    // readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
