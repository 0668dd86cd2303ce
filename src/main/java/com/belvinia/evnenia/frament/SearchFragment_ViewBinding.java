/*
 * Binds the views of a SearchFragment layout to that fragment's fields, and later clears them. The
 * constructor looks up each required view by id in the given root view. It casts each one to the
 * field's type and assigns it to the fragment. unbind sets the same ten fields back to null. The
 * constructor must run on a view tree that already holds these ids, and unbind must run once the
 * fragment stops using those views.
 */
package com.belvinia.evnenia.frament;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.AutoLinefeedLayout;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.customfont.TextView;

public class SearchFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields the constructor writes and unbind clears.
     */
    private SearchFragment target;

    @UiThread
    public SearchFragment_ViewBinding(SearchFragment searchFragment, View view) {
        this.target = searchFragment;
        // Each lookup throws if the id is absent from the view tree or the view is not of the
        // stated class. The quoted text names the field in that error message.
        searchFragment.topShow = (LinearLayout) Utils.findRequiredViewAsType(view, R.id.top_show, "field 'topShow'", LinearLayout.class);
        searchFragment.mask = (LinearLayout) Utils.findRequiredViewAsType(view, R.id.mask, "field 'mask'", LinearLayout.class);
        searchFragment.resultLayout = (FrameLayout) Utils.findRequiredViewAsType(view, R.id.result_layout, "field 'resultLayout'", FrameLayout.class);
        searchFragment.categorySelect = (TextView) Utils.findRequiredViewAsType(view, R.id.category_select, "field 'categorySelect'", TextView.class);
        searchFragment.see_hot_only = (TextView) Utils.findRequiredViewAsType(view, R.id.see_hot_only, "field 'see_hot_only'", TextView.class);
        searchFragment.error_message = (TextView) Utils.findRequiredViewAsType(view, R.id.error_message, "field 'error_message'", TextView.class);
        searchFragment.autoLine = (AutoLinefeedLayout) Utils.findRequiredViewAsType(view, R.id.auto_line, "field 'autoLine'", AutoLinefeedLayout.class);
        searchFragment.recyclerView = (RecyclerView) Utils.findRequiredViewAsType(view, R.id.recycle_view, "field 'recyclerView'", RecyclerView.class);
        searchFragment.swipeRefreshLayout = (CTSwipeRefreshLayout) Utils.findRequiredViewAsType(view, R.id.SwipeRefreshLayout, "field 'swipeRefreshLayout'", CTSwipeRefreshLayout.class);
        searchFragment.no_search_item = (LinearLayout) Utils.findRequiredViewAsType(view, R.id.no_search_item, "field 'no_search_item'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        SearchFragment searchFragment = this.target;
        // Dropping these references means the fragment no longer holds its views after unbinding;
        // the same ten fields set in the constructor are cleared here.
        searchFragment.topShow = null;
        searchFragment.mask = null;
        searchFragment.resultLayout = null;
        searchFragment.categorySelect = null;
        searchFragment.see_hot_only = null;
        searchFragment.error_message = null;
        searchFragment.autoLine = null;
        searchFragment.recyclerView = null;
        searchFragment.swipeRefreshLayout = null;
        searchFragment.no_search_item = null;
    }
}
