/*
 * Implements ViewBinding for a layout with a FrameLayout root, handing back the rootView field
 * from getRoot.
 */
package com.belvinia.evnenia.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class BaseBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
