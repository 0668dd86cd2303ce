/*
 * Assigns SectionsActivity's titleView from the titleLayout id as a TitleView, failing with a
 * named error if it is missing or another type; unbind does nothing.
 */
package com.belvinia.evnenia.activity;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.TitleView;

public class SectionsActivity_ViewBinding implements Unbinder {
  @UiThread
  public SectionsActivity_ViewBinding(SectionsActivity target, View source) {
    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleLayout, "field 'titleView'", TitleView.class);
  }

  @Override
  public void unbind() {
  }
}
