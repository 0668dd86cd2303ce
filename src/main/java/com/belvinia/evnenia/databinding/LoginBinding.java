/*
 * Exposes a RelativeLayout as this binding's root. getRoot returns the held rootView field, and no
 * child views are bound.
 */
package com.belvinia.evnenia.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LoginBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

}
