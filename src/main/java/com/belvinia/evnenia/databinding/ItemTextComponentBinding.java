/*
 * Binds a layout whose root is itself an AppCompatEditText; getRoot returns the rootView field
 * with that editable-text type.
 */
package com.belvinia.evnenia.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;

public final class ItemTextComponentBinding implements ViewBinding {
  @NonNull
  private AppCompatEditText rootView;

  @Override
  @NonNull
  public AppCompatEditText getRoot() {
    return rootView;
  }
}
