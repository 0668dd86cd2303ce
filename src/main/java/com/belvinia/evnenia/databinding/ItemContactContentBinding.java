/*
 * Implements ViewBinding for a layout rooted in a ConstraintLayout; getRoot returns the rootView
 * field under that narrower type.
 */
package com.belvinia.evnenia.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ItemContactContentBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
