/*
 * Implements ViewBinding with a RelativeLayout root, returning the private rootView field from
 * getRoot without any view lookup.
 */
package com.belvinia.evnenia.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivitySectionBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
