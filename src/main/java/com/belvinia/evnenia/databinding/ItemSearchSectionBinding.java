/*
 * ViewBinding for a LinearLayout-rooted layout; getRoot returns the rootView field under that
 * narrower type.
 */
package com.belvinia.evnenia.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemSearchSectionBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
