/*
 * Binds a FrameLayout root with a swipe-refresh layout, a LinearLayout container and a
 * RecyclerView. inflate builds the tree and defers to bind, which finds the three children in
 * order and constructs the instance or throws naming the first one it could not find.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.view.CTSwipeRefreshLayout;

public final class FragmentDeleteBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CTSwipeRefreshLayout swipeRefresh;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentDeleteBinding(@NonNull FrameLayout rootView,
      @NonNull CTSwipeRefreshLayout swipeRefresh, @NonNull LinearLayout container,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.swipeRefresh = swipeRefresh;
    this.container = container;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so parent only supplies layout params; when attachToParent is
    // true the view is added next, which needs a non-null parent.
    View root = inflater.inflate(2131558563, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeleteBinding bind(@NonNull View rootView) {
    // A missing required child breaks out with its id set.
    int id;
    // id is assigned before each search so it names the failed one on break; for example, a
    // missing container leaves id at container's value after swipeRefresh was found.
    missingId: {
      id = 2131362057;
      CTSwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = 2131362410;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = 2131362517;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The FrameLayout cast comes after all three lookups, so a root of another type throws
      // ClassCastException here.
      return new FragmentDeleteBinding((FrameLayout) rootView, swipeRefresh, container,
          recyclerView);
    }
    // The resource name gives the exception a readable identifier instead of the bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
