/*
 * Implements ViewBinding over a FrameLayout root; its sole method, getRoot, returns the stored
 * rootView field unchanged.
 */
package com.belvinia.evnenia.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentSearchTopicBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
