/*
 * Exposes a LinearLayout as this binding's root. getRoot returns the stored rootView field, and no
 * child views are bound.
 */
package com.belvinia.evnenia.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PhoneAreaCodeBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

}
