/*
 * Keeps a RelativeLayout root field and returns it from getRoot, meeting the ViewBinding contract
 * with no child views.
 */
package com.belvinia.evnenia.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityPrivacyLayoutBinding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
