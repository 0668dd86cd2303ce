/*
 * Binds the activity_dele_manager layout, resolving an image, a SliderLayout, a TabLayout, a title
 * TextView and a ViewPager as required children. bind checks them in that order and builds the
 * binding only when all five are present; otherwise it throws with the name of the first missing
 * id. Both inflate overloads end in bind.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.tablayout.SliderLayout;

public final class ActivityDeleManagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final SliderLayout sliderLayout;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ViewPager viewPager;

  private ActivityDeleManagerBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView,
      @NonNull SliderLayout sliderLayout, @NonNull TabLayout tabLayout,
      @NonNull TextView titleText, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.sliderLayout = sliderLayout;
    this.tabLayout = tabLayout;
    this.titleText = titleText;
    this.viewPager = viewPager;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeleManagerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the returned root stands alone.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeleManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the optional addView after it needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_dele_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeleManagerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child that is missing.
    int id;
    // The labeled block exits early with id pointing at the absent child; if tab_layout is
    // missing, title and view_pager are never looked up.
    missingId: {
      id = R.id.manager_image;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.slider_layout;
      SliderLayout sliderLayout = ViewBindings.findChildViewById(rootView, id);
      if (sliderLayout == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // This id comes from the androidx.media R class rather than the app's R, so the lookup
      // matches whatever child carries that integer id.
      id = androidx.media.R.id.title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new ActivityDeleManagerBinding((LinearLayout) rootView, imageView, sliderLayout,
          tabLayout, titleText, viewPager);
    }
    // Converts the failing id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
