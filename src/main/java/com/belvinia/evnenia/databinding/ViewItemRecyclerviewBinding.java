/*
 * View binding for the view_item_recyclerview layout, whose root view is itself a RecyclerView.
 * inflate builds the view and passes it to bind, which casts it and wraps it.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.belvinia.evnenia.R;

public final class ViewItemRecyclerviewBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView recyclerView;

  private ViewItemRecyclerviewBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewItemRecyclerviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets parent supply layout parameters. The view is then
    // added to parent only when attachToParent is true.
    View root = inflater.inflate(R.layout.view_item_recyclerview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewItemRecyclerviewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The root is the RecyclerView itself, so rootView and recyclerView end up as the same object.
    // A root of any other type fails this cast.
    RecyclerView recyclerView = (RecyclerView) rootView;

    return new ViewItemRecyclerviewBinding((RecyclerView) rootView, recyclerView);
  }
}
