/*
 * Implements ViewBinding with a single ConstraintLayout root field that getRoot returns unchanged.
 */
package com.belvinia.evnenia.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FansListItemBinding implements ViewBinding {
  private ConstraintLayout rootView;

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
