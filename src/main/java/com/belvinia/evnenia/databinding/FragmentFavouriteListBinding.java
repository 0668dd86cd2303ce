/*
 * Binds a FrameLayout root to five required children: a swipe-refresh layout, an included layout
 * wrapped in LayoutUnloginBinding, a RecyclerView, a title text view and an image. inflate builds
 * the tree and calls bind, which looks the children up in that order and either constructs the
 * instance or throws naming the first child not found.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.customfont.CTTextView;

public final class FragmentFavouriteListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CTSwipeRefreshLayout swipeRefresh;

  /**
   * Holds the included layout's own binding rather than its view, so its children are reached
   * through that object.
   */
  @NonNull
  public final LayoutUnloginBinding unloginLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final CTTextView titleText;

  @NonNull
  public final ImageView image;

  private FragmentFavouriteListBinding(@NonNull FrameLayout rootView,
      @NonNull CTSwipeRefreshLayout swipeRefresh, @NonNull LayoutUnloginBinding unloginLayout,
      @NonNull RecyclerView recyclerView, @NonNull CTTextView titleText,
      @NonNull ImageView image) {
    this.rootView = rootView;
    this.swipeRefresh = swipeRefresh;
    this.unloginLayout = unloginLayout;
    this.recyclerView = recyclerView;
    this.titleText = titleText;
    this.image = image;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFavouriteListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so parent only lends layout params; attaching happens only on request and
    // then needs parent to be non-null.
    View root = inflater.inflate(2131558567, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFavouriteListBinding bind(@NonNull View rootView) {
    // A missing required child breaks out with its id set.
    int id;
    // id is set before each search and kept on break; for example, if titleText is missing, the
    // three earlier children were found and id is left at titleText's value.
    missingId: {
      id = 2131362057;
      CTSwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = 2131362269;
      View unloginLayout = ViewBindings.findChildViewById(rootView, id);
      if (unloginLayout == null) {
        break missingId;
      }
      // The nested binding is built as soon as its root is found, before recyclerView is looked
      // up.
      LayoutUnloginBinding binding_unloginLayout = LayoutUnloginBinding.bind(unloginLayout);

      id = 2131362517;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131362726;
      CTTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131362767;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The root cast follows all five lookups; a non-FrameLayout root throws ClassCastException
      // here.
      return new FragmentFavouriteListBinding((FrameLayout) rootView, swipeRefresh,
          binding_unloginLayout, recyclerView, titleText, image);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
