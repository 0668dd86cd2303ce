package com.belvinia.evnenia.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.belvinia.evnenia.view.swipe.SwipeMenuLayout;

/**
 * View binding whose root is typed as SwipeMenuLayout instead of plain View.
 */
public final class ItemContactBinding implements ViewBinding {
  @NonNull
  private SwipeMenuLayout rootView;

  @Override
  @NonNull
  public SwipeMenuLayout getRoot() {
    return rootView;
  }
}
