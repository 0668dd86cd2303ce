/*
 * Binds a LinearLayout-rooted item to its two AppCompatTextView children. inflate builds the view
 * tree and hands its root to bind. bind looks up each required child by ID in turn, then either
 * wraps them all or throws, naming the first ID it could not find.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemApplyNoticeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView firstText;

  @NonNull
  public final AppCompatTextView secondText;

  private ItemApplyNoticeBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView firstText, @NonNull AppCompatTextView secondText) {
    this.rootView = rootView;
    this.firstText = firstText;
    this.secondText = secondText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemApplyNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent only supplies layout params for the root; attaching inside inflate would
    // return the parent, and bind would then search the wrong view.
    View root = inflater.inflate(2131558597, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemApplyNoticeBinding bind(@NonNull View rootView) {
    int id;
    // id holds the last ID tried, so a break leaves it at the missing one; if firstText is found
    // but secondText is not, the message names the second ID.
    missingId: {
      id = 2131362720;
      AppCompatTextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = 2131362749;
      AppCompatTextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      // The cast throws ClassCastException for a root of another type, and only after both
      // children are found.
      return new ItemApplyNoticeBinding((LinearLayout) rootView, firstText, secondText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
