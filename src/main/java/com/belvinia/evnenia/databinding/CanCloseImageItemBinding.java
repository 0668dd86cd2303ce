/*
 * Implements ViewBinding for a FrameLayout-rooted layout; getRoot returns that root, and no child
 * views are bound.
 */
package com.belvinia.evnenia.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class CanCloseImageItemBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

}
