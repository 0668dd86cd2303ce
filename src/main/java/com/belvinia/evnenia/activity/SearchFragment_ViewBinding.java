/*
 * Binds the search screen's views onto fields of a SearchFragment and later releases them. The
 * constructor looks up each view by id inside the given root view and casts it to the field's
 * type. unbind sets the same ten fields back to null. The constructor therefore needs a root view
 * that already holds the fragment's inflated layout.
 */
package com.belvinia.evnenia.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvinia.evnenia.view.AutoLinefeedLayout;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.customfont.TextView;

public class SearchFragment_ViewBinding implements Unbinder {
    /**
     * Kept so that unbind can reach the same fragment that the constructor filled in.
     */
    private SearchFragment target;

    @UiThread
    public SearchFragment_ViewBinding(SearchFragment searchFragment, View view) {
        this.target = searchFragment;
        // Each lookup uses ButterKnife's required-view helper, which throws IllegalStateException
        // naming the quoted field if the id is missing from the layout or the view is not of the
        // requested class, so a layout mismatch fails here rather than as a later null.
        searchFragment.topShow = Utils.findRequiredViewAsType(view, com.belvinia.evnenia.R.id.topShow, "field 'topShow'", LinearLayout.class);
        searchFragment.mask = Utils.findRequiredViewAsType(view, com.belvinia.evnenia.R.id.mask, "field 'mask'", LinearLayout.class);
        searchFragment.resultLayout = Utils.findRequiredViewAsType(view, com.belvinia.evnenia.R.id.resultLayout, "field 'resultLayout'", FrameLayout.class);
        searchFragment.categorySelect = Utils.findRequiredViewAsType(view, com.belvinia.evnenia.R.id.categorySelect, "field 'categorySelect'", TextView.class);
        searchFragment.see_hot_only = Utils.findRequiredViewAsType(view, com.belvinia.evnenia.R.id.see_hot_only, "field 'see_hot_only'", TextView.class);
        searchFragment.error_message = Utils.findRequiredViewAsType(view, com.belvinia.evnenia.R.id.error_message, "field 'error_message'", TextView.class);
        searchFragment.autoLine = Utils.findRequiredViewAsType(view, com.belvinia.evnenia.R.id.autoLine, "field 'autoLine'", AutoLinefeedLayout.class);
        searchFragment.mRecycleView = Utils.findRequiredViewAsType(view, com.belvinia.evnenia.R.id.mRecycleView, "field 'mRecycleView'", RecyclerView.class);
        searchFragment.swipeRefreshLayout = Utils.findRequiredViewAsType(view, com.belvinia.evnenia.R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", CTSwipeRefreshLayout.class);
        searchFragment.no_search_item = Utils.findRequiredViewAsType(view, com.belvinia.evnenia.R.id.no_search_item, "field 'no_search_item'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // Clearing the fields drops the fragment's references to the old views; the target
        // reference itself is not cleared.
        SearchFragment searchFragment = this.target;
        searchFragment.topShow = null;
        searchFragment.mask = null;
        searchFragment.resultLayout = null;
        searchFragment.categorySelect = null;
        searchFragment.see_hot_only = null;
        searchFragment.error_message = null;
        searchFragment.autoLine = null;
        searchFragment.mRecycleView = null;
        searchFragment.swipeRefreshLayout = null;
        searchFragment.no_search_item = null;
    }

}
