/*
 * Binds the title bar layout. inflate creates the layout and passes its root to bind, which looks
 * up seventeen child views by ID, one after another. Together with the root, these lookups fill
 * the nineteen constructor arguments. The first lookup that finds nothing stops binding with a
 * NullPointerException naming that ID. A successful call returns an object whose public final
 * fields give direct access to the images, texts, tab layout, divider and containers. Callers can
 * then show, hide or fill these views without searching the tree again.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.customfont.CTTextView;

/**
 * Every field is final and assigned once in the private constructor. Code holding an instance can
 * rely on all nineteen references being non-null after a successful bind.
 */
public final class LayoutTitleViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backImage;

  @NonNull
  public final CTTextView titleText;

  /**
   * This is the same object as the root, not a separate child, because bind fills it by casting
   * rootView.
   */
  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ImageView moreImage;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView shareImage;

  @NonNull
  public final ImageView searchImage;

  @NonNull
  public final LinearLayout toolbarRight;

  /**
   * This is a ConstraintLayout found among the root's descendants by the container ID. It is
   * distinct from the LinearLayout root.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final CTTextView subtitleText;

  @NonNull
  public final CTTextView actionText;

  @NonNull
  public final CTTextView rightText;

  @NonNull
  public final ImageView leftImg;

  @NonNull
  public final ImageView rightImg;

  @NonNull
  public final ImageView rightImg2;

  @NonNull
  public final CTTextView tvLeft;

  @NonNull
  public final CTTextView tvRight;

  private LayoutTitleViewBinding(@NonNull LinearLayout rootView, @NonNull ImageView backImage,
      @NonNull CTTextView titleText, @NonNull LinearLayout titleBar, @NonNull TabLayout tabLayout,
      @NonNull ImageView moreImage, @NonNull View divider, @NonNull ImageView shareImage,
      @NonNull ImageView searchImage, @NonNull LinearLayout toolbarRight,
      @NonNull ConstraintLayout container, @NonNull CTTextView subtitleText,
      @NonNull CTTextView actionText, @NonNull CTTextView rightText, @NonNull ImageView leftImg,
      @NonNull ImageView rightImg, @NonNull ImageView rightImg2, @NonNull CTTextView tvLeft,
      @NonNull CTTextView tvRight) {
    this.rootView = rootView;
    this.backImage = backImage;
    this.titleText = titleText;
    this.titleBar = titleBar;
    this.tabLayout = tabLayout;
    this.moreImage = moreImage;
    this.divider = divider;
    this.shareImage = shareImage;
    this.searchImage = searchImage;
    this.toolbarRight = toolbarRight;
    this.container = container;
    this.subtitleText = subtitleText;
    this.actionText = actionText;
    this.rightText = rightText;
    this.leftImg = leftImg;
    this.rightImg = rightImg;
    this.rightImg2 = rightImg2;
    this.tvLeft = tvLeft;
    this.tvRight = tvRight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTitleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to inflate and calling addView afterwards keeps the layout params that the
    // parent generates, while bind still receives the new root. If attachToParent is true, parent
    // must be non-null or addView throws.
    View root = inflater.inflate(R.layout.layout_title_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTitleViewBinding bind(@NonNull View rootView) {
    // id is declared before the labeled block, so after any break it holds the ID of the view that
    // was not found. The catch-all code below the block then reports exactly that ID.
    int id;
    missingId: {
      id = R.id.backImage;
      ImageView backImage = ViewBindings.findChildViewById(rootView, id);
      if (backImage == null) {
        break missingId;
      }

      id = R.id.titleText;
      CTTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // titleBar is not looked up by ID. It is the root itself, cast to LinearLayout, so titleBar
      // and getRoot refer to the same view.
      LinearLayout titleBar = (LinearLayout) rootView;

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.moreImage;
      ImageView moreImage = ViewBindings.findChildViewById(rootView, id);
      if (moreImage == null) {
        break missingId;
      }

      id = R.id.divider;
      // divider is kept as a plain View, so any widget type with this ID satisfies the lookup. The
      // other lookups infer narrower types from their assignments.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.shareImage;
      ImageView shareImage = ViewBindings.findChildViewById(rootView, id);
      if (shareImage == null) {
        break missingId;
      }

      id = R.id.searchImage;
      ImageView searchImage = ViewBindings.findChildViewById(rootView, id);
      if (searchImage == null) {
        break missingId;
      }

      id = R.id.toolbarRight;
      LinearLayout toolbarRight = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRight == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      CTTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.actionText;
      CTTextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      id = R.id.rightText;
      CTTextView rightText = ViewBindings.findChildViewById(rootView, id);
      if (rightText == null) {
        break missingId;
      }

      // This ID and the four that follow use underscore resource names, while the matching fields
      // are camel case. For example, left_img feeds leftImg.
      id = R.id.left_img;
      ImageView leftImg = ViewBindings.findChildViewById(rootView, id);
      if (leftImg == null) {
        break missingId;
      }

      id = R.id.right_img;
      ImageView rightImg = ViewBindings.findChildViewById(rootView, id);
      if (rightImg == null) {
        break missingId;
      }

      id = R.id.right_img2;
      ImageView rightImg2 = ViewBindings.findChildViewById(rootView, id);
      if (rightImg2 == null) {
        break missingId;
      }

      id = R.id.tv_left;
      CTTextView tvLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvLeft == null) {
        break missingId;
      }

      id = R.id.tv_right;
      CTTextView tvRight = ViewBindings.findChildViewById(rootView, id);
      if (tvRight == null) {
        break missingId;
      }

      // This line is reached only after all seventeen lookups succeed. The second cast of rootView
      // repeats the titleBar cast and fails with ClassCastException if the root is not a
      // LinearLayout.
      return new LayoutTitleViewBinding((LinearLayout) rootView, backImage, titleText, titleBar,
          tabLayout, moreImage, divider, shareImage, searchImage, toolbarRight, container,
          subtitleText, actionText, rightText, leftImg, rightImg, rightImg2, tvLeft, tvRight);
    }
    // getResourceName turns the numeric ID into its package:type/entry form, so the exception text
    // names the missing view. The exception is thrown before any binding object exists.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
