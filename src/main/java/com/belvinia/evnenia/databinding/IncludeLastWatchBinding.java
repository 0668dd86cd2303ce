/*
 * Binds a layout whose root is a FrameLayout; getRoot returns the rootView field typed as
 * FrameLayout, not View.
 */
package com.belvinia.evnenia.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class IncludeLastWatchBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
