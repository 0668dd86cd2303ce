/*
 * Exposes a LinearLayout through the ViewBinding interface, returning the rootView field unchanged
 * from getRoot.
 */
package com.belvinia.evnenia.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityChangeSizeBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
