/*
 * Exposes a SwipeMenuLayout2 as this binding's root. getRoot returns the stored rootView field,
 * and no child views are bound.
 */
package com.belvinia.evnenia.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.belvinia.evnenia.view.swipe.SwipeMenuLayout2;

public final class MessageItem2Binding implements ViewBinding {
  @NonNull
  private SwipeMenuLayout2 rootView;

  @Override
  @NonNull
  public SwipeMenuLayout2 getRoot() {
    return rootView;
  }

}
