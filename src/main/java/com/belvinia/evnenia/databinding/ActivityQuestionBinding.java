/*
 * Binds a LinearLayout-rooted layout to five descendant views, among them a RecyclerView and two
 * AppCompatTextViews. inflate inflates the layout, optionally attaches it to a parent, and passes
 * the root to bind, which looks each view up by id in order and throws a NullPointerException
 * naming the first missing id; the constructor runs only when all five are found.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.media.R;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityQuestionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView add;

  @NonNull
  public final View divider;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final AppCompatTextView tvReference;

  private ActivityQuestionBinding(@NonNull LinearLayout rootView, @NonNull ImageView add,
      @NonNull View divider, @NonNull RecyclerView recyclerView, @NonNull AppCompatTextView title,
      @NonNull AppCompatTextView tvReference) {
    this.rootView = rootView;
    this.add = add;
    this.divider = divider;
    this.recyclerView = recyclerView;
    this.title = title;
    this.tvReference = tvReference;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root, not the parent, is returned and passed to bind;
    // a true attachToParent requires a non-null parent for addView.
    View root = inflater.inflate(2131558455, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQuestionBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = 2131361889;
      ImageView add = ViewBindings.findChildViewById(rootView, id);
      if (add == null) {
        break missingId;
      }

      id = 2131362387;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = 2131362517;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The id comes from the title constant of the imported androidx.media R class, not a
      // literal; if no descendant carries it, id keeps that value and the exception names it.
      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = 2131362804;
      AppCompatTextView tvReference = ViewBindings.findChildViewById(rootView, id);
      if (tvReference == null) {
        break missingId;
      }

      // The LinearLayout cast happens only after all five lookups succeed, and throws
      // ClassCastException for any other root type.
      return new ActivityQuestionBinding((LinearLayout) rootView, add, divider, recyclerView, title,
          tvReference);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
