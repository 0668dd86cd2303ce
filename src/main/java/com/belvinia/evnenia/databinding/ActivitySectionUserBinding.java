/*
 * Binds the activity_section_user layout, a LinearLayout root, to a CTSwipeRefreshLayout, a
 * RecyclerView, a TitleView and an ImageView. Both inflate overloads return through bind, which
 * looks the four children up by id in that order. The binding is built only when all four are
 * found; otherwise a NullPointerException names the first missing one.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.TitleView;

public final class ActivitySectionUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CTSwipeRefreshLayout swipeRefresh;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final TitleView titleView;

  @NonNull
  public final ImageView icon;

  private ActivitySectionUserBinding(@NonNull LinearLayout rootView,
      @NonNull CTSwipeRefreshLayout swipeRefresh, @NonNull RecyclerView recycler,
      @NonNull TitleView titleView, @NonNull ImageView icon) {
    this.rootView = rootView;
    this.swipeRefresh = swipeRefresh;
    this.recycler = recycler;
    this.titleView = titleView;
    this.icon = icon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySectionUserBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the inflated root carries no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySectionUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params, and attaching is done below so that bind
    // receives the layout's own root. A true attachToParent requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_section_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySectionUserBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id on the failing lookup. If swipeRefresh and recycler are found but
    // titleView is not, id is 2131362661 and icon is never searched.
    missingId: {
      id = 2131362057;
      CTSwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = 2131362517;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = 2131362661;
      TitleView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = 2131362767;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // Assumes the root handed to bind is a LinearLayout; anything else throws ClassCastException
      // here.
      return new ActivitySectionUserBinding((LinearLayout) rootView, swipeRefresh, recycler,
          titleView, icon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
