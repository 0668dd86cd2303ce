/*
 * Connects SectionLinkFragment to its layout. The four annotated view fields are filled from
 * source by id, and debounced clicks on login_btn and go_follow call target.login() and
 * target.goFollow(). unbind reverses this by clearing the fields and both listeners; the
 * fragment's onDestroy calls it through its Unbinder.
 */
package com.belvinia.evnenia.frament;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;

public class SectionLinkFragment_ViewBinding implements Unbinder {
  private SectionLinkFragment target;

  private View loginView;

  private View goFollowView;

  @UiThread
  public SectionLinkFragment_ViewBinding(final SectionLinkFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws at bind time if the id is missing or the view is not of the given class,
    // and names the field in its message.
    target.unLoginLayout = Utils.findRequiredViewAsType(source, R.id.unlogin_layout, "field 'unLoginLayout'", LinearLayout.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyLayout'", LinearLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_view, "field 'swipeRefreshLayout'", CTSwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.login_btn, "method 'login'");
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.go_follow, "method 'goFollow'");
    goFollowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goFollow();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is copied to a local first, so this.target can be cleared, marking the binding as
    // spent, before the fields are nulled. A second call throws.
    SectionLinkFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.unLoginLayout = null;
    target.emptyLayout = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;

    loginView.setOnClickListener(null);
    loginView = null;
    goFollowView.setOnClickListener(null);
    goFollowView = null;
  }
}
