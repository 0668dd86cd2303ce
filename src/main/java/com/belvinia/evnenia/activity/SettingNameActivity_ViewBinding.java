/*
 * Binds SettingNameActivity's status bar container and text field, and wires tv_cancle and tv_save
 * to tvCancle and tvSave through debouncing click listeners. A missing view or one of the wrong
 * type raises an error naming it, and unbind does nothing.
 */
package com.belvinia.evnenia.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvinia.evnenia.R;

public class SettingNameActivity_ViewBinding implements Unbinder {
  @UiThread
  public SettingNameActivity_ViewBinding(final SettingNameActivity target, View source) {
    // Here statusView must be a LinearLayout, or the typed lookup fails.
    target.statusView = Utils.findRequiredViewAsType(source, R.id.status_View, "field 'statusView'", LinearLayout.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'editText'", EditText.class);
    View view;
    // The cancel and save views are not stored in fields; only their click handlers are attached.
    view = Utils.findRequiredView(source, R.id.tv_cancle, "method 'tvCancle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tvCancle();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_save, "method 'tvSave'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tvSave();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
