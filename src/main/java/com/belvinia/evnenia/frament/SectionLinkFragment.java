/*
 * Shows links from followed sections, or a login prompt when AccountHelper has no token. initData
 * wires the link and follow APIs to apiCallback, binds the adapter to links and applies the login
 * state. updateLoginState either clears the list and shows the prompt, or starts a refresh. A
 * finished request goes through refreshLoginState, which picks the list, the empty view or the
 * prompt. Login, logout and section-follow events on the default EventBus reapply the login state,
 * and REFRESH_MAIN_SECTION does the same after a 100 ms delay through handler.
 */
package com.belvinia.evnenia.frament;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.LoginActivity;
import com.belvinia.evnenia.activity.adapter.SectionLinkAdapter;
import com.belvinia.evnenia.api.AccountHelper;
import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.FollowApi;
import com.belvinia.evnenia.api.LinkApi;
import com.belvinia.evnenia.callback.listener.LinkEventListener;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.mine.util.MyEvent;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.util.TypeUtil;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.mine.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SectionLinkFragment extends BaseFrament {

    @BindView(R.id.unlogin_layout)
    LinearLayout unLoginLayout;
    @BindView(R.id.empty_layout)
    LinearLayout emptyLayout;
    @BindView(R.id.swipe_view)
    CTSwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private View rootView;
    LinearLayoutManager layoutManager;
    LoadingView loadingView;
    boolean visibleToUser;
    LinkApi linkApi;
    FollowApi followApi;

    SectionLinkAdapter adapter;
    /**
     * Rows shown by the adapter; cleared whenever no token is found.
     */
    List<Link> links = new ArrayList<>();
    private AccountHelper userHelper;

    /**
     * Replaced on every onCreateView, because views are bound again even when rootView is reused.
     */
    private Unbinder unbinder;


    public static SectionLinkFragment newInstance() {
        SectionLinkFragment fragment = new SectionLinkFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_link_section, container, false);
        }
        // Binding runs each time the view is created, while the bus registration is guarded so
        // that it happens only once.
        unbinder = ButterKnife.bind(this, rootView);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending delayed messages are dropped before unbind nulls the views that updateLoginState
        // touches.
        handler.removeCallbacksAndMessages(null);
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MyEvent e) {
        MyEvent.EventType type = e.type;
        if(type == MyEvent.EventType.LOG_OUT
                || type == MyEvent.EventType.LOG_IN
                || type == MyEvent.EventType.SECTION_FOLLOW){
            updateLoginState();
        }else if(type == MyEvent.EventType.REFRESH_MAIN_SECTION) {
            // Ignored until initData has run. The 100 ms delay goes through handler, whose
            // handleMessage calls updateLoginState.
            if (userHelper != null && swipeRefreshLayout != null) {
                handler.sendEmptyMessageDelayed(0, 100);
            }
        }
    }

    /**
     * Without a token the prompt replaces the list and the rows are cleared. With a token the list
     * is shown and a refresh is started. It reads userHelper, so initData must have run first.
     */
    private void updateLoginState() {
        if(TextUtils.isEmpty(userHelper.getToken(getActivity()))){
            unLoginLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
            links.clear();
            adapter.notifyDataSetChanged();
        }else {
            unLoginLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.startRefresh();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        userHelper = new AccountHelper(getActivity());
        linkApi = new LinkApi(getActivity());
        linkApi.setCallback(apiCallback);
        followApi = new FollowApi(getActivity());
        followApi.setCallback(apiCallback);

        loadingView = new LoadingView(getActivity());
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Tells RecyclerView that changes in adapter content do not change the list view's own
        // size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SectionLinkAdapter(getActivity(), recyclerView, TypeUtil.SectionLinkType.LINKFOLLOWED);
        adapter.setData(links);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(new CTSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
        adapter.setOnClickListener(new SectionLinkAdapter.OnClickListener() {
            @Override
            public void onGoFollowSelected() {
                goFollow();
            }
        });
        adapter.setLinkEventListener(adapterListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

        });

        // Applied once setup is complete, so the first screen matches the stored token.
        updateLoginState();
    }

    @OnClick(R.id.login_btn)
    public void login() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.go_follow)
    public void goFollow() {
        MyEvent event = new MyEvent();
        event.type = MyEvent.EventType.NO_FOLLOW_SECTION;
        EventBus.getDefault().post(event);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Acts only when the page becomes visible, initData has run and no rows are held; it then
        // reapplies the login state. When rows are already present, visibility changes leave the
        // list as it is.
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        if (userHelper == null && isVisibleToUser) {
            return;
        }
        if (links.size() > 0) {
            return;
        }
        if (isVisibleToUser) {
            updateLoginState();
        }
    }

    LinkEventListener adapterListener = new LinkEventListener() {
        @Override
        public void onRequestError(int type, int code, String msg) {

        }

        @Override
        public void onRequestDone(int type, Object result) {

        }
    };

    ApiCallback apiCallback = new ApiCallback() {
        @Override
        public void onRequestFailed(int type, int code, String msg) {
            // Every failure ends the spinner and hides loadingView. The toast appears only for a
            // non-empty message.
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.show(getActivity(), msg);
            }
            swipeRefreshLayout.refreshComplete();
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onRequestDone(int type, Object result) {
            swipeRefreshLayout.refreshComplete();
            refreshLoginState();
        }
    };

    /**
     * Unlike updateLoginState, this starts no refresh and leaves the swipe layout's visibility
     * unchanged. With a token it shows emptyLayout when links is empty and hides it otherwise.
     * Every path ends by redrawing the list.
     */
    final void refreshLoginState() {
        if(TextUtils.isEmpty(userHelper.getToken(getActivity()))){
            unLoginLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            links.clear();
        }else {
            if(links.size() == 0){
                emptyLayout.setVisibility(View.VISIBLE);
            }else {
                emptyLayout.setVisibility(View.GONE);
            }
            unLoginLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs updateLoginState for the delayed message posted on REFRESH_MAIN_SECTION; the message's
     * what value is not checked.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateLoginState();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }
}
