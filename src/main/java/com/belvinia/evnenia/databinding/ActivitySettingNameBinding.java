/*
 * Binds the activity_setting_name layout, a LinearLayout root, to an AppCompatEditText and a
 * TitleView. inflate builds the hierarchy and passes its root to bind, which finds both children
 * by id. bind either wraps them in a binding or throws with the resource name of the first one
 * missing.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.TitleView;

public final class ActivitySettingNameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatEditText nameInput;

  @NonNull
  public final TitleView titleView;

  private ActivitySettingNameBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatEditText nameInput, @NonNull TitleView titleView) {
    this.rootView = rootView;
    this.nameInput = nameInput;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root. Attaching happens in the next
    // step and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_setting_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingNameBinding bind(@NonNull View rootView) {
    int id;
    // nameInput is searched first, so when it is absent the message names 2131362095 and titleView
    // is not looked up.
    missingId: {
      id = 2131362095;
      AppCompatEditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = 2131362661;
      TitleView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new ActivitySettingNameBinding((LinearLayout) rootView, nameInput, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
