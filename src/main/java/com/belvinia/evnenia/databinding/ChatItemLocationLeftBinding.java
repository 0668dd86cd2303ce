/*
 * Implements ViewBinding for a RelativeLayout-rooted layout, with getRoot as its only member and
 * no child views.
 */
package com.belvinia.evnenia.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ChatItemLocationLeftBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

}
