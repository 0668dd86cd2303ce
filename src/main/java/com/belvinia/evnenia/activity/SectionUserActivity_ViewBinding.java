/*
 * Binds SectionUserActivity's fields to views in the inflated layout by resource id, and fails
 * with an error naming the field if a view is missing or has the wrong type. Taps on tvRight and
 * btn_back reach goSectionMember and back through debouncing listeners. unbind does nothing, so
 * the fields and listeners stay set after it is called.
 */
package com.belvinia.evnenia.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;

public class SectionUserActivity_ViewBinding implements Unbinder {
  @UiThread
  public SectionUserActivity_ViewBinding(final SectionUserActivity target, View source) {
    // statusView is bound as a plain View, so any view type with this id is accepted.
    target.statusView = Utils.findRequiredView(source, R.id.status_View, "field 'statusView'");
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.titleLayout, "field 'titleLayout'", LinearLayout.class);
    View view;
    // One lookup serves both the field and the click handler, so the error text names both.
    view = Utils.findRequiredView(source, R.id.tvRight, "field 'tvRight' and method 'goSectionMember'");
    target.tvRight = Utils.castView(view, R.id.tvRight, "field 'tvRight'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goSectionMember();
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    target.ctSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.ctSwipeRefreshLayout, "field 'ctSwipeRefreshLayout'", CTSwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.emptyLayout, "field 'emptyLayout'", ImageView.class);
    // btn_back gets only a click handler and is not stored on the activity.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
