/*
 * Binds the fragment's swipe layout and recycler view by id in the constructor and clears both
 * fields in unbind, which may run only once per binding.
 */
package com.belvinia.evnenia.frament;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;

public class DiscoverSectionFragment_ViewBinding implements Unbinder {
  private DiscoverSectionFragment target;
  
  @UiThread
  public DiscoverSectionFragment_ViewBinding(final DiscoverSectionFragment target, View source) {
    this.target = target;
    
    // Fails if the id is missing from source or the view is not of the expected type, naming the
    // field in the message.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'", CTSwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.community_recycler_view, "field 'recyclerView'", RecyclerView.class);
  }
  
  @Override
  @CallSuper
  public void unbind() {
    final DiscoverSectionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target makes a second unbind throw instead of repeating the clearing.
    this.target = null;
    
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
  }
}
