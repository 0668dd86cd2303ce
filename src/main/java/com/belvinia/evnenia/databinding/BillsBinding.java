/*
 * Binds the bills layout, a LinearLayout root, to a CTSwipeRefreshLayout, a LinearLayout, a
 * RecyclerView and a TitleView. inflate turns the layout into views and bind finds the four
 * children by id in that order. bind builds the binding when all are present or throws with the
 * resource name of the first one missing, so no field of a returned binding is null.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.TitleView;

public final class BillsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CTSwipeRefreshLayout swipeRefresh;

  @NonNull
  public final LinearLayout summary;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final TitleView titleView;

  private BillsBinding(@NonNull LinearLayout rootView, @NonNull CTSwipeRefreshLayout swipeRefresh,
      @NonNull LinearLayout summary, @NonNull RecyclerView recycler,
      @NonNull TitleView titleView) {
    this.rootView = rootView;
    this.swipeRefresh = swipeRefresh;
    this.summary = summary;
    this.recycler = recycler;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BillsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BillsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach is false so the inflater hands back the layout root that bind expects. The optional
    // addView below does the attaching and fails on a null parent.
    View root = inflater.inflate(R.layout.bills, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BillsBinding bind(@NonNull View rootView) {
    int id;
    // A break keeps id at the failing lookup. With swipeRefresh and summary found but recycler
    // absent, the message names 2131362517 and titleView is skipped.
    missingId: {
      id = 2131362057;
      CTSwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = 2131362410;
      LinearLayout summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      id = 2131362517;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = 2131362664;
      TitleView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout; another root type throws ClassCastException here.
      return new BillsBinding((LinearLayout) rootView, swipeRefresh, summary, recycler, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
