/*
 * Implements ViewBinding with a single LinearLayout root that getRoot returns directly.
 */
package com.belvinia.evnenia.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class FragmentAreaBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
