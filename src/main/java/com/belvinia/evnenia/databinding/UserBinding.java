/*
 * Exposes a LinearLayout root view through the ViewBinding getRoot method, backed by one private
 * field.
 */
package com.belvinia.evnenia.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class UserBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
