/*
 * Exposes a FrameLayout as this binding's root. getRoot returns the held rootView field, and no
 * children are bound.
 */
package com.belvinia.evnenia.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PreviewImageBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

}
