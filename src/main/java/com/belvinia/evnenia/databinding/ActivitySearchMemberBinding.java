/*
 * Binds the activity_search_member layout, a LinearLayout root, to typed fields for six required
 * child views. Both inflate overloads end in bind. bind looks the children up by id in a fixed
 * order and then does one of two things. If all six are found, it passes them to the private
 * constructor. Otherwise it throws and names the first id it could not find, so a returned binding
 * never has a null field.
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
import com.belvinia.evnenia.view.SearchView;

public final class ActivitySearchMemberBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CTSwipeRefreshLayout swipeRefresh;

  @NonNull
  public final ImageView image;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final SearchView search;

  @NonNull
  public final LinearLayout footer;

  private ActivitySearchMemberBinding(@NonNull LinearLayout rootView,
      @NonNull CTSwipeRefreshLayout swipeRefresh, @NonNull ImageView image,
      @NonNull RecyclerView recycler, @NonNull LinearLayout container, @NonNull SearchView search,
      @NonNull LinearLayout footer) {
    this.rootView = rootView;
    this.swipeRefresh = swipeRefresh;
    this.image = image;
    this.recycler = recycler;
    this.container = container;
    this.search = search;
    this.footer = footer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchMemberBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attach means the root is inflated without layout params taken from any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here because an attached inflate returns the parent, not the layout's
    // root, and bind needs the root. The parent is still passed so the root gets layout params
    // generated from it.
    View root = inflater.inflate(R.layout.activity_search_member, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchMemberBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id on the first view not found. For
    // example, with swipeRefresh present and image absent, id is 2131362112 when the exception is
    // built, and the later views are never searched.
    missingId: {
      id = 2131362056;
      CTSwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = 2131362112;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = 2131362512;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = 2131362572;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = 2131362577;
      SearchView search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = 2131362614;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      return new ActivitySearchMemberBinding((LinearLayout) rootView, swipeRefresh, image, recycler,
          container, search, footer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
