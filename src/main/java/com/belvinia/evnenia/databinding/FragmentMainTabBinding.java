/*
 * Binds a LinearLayout-rooted layout to ten required children: an app bar, two images, a slider,
 * header, content and footer containers, tabs, a title and a ViewPager. inflate builds the tree
 * and passes it to bind, which finds each child in a fixed order and hands them to the private
 * constructor, or throws naming the first one not found. The lookup order matches the category
 * binding above, except that this one has no frame and checks pager last.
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
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.belvinia.evnenia.view.tablayout.SliderLayout;

public final class FragmentMainTabBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ImageView logo;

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

  @NonNull
  public final ViewPager pager;

  /**
   * Private, so instances come only from bind, after every child has been found.
   */
  private FragmentMainTabBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull ImageView logo, @NonNull ImageView icon, @NonNull SliderLayout slider,
      @NonNull LinearLayout header, @NonNull FrameLayout content, @NonNull TabLayout tabs,
      @NonNull AppCompatTextView titleText, @NonNull LinearLayout footer, @NonNull ViewPager pager) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.logo = logo;
    this.icon = icon;
    this.slider = slider;
    this.header = header;
    this.content = content;
    this.tabs = tabs;
    this.titleText = titleText;
    this.footer = footer;
    this.pager = pager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so parent only lends layout params; attaching follows on
    // request and then needs parent to be non-null.
    View root = inflater.inflate(2131558572, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainTabBinding bind(@NonNull View rootView) {
    // A missing required child breaks out with its id set.
    int id;
    // id is reassigned before each search and survives the break, so the exception names the first
    // child absent in this order; for example, a missing pager means all nine earlier children
    // were found.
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

      // The title uses the id constant from the imported androidx.media R class instead of a
      // numeric literal.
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

      id = 2131362852;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed; the LinearLayout cast throws
      // ClassCastException if the root is of another type.
      return new FragmentMainTabBinding((LinearLayout) rootView, appBar, logo, icon, slider, header,
          content, tabs, titleText, footer, pager);
    }
    // The resource name replaces the bare integer in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
