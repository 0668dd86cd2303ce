/*
 * Exposes a single ProgressBar as this binding's root. getRoot returns the stored rootView field,
 * and nothing else is bound.
 */
package com.belvinia.evnenia.databinding;

import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ProgressWhiteBinding implements ViewBinding {
  @NonNull
  private ProgressBar rootView;

  @Override
  @NonNull
  public ProgressBar getRoot() {
    return rootView;
  }

}
