/*
 * Binds fragment_search_all, whose FrameLayout root has a refresh layout, a subtitle text, a
 * LinearLayout and a RecyclerView among its descendants. inflate produces the tree and hands it to
 * bind, which resolves the four views by id in a fixed order and returns a holder only if all are
 * present. The first absent id aborts the lookup and is reported by resource name in a
 * NullPointerException.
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

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.customfont.CTTextView;

public final class FragmentSearchAllBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CTSwipeRefreshLayout refreshLayout;

  @NonNull
  public final CTTextView subtitleText;

  @NonNull
  public final LinearLayout secondLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentSearchAllBinding(@NonNull FrameLayout rootView,
      @NonNull CTSwipeRefreshLayout refreshLayout, @NonNull CTTextView subtitleText,
      @NonNull LinearLayout secondLayout, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.refreshLayout = refreshLayout;
    this.subtitleText = subtitleText;
    this.secondLayout = secondLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchAllBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the layout root rather than parent. The root is added to parent
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_search_all, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchAllBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // Each null lookup breaks here with id still naming the view sought. For example, a layout
    // lacking second_layout reports that id after refreshLayout and subtitle_text were found.
    missingId: {
      id = R.id.refreshLayout;
      CTSwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      CTTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.second_layout;
      LinearLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Casting the root to FrameLayout comes last, so a wrongly typed root is detected only once
      // all four children exist.
      return new FragmentSearchAllBinding((FrameLayout) rootView, refreshLayout, subtitleText,
          secondLayout, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
