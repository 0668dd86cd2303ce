/*
 * Implements ViewBinding with a RelativeLayout root; getRoot returns the rootView field, with no
 * child view references.
 */
package com.belvinia.evnenia.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class GuidanceLastwatchBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
