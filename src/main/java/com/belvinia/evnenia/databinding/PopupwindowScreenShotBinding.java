/*
 * Exposes a ConstraintLayout from the androidx library as this binding's root. getRoot returns the
 * stored rootView field, and no children are bound.
 */
package com.belvinia.evnenia.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class PopupwindowScreenShotBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

}
