/*
 * Shows a refreshable list of links with a header holding operations and a search button.
 * onCreateView binds views and registers for EventBus events. initViews then builds the three APIs
 * sharing one callback, the adapter over links and the scroll listener, and initHeader attaches
 * the header to that adapter. A refresh can come from the first visible layout, from becoming the
 * visible page while links is empty, or from a REFRESH_MAIN_SECTION event. A request made before
 * the views exist is held in pendingRefresh and run at the end of initViews.
 */
package com.belvinia.evnenia.frament;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.adapter.SectionLinkAdapter;
import com.belvinia.evnenia.api.AreaListApi;
import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.FollowApi;
import com.belvinia.evnenia.api.LinkApi;
import com.belvinia.evnenia.callback.listener.LinkEventListener;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.mine.util.CommentActionListener;
import com.belvinia.evnenia.mine.util.MyEvent;
import com.belvinia.evnenia.util.TypeUtil;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.mine.view.LoadingView;
import com.belvinia.evnenia.view.img.OperationListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DiscoverSectionFragment extends BaseFrament {

    private Unbinder unbinder;
    /**
     * Last value passed to setUserVisibleHint.
     */
    boolean visible;

    public DiscoverSectionFragment() {

    }

    public static DiscoverSectionFragment newInstance() {
        DiscoverSectionFragment sectionFragment = new DiscoverSectionFragment();
        return sectionFragment;
    }

    @BindView(R.id.swipe_refresh)
    CTSwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.community_recycler_view)
    RecyclerView recyclerView;

    private LinearLayout headerView;
    OperationListView operationList;

    SectionLinkAdapter sectionAdapter;
    LoadingView loader;

    LinearLayoutManager layoutManager;

    private RecyclerView.OnScrollListener scrollListener;

    CommentActionListener host;


    /**
     * Set when a refresh is asked for before linkApi or the swipe layout exists; initViews runs
     * that refresh and clears the flag.
     */
    private boolean pendingRefresh;

    final int sectionType1 = 1;

    final int sectionType2 = 2;
    final int sectionType3 = 3;
    final int sectionType4 = 4;
    final int sectionType5 = 5;
    final int sectionType6 = 6;
    final int sectionType7 = 7;


    LinkApi linkApi;
    FollowApi followApi;
    AreaListApi areaApi;
    /**
     * An empty list signals that no data has loaded, and onFirstVisible and setUserVisibleHint use
     * that to start an auto refresh.
     */
    List<Link> links = new ArrayList<>();

    private View rootView;

    LinkEventListener linkEventListener = new SectionLinkEventListener(this);

    /**
     * One callback instance serves linkApi, followApi and areaApi alike.
     */
    ApiCallback apiCallback = new SectionApiCallback(this);

    private void initHeader() {
        // Inflated with no parent, so the root gets no layout params from XML; they are set
        // explicitly below.
        headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.app_bar_main, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(layoutParams);
        headerView.setPadding(0, 0, 0, 0);

        operationList = (OperationListView) headerView.findViewById(R.id.operationView);

        headerView.findViewById(R.id.channel_search_btn).setOnClickListener(new HeaderClickListener(this));

        // Needs sectionAdapter, so initHeader must run after initViews.
        sectionAdapter.addHeaderView(headerView);

        operationList.setOnClickOperation(new OperationClickListener(this));

        // Operations come from an app-wide list and are applied only when that list is non-empty.
        if (EvneNiaApp.operations.size() > 0) {
            operationList.setOperations(EvneNiaApp.operations);
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        if (links.size() == 0) {
            swipeRefreshLayout.autoRefresh();
        }

    }

    public void initViews() {
        linkApi = new LinkApi(getActivity());
        followApi = new FollowApi(getActivity());
        areaApi = new AreaListApi(getActivity());

        linkApi.setCallback(apiCallback);
        followApi.setCallback(apiCallback);
        areaApi.setCallback(apiCallback);


        loader = new LoadingView(getActivity());

        layoutManager = new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener(this));

        sectionAdapter = new SectionLinkAdapter(getActivity(), recyclerView, TypeUtil.SectionLinkType.LINKDISCOVERED);
        sectionAdapter.setLinks(links);
        sectionAdapter.setItemListener(new AdapterItemListener(this));
        recyclerView.setAdapter(sectionAdapter);
        sectionAdapter.setLinkEventListener(linkEventListener);
        // rootView is reused when the view is recreated, so without this the same RecyclerView
        // would collect one scroll listener per onCreateView.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new ScrollListener(this);
        recyclerView.addOnScrollListener(scrollListener);

        // a refresh requested before the views existed
        if (pendingRefresh) {
            swipeRefreshLayout.autoRefresh();
            pendingRefresh = false;
        }

    }

    /**
     * Built at field initialization, so it posts to the Looper of the thread that constructs the
     * fragment.
     */
    private Handler refreshHandler = new RefreshHandler(this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            host = (CommentActionListener) context;
        } catch (ClassCastException e) {
            // the host is optional
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated tree is kept after onDestroyView and reused. The bindings are redone each
        // time because onDestroyView unbinds them.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.section_recycler_view, container, false);

        unbinder = ButterKnife.bind(this, rootView);
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        initViews();
        initHeader();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MyEvent myEvent) {
        // Ignored until initViews has run; otherwise the refresh is handed to refreshHandler after
        // 100 ms.
        if (myEvent.type == MyEvent.EventType.REFRESH_MAIN_SECTION) {
            if (linkApi != null && swipeRefreshLayout != null) {
                refreshHandler.sendEmptyMessageDelayed(0, 100);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sectionAdapter.onResume();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;

        // This can arrive before onCreateView. If the page becomes visible before linkApi exists,
        // the refresh is deferred. If it becomes visible with the APIs ready and no links, it
        // refreshes now, or defers if the swipe layout has been unbound. Becoming hidden only
        // updates visible.
        if (linkApi == null && isVisibleToUser) {
            pendingRefresh = true;
        } else {
            if (isVisibleToUser) {
                if (linkApi != null && links.size() == 0) {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.autoRefresh();
                    } else {
                        pendingRefresh = true;
                    }
                }
            }

        }

    }


}
