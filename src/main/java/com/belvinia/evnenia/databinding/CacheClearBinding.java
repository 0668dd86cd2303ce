/*
 * Implements ViewBinding for a layout whose root is a ConstraintLayout, exposing only that root
 * through getRoot and no child views.
 */
package com.belvinia.evnenia.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class CacheClearBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

}
