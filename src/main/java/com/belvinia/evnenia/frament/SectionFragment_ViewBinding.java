/*
 * Binds SectionFragment's go_search view so that a debounced click calls target.goSearch(). unbind
 * removes that listener and drops both references; a second call to unbind throws
 * IllegalStateException.
 */
package com.belvinia.evnenia.frament;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvinia.evnenia.R;

public class SectionFragment_ViewBinding implements Unbinder {
  private SectionFragment target;

  private View goSearchView;

  @UiThread
  public SectionFragment_ViewBinding(final SectionFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails at bind time if the layout lacks go_search, and names goSearch in its
    // message.
    view = Utils.findRequiredView(source, R.id.go_search, "method 'goSearch'");
    goSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goSearch();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    goSearchView.setOnClickListener(null);
    goSearchView = null;
  }
}
