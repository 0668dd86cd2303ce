/*
 * Exposes a LinearLayout as the binding's root view through getRoot, with no child references.
 */
package com.belvinia.evnenia.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class FragmentDiscoverBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
