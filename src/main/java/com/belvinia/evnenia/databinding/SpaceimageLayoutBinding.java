/*
 * Exposes a FrameLayout root view through the ViewBinding getRoot method, backed by one private
 * field.
 */
package com.belvinia.evnenia.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class SpaceimageLayoutBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
