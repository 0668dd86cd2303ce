/*
 * Exposes a RecyclerView as this binding's root. getRoot returns the stored rootView field, and no
 * child views are bound.
 */
package com.belvinia.evnenia.databinding;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class LayoutRichEditorBinding implements ViewBinding {
  @NonNull
  private RecyclerView rootView;

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }
}
