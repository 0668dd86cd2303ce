package com.belvinia.evnenia.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.belvinia.evnenia.view.swipe.SwipeMenuLayout2;

/**
 * View binding whose root is typed as SwipeMenuLayout2 instead of plain View.
 */
public final class ItemContactBinding implements ViewBinding {
  @NonNull
  private SwipeMenuLayout2 rootView;

  @Override
  @NonNull
  public SwipeMenuLayout2 getRoot() {
    return rootView;
  }
}
