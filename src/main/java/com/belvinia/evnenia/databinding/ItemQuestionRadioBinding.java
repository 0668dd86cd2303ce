/*
 * Binds an item whose LinearLayout root also serves as the container field and holds one required
 * AppCompatCheckBox. inflate builds the view tree and passes its root to bind. bind casts the
 * root, looks up the checkbox by ID, and either builds the binding or throws, naming the checkbox
 * ID.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemQuestionRadioBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final AppCompatCheckBox checkBox;

  private ItemQuestionRadioBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull AppCompatCheckBox checkBox) {
    this.rootView = rootView;
    this.container = container;
    this.checkBox = checkBox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemQuestionRadioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching now would return the parent, so
    // attachment is done separately below.
    View root = inflater.inflate(2131558615, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemQuestionRadioBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root that is not a LinearLayout fails with
    // ClassCastException even if the checkbox exists.
    LinearLayout container = (LinearLayout) rootView;

    int id;
    missingId: {
      // With a single required child, a break always leaves id at this checkbox ID, which the
      // exception below then names.
      id = 2131362508;
      AppCompatCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      // The same view is passed twice, so getRoot() and container always refer to one object.
      return new ItemQuestionRadioBinding(container, container, checkBox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
