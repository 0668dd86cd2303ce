/*
 * Collects typed references to eleven views of the fragment_search layout under a RelativeLayout
 * root. inflate creates the tree and delegates to bind. bind resolves the views by id, from
 * auto_linefeed_layout through footer_layout, and only then builds the holder, so every public
 * field is non-null. A missing view ends the lookup early and is reported by its resource name.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.AutoLinefeedLayout;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.customfont.CTTextView;

public final class FragmentSearchBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as the app's AutoLinefeedLayout. The view with this id in the layout must be that class
   * or a subclass, or bind fails with ClassCastException.
   */
  @NonNull
  public final AutoLinefeedLayout autoLinefeedLayout;

  @NonNull
  public final CTTextView titleText;

  @NonNull
  public final CTSwipeRefreshLayout refreshLayout;

  @NonNull
  public final CTTextView subtitleText;

  @NonNull
  public final LinearLayout firstLayout;

  @NonNull
  public final LinearLayout secondLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final CTTextView leftText;

  @NonNull
  public final CTTextView rightText;

  @NonNull
  public final LinearLayout footerLayout;

  /**
   * Called only from bind, with arguments in declaration order. With four CTTextView and three
   * LinearLayout parameters, a swapped pair still compiles but binds the wrong views.
   */
  private FragmentSearchBinding(@NonNull RelativeLayout rootView,
      @NonNull AutoLinefeedLayout autoLinefeedLayout, @NonNull CTTextView titleText,
      @NonNull CTSwipeRefreshLayout refreshLayout, @NonNull CTTextView subtitleText,
      @NonNull LinearLayout firstLayout, @NonNull LinearLayout secondLayout,
      @NonNull RecyclerView recyclerView, @NonNull FrameLayout frameLayout,
      @NonNull CTTextView leftText, @NonNull CTTextView rightText,
      @NonNull LinearLayout footerLayout) {
    this.rootView = rootView;
    this.autoLinefeedLayout = autoLinefeedLayout;
    this.titleText = titleText;
    this.refreshLayout = refreshLayout;
    this.subtitleText = subtitleText;
    this.firstLayout = firstLayout;
    this.secondLayout = secondLayout;
    this.recyclerView = recyclerView;
    this.frameLayout = frameLayout;
    this.leftText = leftText;
    this.rightText = rightText;
    this.footerLayout = footerLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so the returned view is the layout root; a non-null parent still
    // provides layout params.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    // When true, parent must not be null, since the root is added to it before binding.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves all eleven children of rootView or throws; a binding is never returned with a null
   * field.
   */
  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // Breaking out of this block skips the constructor and leaves id on the view that was not
    // found.
    missingId: {
      id = R.id.auto_linefeed_layout;
      // findChildViewById returns null when no view under rootView has the id. A view with the id
      // but another class fails the generic assignment instead.
      AutoLinefeedLayout autoLinefeedLayout = ViewBindings.findChildViewById(rootView, id);
      if (autoLinefeedLayout == null) {
        break missingId;
      }

      id = R.id.title_text;
      CTTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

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

      id = R.id.first_layout;
      LinearLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstLayout == null) {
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

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // Example: with every view up to frameLayout present but left_text absent, id is
      // R.id.left_text at the break. right_text and footer_layout are then never searched, and the
      // message names left_text.
      id = R.id.left_text;
      CTTextView leftText = ViewBindings.findChildViewById(rootView, id);
      if (leftText == null) {
        break missingId;
      }

      id = R.id.right_text;
      CTTextView rightText = ViewBindings.findChildViewById(rootView, id);
      if (rightText == null) {
        break missingId;
      }

      id = R.id.footer_layout;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      // The RelativeLayout cast is the last check. When the root has another type it throws
      // ClassCastException, not the NullPointerException below.
      return new FragmentSearchBinding((RelativeLayout) rootView, autoLinefeedLayout, titleText,
          refreshLayout, subtitleText, firstLayout, secondLayout, recyclerView, frameLayout,
          leftText, rightText, footerLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
