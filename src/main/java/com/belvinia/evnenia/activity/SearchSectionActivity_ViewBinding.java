/*
 * Extends the shared search binding by storing three more views of SearchSectionActivity: the
 * search bar layout, the result list and the empty-state layout.
 */
package com.belvinia.evnenia.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.belvinia.evnenia.R;

public class SearchSectionActivity_ViewBinding extends BaseSearchActivity_ViewBinding {
  @UiThread
  public SearchSectionActivity_ViewBinding(SearchSectionActivity target, View source) {
    super(target, source);

    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.search_layout, "field 'searchLayout'", LinearLayout.class);
    target.linkRecycler = Utils.findRequiredViewAsType(source, R.id.rc_list, "field 'linkRecycler'", RecyclerView.class);
    // The empty state uses id empty_layout and must be a LinearLayout, or binding fails.
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyLayout'", LinearLayout.class);
  }
}
