/*
 * Implements ViewBinding for a layout rooted in a LinearLayoutCompat; getRoot returns the rootView
 * field with that narrower type.
 */
package com.belvinia.evnenia.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

public final class HelpDialogBinding implements ViewBinding {
  @NonNull
  private LinearLayoutCompat rootView;

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }
}
