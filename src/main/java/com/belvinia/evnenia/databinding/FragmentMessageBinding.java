/*
 * Exposes a FrameLayout as the binding's root view through getRoot, with no child references.
 */
package com.belvinia.evnenia.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class FragmentMessageBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
