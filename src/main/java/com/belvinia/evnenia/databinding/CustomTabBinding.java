/*
 * Implements ViewBinding whose root is a single TextView, returned by getRoot, with no child
 * views.
 */
package com.belvinia.evnenia.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class CustomTabBinding implements ViewBinding {
  @NonNull
  private TextView rootView;

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

}
