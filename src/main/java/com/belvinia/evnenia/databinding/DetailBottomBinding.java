/*
 * Binds a layout with a LinearLayout root to typed fields, giving callers direct references to its
 * text views, check box, button, images and inner layout. bind casts the root, looks up nine
 * children by id in a fixed order, and passes them all to the private constructor, which only
 * stores them. A lookup that returns null ends the sequence with a NullPointerException naming
 * that id's resource, so a constructed instance has no null field.
 */
package com.belvinia.evnenia.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.customfont.CTTextView;
import com.belvinia.evnenia.view.customfont.CheckBox;

public final class DetailBottomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final CTTextView commentText;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final CTTextView titleBottom;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final ImageView shareImage;

  @NonNull
  public final LinearLayout innerLayout;

  @NonNull
  public final CTTextView actionText;

  @NonNull
  public final CTTextView titleText;

  private DetailBottomBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bottomLayout,
      @NonNull CTTextView commentText, @NonNull CheckBox checkBox,
      @NonNull ImageButton closeButton, @NonNull CTTextView titleBottom,
      @NonNull ImageView iconImage, @NonNull ImageView shareImage,
      @NonNull LinearLayout innerLayout, @NonNull CTTextView actionText,
      @NonNull CTTextView titleText) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.commentText = commentText;
    this.checkBox = checkBox;
    this.closeButton = closeButton;
    this.titleBottom = titleBottom;
    this.iconImage = iconImage;
    this.shareImage = shareImage;
    this.innerLayout = innerLayout;
    this.actionText = actionText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * rootView must be a LinearLayout, because the cast on the first line throws ClassCastException
   * otherwise, before any child is looked up.
   */
  @NonNull
  public static DetailBottomBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so that a missing view can be named in the exception.
    int id;
    // Reaching the end of this block means a lookup broke out, and id still holds the id that
    // failed; with checkBox absent, for example, id is 2131361934 when the block exits.
    missingId: {
      LinearLayout bottomLayout = (LinearLayout) rootView;

      id = 2131361928;
      // Child lookups search below the root, not the root itself, which is why the root was taken
      // by cast instead.
      CTTextView commentText = ViewBindings.findChildViewById(rootView, id);
      if (commentText == null) {
        break missingId;
      }

      id = 2131361934;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = 2131361974;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = 2131361982;
      CTTextView titleBottom = ViewBindings.findChildViewById(rootView, id);
      if (titleBottom == null) {
        break missingId;
      }

      id = 2131362290;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = 2131362304;
      ImageView shareImage = ViewBindings.findChildViewById(rootView, id);
      if (shareImage == null) {
        break missingId;
      }

      id = 2131362326;
      LinearLayout innerLayout = ViewBindings.findChildViewById(rootView, id);
      if (innerLayout == null) {
        break missingId;
      }

      // These two ids come from the R class rather than literals, but they are still stored in id
      // first, so a miss is reported the same way.
      id = R.id.up_icon;
      CTTextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      id = R.id.comment_button;
      CTTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new DetailBottomBinding(bottomLayout, bottomLayout, commentText, checkBox,
          closeButton, titleBottom, iconImage, shareImage, innerLayout, actionText, titleText);
    }
    // getResourceName throws Resources.NotFoundException for an id the resources do not contain,
    // in place of the NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
