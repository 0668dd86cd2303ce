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

    @UiThread
    public SearchFragment_ViewBinding(SearchFragment searchFragment, View view) {
        searchFragment.topShow = Utils.findRequiredViewAsType(view, 2131296965, "field 'topShow'", LinearLayout.class);
        searchFragment.mask = Utils.findRequiredViewAsType(view, 2131296739, "field 'mask'", LinearLayout.class);
        searchFragment.resultLayout = Utils.findRequiredViewAsType(view, 2131296823, "field 'resultLayout'", FrameLayout.class);
        searchFragment.categorySelect = Utils.findRequiredViewAsType(view, 2131296405, "field 'categorySelect'", TextView.class);
        searchFragment.see_hot_only = Utils.findRequiredViewAsType(view, 2131296879, "field 'see_hot_only'", TextView.class);
        searchFragment.error_message = Utils.findRequiredViewAsType(view, 2131296516, "field 'error_message'", TextView.class);
        searchFragment.autoLine = Utils.findRequiredViewAsType(view, 2131296310, "field 'autoLine'", AutoLinefeedLayout.class);
        searchFragment.mRecycleView = Utils.findRequiredViewAsType(view, 2131296816, "field 'mRecycleView'", RecyclerView.class);
        searchFragment.swipeRefreshLayout = Utils.findRequiredViewAsType(view, 2131296456, "field 'swipeRefreshLayout'", CTSwipeRefreshLayout.class);
        searchFragment.no_search_item = Utils.findRequiredViewAsType(view, 2131296763, "field 'no_search_item'", LinearLayout.class);
    }

}
