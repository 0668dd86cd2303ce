/*
 * Binds a FrameLayout root that holds a swipe-refresh layout and a RecyclerView: inflate builds
 * the tree, and bind finds both children by id and builds the instance, or throws naming the child
 * that is missing.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.view.CTSwipeRefreshLayout;

public final class FragmentCommentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CTSwipeRefreshLayout swipeRefresh;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentCommentBinding(@NonNull FrameLayout rootView,
      @NonNull CTSwipeRefreshLayout swipeRefresh, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.swipeRefresh = swipeRefresh;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so parent only lends layout params; addView runs only when attachToParent
    // is true, and then parent must not be null.
    View root = inflater.inflate(2131558562, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommentBinding bind(@NonNull View rootView) {
    // A missing required child breaks out with its id set.
    int id;
    // Lookups run in field order and id is updated before each one, so if both children are absent
    // the exception names swipeRefresh, the first one checked.
    missingId: {
      id = 2131362057;
      CTSwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = 2131362517;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Reached only when both lookups succeed; the root cast throws ClassCastException if the
      // layout's root is not a FrameLayout.
      return new FragmentCommentBinding((FrameLayout) rootView, swipeRefresh, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
