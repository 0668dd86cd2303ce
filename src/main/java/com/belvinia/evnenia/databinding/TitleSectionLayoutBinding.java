/*
 * Binds a layout whose root is a RelativeLayout, resolving an ImageView and two CTTextViews and
 * exposing the root as both rootView and container. Only bind is provided, so callers inflate the
 * layout themselves and pass in its root. bind throws an exception naming the first id it cannot
 * find.
 */
package com.belvinia.evnenia.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.media.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.view.customfont.CTTextView;

public final class TitleSectionLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageView image;

  @NonNull
  public final CTTextView textItem1;

  @NonNull
  public final CTTextView textItem2;

  private TitleSectionLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull ImageView image, @NonNull CTTextView textItem1,
      @NonNull CTTextView textItem2) {
    this.rootView = rootView;
    this.container = container;
    this.image = image;
    this.textItem1 = textItem1;
    this.textItem2 = textItem2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TitleSectionLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = 2131361885;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = 2131362045;
      CTTextView textItem1 = ViewBindings.findChildViewById(rootView, id);
      if (textItem1 == null) {
        break missingId;
      }

      // This id is read from the androidx.media R class rather than written as a number, so the
      // view must carry that library's title id.
      id = R.id.title;
      CTTextView textItem2 = ViewBindings.findChildViewById(rootView, id);
      if (textItem2 == null) {
        break missingId;
      }

      // The root cast happens after all three lookups, so a root of the wrong type surfaces as
      // ClassCastException only when every child was found.
      RelativeLayout container = (RelativeLayout) rootView;

      return new TitleSectionLayoutBinding((RelativeLayout) rootView, container, image, textItem1,
          textItem2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
