/*
 * View binding exposing a ScrollView as its root through getRoot, as the ViewBinding interface
 * requires.
 */
package com.belvinia.evnenia.databinding;

import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ViewShareImageBinding implements ViewBinding {
  @NonNull
  private ScrollView rootView;

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }
}
