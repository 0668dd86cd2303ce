/*
 * Exposes a RelativeLayout through the ViewBinding interface by returning the rootView field from
 * getRoot.
 */
package com.belvinia.evnenia.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class AboutBinding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
