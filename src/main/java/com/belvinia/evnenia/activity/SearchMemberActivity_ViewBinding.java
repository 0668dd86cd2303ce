/*
 * Looks up six views of the member search layout in the given source view and stores each in a
 * field of SearchMemberActivity; no click handlers are attached. Each lookup checks the view type
 * and fails with the quoted field name when the id is absent or the type differs.
 */
package com.belvinia.evnenia.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.SearchView;

public class SearchMemberActivity_ViewBinding implements Unbinder {
  @UiThread
  public SearchMemberActivity_ViewBinding(SearchMemberActivity target, View source) {
    target.statusView = Utils.findRequiredViewAsType(source, R.id.statusView, "field 'statusView'", LinearLayout.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.serch_edit, "field 'searchView'", SearchView.class);
    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.search_layout, "field 'searchLayout'", LinearLayout.class);
    target.ctSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.ct_mem_layout, "field 'ctSwipeRefreshLayout'", CTSwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rc_list, "field 'recyclerView'", RecyclerView.class);
    // emptyLayout is bound as an ImageView here, so the layout's view with that id must be an
    // image view.
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.emptyLayout, "field 'emptyLayout'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
