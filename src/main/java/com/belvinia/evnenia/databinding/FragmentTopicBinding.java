/*
 * Exposes a LinearLayout root through ViewBinding; getRoot returns rootView directly, and no other
 * views are held.
 */
package com.belvinia.evnenia.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentTopicBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
