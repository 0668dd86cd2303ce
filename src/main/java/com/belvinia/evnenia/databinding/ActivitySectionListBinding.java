/*
 * Binds the activity_section_list layout, a LinearLayout root, to its FrameLayout content area and
 * its TitleView. inflate produces the view hierarchy and bind checks both children by id. bind
 * returns a binding with both set, or throws with the name of the first id missing.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.TitleView;

public final class ActivitySectionListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final TitleView titleView;

  private ActivitySectionListBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout content, @NonNull TitleView titleView) {
    this.rootView = rootView;
    this.content = content;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySectionListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySectionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflater returns the layout root that bind expects. Attaching,
    // when asked, is done by the addView below and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_section_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySectionListBinding bind(@NonNull View rootView) {
    int id;
    // content is looked up first, so if both are absent the message names content's id,
    // 2131362420.
    missingId: {
      id = 2131362420;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = 2131362661;
      TitleView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new ActivitySectionListBinding((LinearLayout) rootView, content, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
