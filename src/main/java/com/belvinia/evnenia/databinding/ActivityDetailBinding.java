/*
 * Binds the activity_detail layout, resolving a long list of required children in one pass and
 * wrapping two included layouts in their own binding classes. Both inflate overloads finish in
 * bind. bind checks each id in a fixed order, breaks out on the first one that is absent and
 * throws a NullPointerException naming it. The included sections are found as plain views and
 * passed to DetailBottomBinding.bind and TitleSectionLayoutBinding.bind, so those classes resolve
 * the children inside them. The root itself is never looked up by id.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.EvneniaWebView;

/**
 * Typed access to the activity_detail layout. It holds eighteen view fields plus two nested
 * bindings for included layouts. rootLayout and getRoot() return the same view.
 */
public final class ActivityDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton firstButton;

  @NonNull
  public final ImageButton secondButton;

  @NonNull
  public final ImageButton thirdButton;

  @NonNull
  public final ImageButton fourthButton;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final ImageView coverImage;

  /**
   * Wraps the view found at R.id.bottom_binding; it is built inside bind, before the lookups that
   * follow it.
   */
  @NonNull
  public final DetailBottomBinding bottomBinding;

  /**
   * Wraps the view found at R.id.title_section_binding via TitleSectionLayoutBinding.bind.
   */
  @NonNull
  public final TitleSectionLayoutBinding titleSectionBinding;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final RelativeLayout relativeLayout;

  /**
   * Typed only as View, so nothing beyond the base View API is available without a cast.
   */
  @NonNull
  public final View firstSpacer;

  @NonNull
  public final View secondSpacer;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Not a child lookup: bind fills it by casting the root view passed in.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final LinearLayout bottomLayout;

  /**
   * Declared as the EvneniaWebView subtype, so callers get its API without casting.
   */
  @NonNull
  public final EvneniaWebView webView;

  @NonNull
  public final AppCompatImageView btnShowSheet;

  @NonNull
  public final ImageView goodsCoverImage;

  /**
   * Private: instances come only from bind, once every argument has been found.
   */
  private ActivityDetailBinding(@NonNull LinearLayout rootView, @NonNull ImageButton firstButton,
      @NonNull ImageButton secondButton, @NonNull ImageButton thirdButton,
      @NonNull ImageButton fourthButton, @NonNull AppCompatImageView imageView,
      @NonNull ImageView coverImage, @NonNull DetailBottomBinding bottomBinding,
      @NonNull TitleSectionLayoutBinding titleSectionBinding,
      @NonNull LinearLayout contentLayout, @NonNull RelativeLayout relativeLayout,
      @NonNull View firstSpacer, @NonNull View secondSpacer, @NonNull FrameLayout frameLayout,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView,
      @NonNull LinearLayout rootLayout, @NonNull LinearLayout bottomLayout,
      @NonNull EvneniaWebView webView, @NonNull AppCompatImageView btnShowSheet,
      @NonNull ImageView goodsCoverImage) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.fourthButton = fourthButton;
    this.imageView = imageView;
    this.coverImage = coverImage;
    this.bottomBinding = bottomBinding;
    this.titleSectionBinding = titleSectionBinding;
    this.contentLayout = contentLayout;
    this.relativeLayout = relativeLayout;
    this.firstSpacer = firstSpacer;
    this.secondSpacer = secondSpacer;
    this.frameLayout = frameLayout;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.rootLayout = rootLayout;
    this.bottomLayout = bottomLayout;
    this.webView = webView;
    this.btnShowSheet = btnShowSheet;
    this.goodsCoverImage = goodsCoverImage;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout's root for bind; attaching, when
    // requested, is done separately and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetailBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child that is missing.
    int id;
    // id always holds the id of the lookup in progress, so a break carries it to the exception.
    // With all four buttons present but image_view absent, the message names image_view and the
    // later lookups never run.
    missingId: {
      id = R.id.first_button;
      ImageButton firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.second_button;
      ImageButton secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.third_button;
      ImageButton thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = R.id.fourth_button;
      ImageButton fourthButton = ViewBindings.findChildViewById(rootView, id);
      if (fourthButton == null) {
        break missingId;
      }

      id = R.id.image_view;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.cover_image;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      // Looked up as a plain View; its concrete type is not checked here.
      id = R.id.bottom_binding;
      View bottomBinding = ViewBindings.findChildViewById(rootView, id);
      if (bottomBinding == null) {
        break missingId;
      }
      // Only the include's root is checked here; the nested bind resolves the children inside it,
      // and runs before any of the lookups after this one.
      DetailBottomBinding binding_bottomBinding = DetailBottomBinding.bind(bottomBinding);

      id = R.id.title_section_binding;
      View titleSectionBinding = ViewBindings.findChildViewById(rootView, id);
      if (titleSectionBinding == null) {
        break missingId;
      }
      // Same pattern for the title section: locate the include as a View, then hand it to its
      // binding class.
      TitleSectionLayoutBinding binding_titleSectionBinding = TitleSectionLayoutBinding.bind(titleSectionBinding);

      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.relative_layout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.first_spacer;
      View firstSpacer = ViewBindings.findChildViewById(rootView, id);
      if (firstSpacer == null) {
        break missingId;
      }

      id = R.id.second_spacer;
      View secondSpacer = ViewBindings.findChildViewById(rootView, id);
      if (secondSpacer == null) {
        break missingId;
      }

      id = R.id.frame_layout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // recycler_view is also used by ActivityAppyNoticeBinding; each binding searches only below
      // the root it is given, so the two do not clash.
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so no id is set or checked here; a root that is
      // not a LinearLayout throws ClassCastException instead of the missing-view error.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.bottom_layout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.web_view;
      // A view with this id that is not a EvneniaWebView throws ClassCastException, not the
      // missing-view error.
      EvneniaWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.btn_show_sheet;
      AppCompatImageView btnShowSheet = ViewBindings.findChildViewById(rootView, id);
      if (btnShowSheet == null) {
        break missingId;
      }

      id = R.id.goods_cover_image;
      ImageView goodsCoverImage = ViewBindings.findChildViewById(rootView, id);
      if (goodsCoverImage == null) {
        break missingId;
      }

      // rootLayout is passed twice, filling both the private rootView and the public rootLayout
      // field.
      return new ActivityDetailBinding(rootLayout, firstButton, secondButton,
          thirdButton, fourthButton, imageView, coverImage, binding_bottomBinding,
          binding_titleSectionBinding, contentLayout, relativeLayout, firstSpacer, secondSpacer,
          frameLayout, progressBar, recyclerView, rootLayout, bottomLayout, webView, btnShowSheet,
          goodsCoverImage);
    }
    // id still holds the value that caused the break, resolved here to a full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
