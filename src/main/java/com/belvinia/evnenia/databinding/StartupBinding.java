/*
 * Binds a layout whose root is a RelativeLayout, resolving an ImageView, a SurfaceView and two
 * CTTextViews by id. It exposes the root twice, as rootView and as container. inflate builds the
 * tree and calls bind, which throws an exception naming the first id it cannot find.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.view.customfont.CTTextView;

public final class StartupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageView image;

  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final CTTextView textItem1;

  @NonNull
  public final CTTextView textItem2;

  /**
   * container and rootView receive the same object from bind.
   */
  private StartupBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout container,
      @NonNull ImageView image, @NonNull SurfaceView surfaceView, @NonNull CTTextView textItem1,
      @NonNull CTTextView textItem2) {
    this.rootView = rootView;
    this.container = container;
    this.image = image;
    this.surfaceView = surfaceView;
    this.textItem1 = textItem1;
    this.textItem2 = textItem2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartupBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = 2131362293;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // There is no lookup here: container is the root itself. A root that is not a RelativeLayout
      // fails this cast with ClassCastException after the ImageView was found but before the
      // SurfaceView and text lookups run.
      RelativeLayout container = (RelativeLayout) rootView;

      id = 2131362619;
      SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = 2131362725;
      CTTextView textItem1 = ViewBindings.findChildViewById(rootView, id);
      if (textItem1 == null) {
        break missingId;
      }

      id = 2131362812;
      CTTextView textItem2 = ViewBindings.findChildViewById(rootView, id);
      if (textItem2 == null) {
        break missingId;
      }

      return new StartupBinding((RelativeLayout) rootView, container, image, surfaceView,
          textItem1, textItem2);
    }
    // Reached only after a break, with id still set to the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static StartupBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment; the caller places the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false yields the layout root with parent-based layout
    // params. The root is then added by hand only when asked, which requires a non-null parent.
    View root = inflater.inflate(2131558720, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
