/*
 * Exposes a RelativeLayout root view through the ViewBinding getRoot method, backed by one private
 * field.
 */
package com.belvinia.evnenia.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class SectionHeadBinding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
