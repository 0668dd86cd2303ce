/*
 * Exposes a LinearLayout root through ViewBinding; getRoot hands back the rootView field as it
 * stands, with no lookups.
 */
package com.belvinia.evnenia.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentNewMsgBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
