/*
 * Holds a LinearLayout reference and hands it back from getRoot to satisfy the ViewBinding
 * interface.
 */
package com.belvinia.evnenia.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityHistoryBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
