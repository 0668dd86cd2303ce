/*
 * Binds the activity_cancle_account layout, exposing two buttons, a checkbox and a TitleView as
 * required fields. The field names do not follow the ids: firstButton is resolved from
 * cancel_button and secondButton from confirm_button. Creation always funnels through bind, which
 * resolves the four children in order and throws on the first absent one.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.TitleView;

public final class ActivityCancleAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton firstButton;

  @NonNull
  public final AppCompatCheckBox checkBox;

  @NonNull
  public final AppCompatButton secondButton;

  @NonNull
  public final TitleView titleView;

  private ActivityCancleAccountBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton firstButton, @NonNull AppCompatCheckBox checkBox,
      @NonNull AppCompatButton secondButton, @NonNull TitleView titleView) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.checkBox = checkBox;
    this.secondButton = secondButton;
    this.titleView = titleView;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCancleAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching: the caller receives a detached root and must add it to a
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCancleAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches manually afterwards, so the returned root is always the
    // layout's own root; a true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_cancle_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCancleAccountBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child that is missing.
    int id;
    // Each failed lookup leaves its id behind when it breaks out. If check_box is missing, the
    // lookups stop there without reaching confirm_button or title_view, and the message names
    // check_box.
    missingId: {
      id = R.id.cancel_button;
      AppCompatButton firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.check_box;
      AppCompatCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      AppCompatButton secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.title_view;
      TitleView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new ActivityCancleAccountBinding((LinearLayout) rootView, firstButton, checkBox,
          secondButton, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
