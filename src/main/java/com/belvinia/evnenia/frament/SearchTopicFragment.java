/*
 * Shows topic results from a search run by the host and lets the user follow a topic. Results
 * arrive through an EventBus SEARCH_SUCCESS event carrying a SearchManager. refreshResults applies
 * them only when the current search type matches this fragment's searchType. A pull-to-refresh
 * asks the host to search again, and the new results come back through the same event. Following a
 * topic goes through SectionApi with followRequestCode, and a success is posted again as a
 * SECTION_FOLLOW event.
 */
package com.belvinia.evnenia.frament;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.search.SearchManager;
import com.belvinia.evnenia.activity.search.UserAndLinkAdapter;
import com.belvinia.evnenia.activity.search.view.SectionView;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.SectionApi;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.util.TypeUtil;
import com.belvinia.evnenia.util.manager.MyEvent;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.customfont.CTTextView;

import org.greenrobot.eventbus.Subscribe;

import callback.SearchHost;

import org.greenrobot.eventbus.EventBus;

public class SearchTopicFragment extends BaseFragment {
    private SearchHost host;
    private CTTextView titleView;
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private UserAndLinkAdapter resultAdapter;
    private LinearLayout emptyView;
    private String searchType;
    private SearchManager searchManager;
    private CTSwipeRefreshLayout swipeRefresh;
    private SectionApi followApi;
    /**
     * Used both to send follow requests and to match their results in followCallback.
     */
    private int followRequestCode = 1;

    public static SearchTopicFragment newInstance(String searchType, String title) {
        SearchTopicFragment fragment = new SearchTopicFragment();
        Bundle args = new Bundle();
        // "param1" holds the search type this fragment filters on, and "param2" holds the title
        // given to the adapter.
        args.putString("param1", searchType);
        args.putString("param2", title);
        fragment.setArguments(args);
        return fragment;
    }

    private void refreshResults() {
        // swipeRefresh is set in onInitData, so events that arrive before that are ignored.
        if (swipeRefresh == null) {
            return;
        }
        // Results for a different search type are ignored, leaving this list unchanged.
        if (!this.searchManager.getSearchBean().getSearchType().equals(this.searchType)) {
            return;
        }
        // Stops the spinner started by a pull-to-refresh, if one is running.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.stopRefreshing();
        }
        resultAdapter.setResults(searchManager.getSearchResult().getTypeList(searchType));
        resultAdapter.updateBackground();
        // A null or empty result list shows the empty placeholder.
        if (resultAdapter.getResults() == null || resultAdapter.getResults().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            host = (SearchHost) context;
        } catch (ClassCastException e) {
            // do nothing
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            searchType = getArguments().getString("param1");
            title = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // The view is inflated once and reused, so the views found in onInitData stay the same
            // objects.
            rootView = inflater.inflate(R.layout.fragment_search_topic, container, false);
        }
        return rootView;
    }

    ResultCallback followCallback = new ResultCallback() {
        @Override
        public void onReturnSucceedResult(int requestCode, ApiResponse messageResult) {
            // Only follow results are handled, and failures are ignored without any message.
            if (requestCode == followRequestCode) {
                MyEvent sectionEvent = new MyEvent();
                sectionEvent.type = MyEvent.EventType.SECTION_FOLLOW;
                // The response's "data" value is forwarded in the event so other listeners can
                // learn of the follow.
                sectionEvent.data = messageResult.getSerializable("data");
                EventBus.getDefault().post(sectionEvent);

                // Redraws the list after a follow succeeds.
                resultAdapter.updateBackground();
            }
        }

        @Override
        public void onReturnFailResult(int requestCode, ApiResponse errorResult) {

        }
    };

    @Subscribe
    public void onEvent(MyEvent myEvent) {
        if (myEvent.type == MyEvent.EventType.SEARCH_SUCCESS) {
            // Keeps the manager from the event; refreshResults reads both its search bean and its
            // results.
            searchManager = (SearchManager) myEvent.data;
            refreshResults();
        }
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        titleView = (CTTextView) rootView.findViewById(R.id.title_tv);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        swipeRefresh = (CTSwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        emptyView = (LinearLayout) rootView.findViewById(R.id.search_empty_layout);
        resultAdapter = new UserAndLinkAdapter(getActivity(), recyclerView, null, this.title);
        resultAdapter.setSectionListener(new SectionView.Listener() {
            @Override
            public void onTopicClick(Topic section) {
                // Tapping a topic sends a follow request for it, and the result arrives in
                // followCallback.
                followApi.followSection(followRequestCode, section);
            }

            @Override
            public void onAttentionClick() {
                host.openSectionDetail();
            }
        });
        resultAdapter.setPageType(TypeUtil.PageType.MAIN_TOPIC_SEARCH);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(resultAdapter);
        // A pull does not reload here; it asks the host to search, and the results come back
        // through onEvent.
        swipeRefresh.setOnRefreshListener(() -> host.search());
        resultAdapter.setActionListener(null);
        // With no action listener and the footer hidden, this list has no load-more paging.
        resultAdapter.setFooterVisible(false);
        followApi = new SectionApi(getActivity());
        followApi.setListener(followCallback);
        // Tapping the title opens section detail, the same as the attention click in the result
        // list.
        titleView.setOnClickListener(v -> host.openSectionDetail());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

}
