/*
 * Binds a layout whose root is a RelativeLayout; getRoot narrows the ViewBinding return type and
 * returns rootView.
 */
package com.belvinia.evnenia.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemImgActionBinding implements ViewBinding {
  @NonNull
  private RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
