/*
 * Shows notice messages in a pull-to-refresh list that loads more pages as the user scrolls. A
 * pull-to-refresh calls loadMessages(true), which sends request code 1 with a time of 0. The
 * load-more footer calls loadMessages(false), which sends request code 2 with the create time of
 * the last notice as the cursor. Both results come back through apiCallback, which replaces or
 * extends the shared notices list and then notifies the adapter. onInitData reads rootView and the
 * views found in onCreateView, so it must run after the view exists.
 */
package com.belvinia.evnenia.frament;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.GetMoreAdapter;
import com.belvinia.evnenia.activity.adapter.NoticeAdapter;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.NotifyApi;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.NoticeMessage;
import com.belvinia.evnenia.util.PushMessageHandler;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;

import app.chat.db.UserSettings;

import refresh.RefreshController;

import java.util.ArrayList;

public class NoticeFragment extends BaseFragment {

    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private NoticeAdapter adapter;
    /**
     * The same list object is given to the adapter in onInitData, and the callbacks change it in
     * place before notifying the adapter.
     */
    private ArrayList notices = new ArrayList();
    private CTSwipeRefreshLayout swipeRefresh;
    private LinearLayout emptyView;
    private NotifyApi messageApi;
    /**
     * Set in onAttach only when the hosting context implements RefreshController; otherwise it
     * stays null.
     */
    private RefreshController host;

    public int getItemCount() {
        return notices != null ? notices.size() : 0;
    }

    public static NoticeFragment newInstance() {
        NoticeFragment fragment = new NoticeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void loadMessages(boolean isRefresh) {

        // swipeRefresh is assigned in onCreateView, and messageApi is created later in onInitData,
        // so no request is sent before the view exists.
        if (swipeRefresh == null) {
            return;
        }
        long createTime = 0L;
        if (isRefresh) {
            // A refresh clears the link badge before asking for the first page.
            PushMessageHandler.getInstance().setLinkBadge(false);
            messageApi.fetchNotices(1, createTime, false);
        } else {
            // The cursor is the create time of the last shown notice; if the list is empty the
            // call still goes out with 0.
            if (notices.size() > 0) {
                createTime = ((NoticeMessage) notices.get(notices.size() - 1)).getCreateTime();
            }
            messageApi.fetchNotices(2, createTime, true);
        }
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        // With no stored access token, any notices already listed are cleared from the screen.
        if (TextUtils.isEmpty(UserSettings.Companion.getInstanceLazy().getAccessToken())) {
            if (notices != null && notices != null && adapter != null) {
                notices.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        if (!TextUtils.isEmpty(UserSettings.Companion.getInstanceLazy().getAccessToken())) {
            // If there are pending advices, the host is told to select tab 0.
            int adviceCount = NotifyApi.getAdviceCount(getActivity());
            if (adviceCount > 0) {
                host.onMessageTabSelected(0);
            }
            // The refresh spinner starts when a link badge is pending or nothing has been loaded
            // yet.
            if (PushMessageHandler.getInstance().getLinkBadge() || notices.size() == 0) {
                swipeRefresh.startRefreshing();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            host = (RefreshController) context;
        } catch (ClassCastException e) {
            // do nothing
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept and returned again when the view is recreated, so the fields
        // found here stay valid.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_notice, container, false);
            swipeRefresh = (CTSwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        }
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passes the current list and 25 to saveNotices whenever the view is torn down, as onStop
        // does.
        messageApi.saveNotices(notices, 25);

    }

    @Override
    public void onStop() {
        super.onStop();
        messageApi.saveNotices(notices, 25);
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);

        // The API object reports every result to apiCallback, which tells the two requests apart
        // by request code.
        messageApi = new NotifyApi(getActivity());
        messageApi.setListener(apiCallback);
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_layout);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NoticeAdapter(getActivity(), notices, recyclerView);
        recyclerView.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(refreshListener);
        adapter.setLoadMoreListener(loadMoreListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The adapter's has-more flag is true while the list moves and false once
                // scrolling goes idle.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.updateHasMore(true);
                } else {
                    adapter.updateHasMore(false);
                }
            }
        });

        adapter.notifyDataSetChanged();

    }

    ResultCallback apiCallback = new ResultCallback() {
        @Override
        public void onReturnSucceedResult(int requestCode, ApiResponse messageResult) {
            if (requestCode == 1) {
                ArrayList<NoticeMessage> recievedList = (ArrayList<NoticeMessage>) messageResult.getList();
                if (recievedList != null) {
                    // A null page keeps the current items; otherwise the whole list is replaced by
                    // the first page.
                    notices.clear();
                    notices.addAll(0, recievedList);
                }
                swipeRefresh.stopRefreshing();
                adapter.notifyDataSetChanged();
                // The empty placeholder is updated only after a refresh, not after a load-more
                // page.
                if (notices.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else if (requestCode == 2) {
                ArrayList<NoticeMessage> recievedList = (ArrayList<NoticeMessage>) messageResult.getList();
                if (recievedList != null) {
                    int size = recievedList.size();
                    notices.addAll(recievedList);
                }
                // resetState is called whether or not the page brought new items.
                adapter.resetState();
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onReturnFailResult(int requestCode, ApiResponse errorResult) {
            // The error code is carried in the response's total field.
            int code = errorResult.getTotal();
            // A toast appears only when checkPermission returns false for the code.
            if (!checkPermission(code)) {
                ToastUtils.showActivityMessage(getActivity(), errorResult.getMessage());
            }
            if (requestCode == 1) {
                swipeRefresh.stopRefreshing();
            } else if (requestCode == 2) {
                adapter.resetState();
            }
            // A 401 logs the user out after the spinner or footer state has been reset.
            if (errorResult.getTotal() == 401) {
                UserApi.logout(getActivity());
            }
        }
    };

    CTSwipeRefreshLayout.RefreshListener refreshListener = new CTSwipeRefreshLayout.RefreshListener() {
        @Override
        public void onRefresh() {
            // A pull tells the host that tab 0 is active, then reloads from the first page.
            host.onMessageTabSelected(0);
            loadMessages(true);
        }
    };

    GetMoreAdapter.OnLoadMoreListener loadMoreListener = new GetMoreAdapter.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMessages(false);
        }
    };

}
