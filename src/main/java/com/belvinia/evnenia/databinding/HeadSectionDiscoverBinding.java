/*
 * Implements ViewBinding for a LinearLayout root; getRoot hands back the rootView field, and no
 * child views are looked up.
 */
package com.belvinia.evnenia.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class HeadSectionDiscoverBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
