/*
 * Shows a refreshable, paged list of links supplied by LinkPresenter, with swipe actions to block
 * a user or remove a link and automatic video playback when the list settles. onCreateView creates
 * the presenter and takes its link list; initView needs that presenter and the recyclerView found
 * there, and wires the adapter's refresh, long-refresh and load-more listeners to
 * presenter.loadLinks. The presenter reports back through the LinkView callbacks onLinksLoaded,
 * onLinksInserted, onSuccess and onError. EventBus refresh events pass through a Handler, so that
 * a second request within 210 ms becomes a long refresh.
 */
package com.belvinia.evnenia.frament;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import cn.jzvd.VideoInfo;

import com.belvinia.evnenia.R;
import app.analytics.EventLogger;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.adapter.GetMoreAdapter;
import com.belvinia.evnenia.activity.adapter.HeaderAndFooterAdapter;
import com.belvinia.evnenia.activity.adapter.MainLinkAdapter;
import com.belvinia.evnenia.api.SettingApi;
import com.belvinia.evnenia.contract.LinkView;
import com.belvinia.evnenia.entity.CategoryInfo;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.OperationInfo;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.mvp.presenter.LinkPresenter;
import com.belvinia.evnenia.util.PromptHelper;
import com.belvinia.evnenia.util.manager.MyEvent;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.util.StatusBarUtil;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.listener.HomeActionListener;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.CustomToast;
import com.belvinia.evnenia.view.swipe.SwipeActionListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainLinkFragment_java extends BaseFragment implements LinkView {
    private CategoryInfo categoryInfo;
    private View rootView;
    private CTSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MainLinkAdapter adapter;
    private ArrayList<Link> links;
    private PromptHelper scrollHelper;
    private LinkPresenter presenter;

    private HomeActionListener homeActionListener;
    private boolean hidden;
    /**
     * Static, so it is shared by every instance of this fragment. The adapter observer sets it,
     * and onListScrolled and onResume clear it.
     */
    private static boolean shouldRefreshOnResume;
    /**
     * Throttles onListScrolled so playback checks are scheduled at most once per 500 ms unless a
     * data change is pending.
     */
    private long lastCheckTime;

    /**
     * A pull-to-refresh turns off load-more while reloading and asks the presenter for the first
     * page with loadLinks(0, 0).
     */
    CTSwipeRefreshLayout.OnRefreshListener refreshListener = new CTSwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            if (adapter != null) {
                adapter.setLoadMoreEnabled(false);
            }
            if (presenter != null) {
                presenter.loadLinks(0, 0);
            }
        }
    };

    /**
     * onLongPull lets the adapter prepare before release; onLongRefresh differs from a normal
     * refresh only in passing 1 as the second loadLinks argument.
     */
    CTSwipeRefreshLayout.OnLongRefreshListener longRefreshListener = new CTSwipeRefreshLayout.OnLongRefreshListener() {
        @Override
        public void onLongPull() {
            if (adapter != null) {
                adapter.prepareLongRefresh();
            }
        }

        @Override
        public void onLongRefresh() {
            if (adapter != null) {
                adapter.setLoadMoreEnabled(false);
            }
            if (presenter != null) {
                presenter.loadLinks(0, 1);
            }
        }
    };

    SwipeActionListener linkActionListener = new SwipeActionListener() {
        @Override
        public void onItemAction(int position) {
            presenter.handleItemAction(position, true);
        }

        @Override
        public void onBlockUser(final User user, int position) {
            // Only positions that index links are accepted, so the links.get calls in removeLinkAt
            // stay in range.
            if (position < 0 || position >= links.size()) {
                return;
            }

            removeLinkAt(position, user, true);
        }

        @Override
        public void onRemoveLink(int position) {
            if (position < 0 || position >= links.size()) {
                return;
            }

            removeLinkAt(position, null, false);
        }

        // links is not changed here; if the removed row carries the show-more flag and the row
        // above is additional, the flag moves up one row. The presenter then gets the position, or
        // for removals the Link still stored there.
        private void removeLinkAt(int position, User hider, boolean refreshHiddenLinkList) {
            if (links.get(position).isShowMore()) {
                if (position > 0 && links.get(position - 1).isAdditional()) {
                    links.get(position - 1).setShowMore(true);
                }
            }

            adapter.notifyItemRemoved(position);
            if (position > 0) {
                // Redraws the row above so that a moved show-more flag appears.
                adapter.notifyItemChanged(position - 1);
            }

            if (refreshHiddenLinkList) {
                presenter.blockUser(hider, position);
            } else {
                presenter.removeLink(links.get(position), position);
            }
        }

    };


    /**
     * Loads the next page, keyed by the last link's time_into_pool; with an empty list pageTime
     * stays 0, the same request a refresh makes.
     */
    GetMoreAdapter.OnLoadMoreListener loadMoreListener = new GetMoreAdapter.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (links.size() >= 0) {
                // links.size() is one past the last link's index; the footer is updated after
                // scrolling there.
                layoutManager.scrollToPosition(links.size());
                adapter.updateFooter();
            }
            double pageTime = 0;
            if (links != null && links.size() > 0) {
                // For example, if the last link's time is 42.0, the request is loadLinks(42.0, 0).
                pageTime = links.get(links.size() - 1).getTime_into_pool();
            }
            presenter.loadLinks(pageTime, 0);
        }
    };


    private void onHomePromotionClick(Object data) {
        EventLogger.trackEvent("homePromotionClick");
        // A data object that is not an OperationInfo throws ClassCastException here.
        OperationInfo operationment = (OperationInfo) data;
        homeActionListener.onOperationClick(operationment);
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host activity does not implement HomeActionListener, the exception is
            // swallowed and the field stays null.
            homeActionListener = (HomeActionListener) context;

        } catch (ClassCastException classCastException) {
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, categoryInfo stays null and is passed as null to MainLinkAdapter.
        if (getArguments() != null) {
            categoryInfo = (CategoryInfo) getArguments().getSerializable(
                    "CategoryInfo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onDestroyView unregisters, and onCreateView can run again for the same instance;
        // registering an already registered subscriber would throw in EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The inflated view is kept and reused when the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main_link, container, false);
        }
        title = "热榜";
        swipeRefreshLayout = rootView.findViewById(R.id.ctSwipeRefreshLayout);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        // Each call creates a new presenter and takes links from it again.
        presenter = new LinkPresenter(getActivity(), this);
        presenter.setCategory("1", "热榜");
        links = presenter.getLinks();
        Handler handler = new Handler();
        // Starts the first load 30 ms after the view is returned, through autoRefresh.
        handler.postDelayed(() -> dismissPrompt(), 30);
        return rootView;
    }


    @Override
    public void refresh() {
        super.refresh();
    }

    private void dismissPrompt() {
        swipeRefreshLayout.autoRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * When the list sits at the top and the first link is recommended and has a scroll tag, sets
     * type 2 on the scroll tag of each of the first count links; for example, a count of 3 updates
     * indices 0 to 2.
     */
    private void updateRecommendTags() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            linearLayoutManager.findLastVisibleItemPosition();
            int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();

            if (firstVisiblePosition == 0 && links != null && links.get(0).getScrollTag() != null && links.get(firstVisiblePosition).isRecomment()) {
                int recommendCount = links.get(0).getScrollTag().getCount();
                for (int i = 0; i < recommendCount; i++) {
                    if (links.get(i).getScrollTag() != null)
                        links.get(i).getScrollTag().setType(2);
                }
            }
        }
    }


    @Subscribe
    public void onEvent(MyEvent myEvent) {
        // LOG_OUT is caught by this first branch, so the else-if branch acts only on
        // NEED_LONG_REFRESH_LIST; while hidden, both branches are skipped.
        if ((myEvent.type == MyEvent.EventType.NEED_REFRESH_LINK_LIST || myEvent.type == MyEvent.EventType.LOG_OUT) && !hidden) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.finishRefresh();
            }
            long currentTime = System.currentTimeMillis();
            // Trace: a first event at t=1000 sets the start time and queues message 0 for 210 ms
            // later. A second event at t=1100 sets the end time to 1100. Because 100 < 210,
            // message 0 is cancelled and message 1 starts a long refresh instead.
            if (refreshStartTime == 0) {
                refreshStartTime = currentTime;
                handler.sendEmptyMessageDelayed(0, 210);
            } else {
                refreshEndTime = currentTime;
            }
            // Returns after a first request, when the end time is still 0, or when the gap is 210
            // ms or more.
            if (refreshEndTime <= 0 || refreshEndTime - refreshStartTime >= 210) {
                return;
            }
            // a second refresh request within the delay turns into a long refresh
            handler.removeMessages(0);
            handler.sendEmptyMessage(1);
        } else if ((myEvent.type == MyEvent.EventType.NEED_LONG_REFRESH_LIST || myEvent.type == MyEvent.EventType.LOG_OUT) && !hidden) {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Kept so that event handling and the handler can ignore requests while the fragment is
        // hidden.
        this.hidden = hidden;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        scrollHelper = new PromptHelper(getActivity());
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MainLinkAdapter(getActivity(), recyclerView, presenter, categoryInfo);
        adapter.setOnPromotionClickListener(data -> onHomePromotionClick(data));
        adapter.setSwipeActionListener(linkActionListener);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        swipeRefreshLayout.setLongRefreshEnable(true);
        swipeRefreshLayout.setOnLongRefreshListener(longRefreshListener);
        adapter.setOnLoadMoreListener(loadMoreListener);
        // While scrolling, the adapter and the prompt helper are flagged; once idle, the visible
        // video is played, and when links is not empty the recommendation tags are updated.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Jzvd jzvd = Jzvd.CURRENT_JZVD;
                HeaderAndFooterAdapter adapter = MainLinkFragment_java.this.adapter;
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.setScrolling(true);
                    scrollHelper.setScrolling(true);
                } else {
                    adapter.setScrolling(false);
                    scrollHelper.setScrolling(false);
                    playVideoInView(recyclerView);

                }
                super.onScrollStateChanged(recyclerView, newState);
                if (links.size() > 0) {
                    updateRecommendTags();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scroll callbacks that arrive while the fragment is not resumed are ignored.
                if (!isResumed()) return;

                onListScrolled();
            }

        });

        // RecyclerView calls onChanged only for notifyDataSetChanged, not for item-range
        // notifications, so only full redraws set the flag.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                shouldRefreshOnResume = true;
            }
        });

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if (recyclerView != null) {
                    if (recyclerView.getChildAdapterPosition(view) < 0) {
                        return;
                    }
                    // Rows outside links, at or past its size, are not reported as shown.
                    if (links.size() == 0 || recyclerView.getChildAdapterPosition(view) >= links.size()) {
                        return;
                    }
                    // The position is read again after 500 ms, so it reflects where the view sits
                    // at that time.
                    new Handler().postDelayed(() -> onChildAttached(view), 500);
                }
            }

            private void onChildAttached(View view) {
                presenter.onItemShown(recyclerView.getChildAdapterPosition(view));
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                if (recyclerView != null) {
                    if (-1 == recyclerView.getChildAdapterPosition(view)) {
                        return;
                    }

                    // Detaches while idle, such as those caused by data updates, never stop
                    // playback.
                    if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        return;
                    }

                    Jzvd jzvd = (JzvdStd) Jzvd.CURRENT_JZVD;
                    // Releases every video only when the current player's video id matches the
                    // link of the row leaving the screen.
                    if (jzvd != null && recyclerView.getChildAdapterPosition(view) < links.size() && VideoInfo.of(jzvd.jzDataSource).getId() == links.get(recyclerView.getChildAdapterPosition(view)).getId()) {
                        JzvdStd.releaseAllVideos();
                    }
                }
            }
        });
    }

    /**
     * 在视图发生滚动等情况变化时调用
     */
    public synchronized void onListScrolled() {
        // Both visible positions are stored in fields before the throttle check.
        if (recyclerView == null) {
            return;
        }
        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        long currentTime = System.currentTimeMillis();
        // For example, with lastCheckTime at 1000, a call at 1300 schedules nothing unless a data
        // change is pending, while a call at 1501 plays the visible video 200 ms later.
        if (shouldRefreshOnResume || (currentTime - lastCheckTime) > 500) {
            lastCheckTime = currentTime;
            shouldRefreshOnResume = false;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    playVideoInView(recyclerView);
                }
            }, 200);
        }
    }

    public void onResume() {
        super.onResume();

        // This redraw runs the data observer synchronously and sets shouldRefreshOnResume, so the
        // delayed playback below is scheduled on each resume.
        adapter.notifyDataSetChanged();
        if (shouldRefreshOnResume) {
            shouldRefreshOnResume = false;
            new Handler().postDelayed((Runnable) () -> playVideosDelayed(), 200);
        }
    }

    private int lastVisiblePosition = 0;
    private int firstVisiblePosition = 0;

    private void playVideosDelayed() {
        playVideoInView(recyclerView);
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Tags 4 and 5 show fixed messages; every tag, including these two, ends with a full redraw.
     */
    @Override
    public void onSuccess(final int tag, final Object obj) {
        switch (tag) {
            case 4:
                ToastUtils.show(getActivity(), 2131690067);
                break;
            case 5:
                ToastUtils.show(getActivity(), 2131690069);
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The no-argument Handler attaches to the looper of the thread that builds the fragment.
     * Message 0 starts a normal refresh and message 1 a long one, after the list is scrolled back
     * to the top.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // While hidden, queued refreshes are dropped and the timing window is reset, so the
            // next event starts fresh.
            if (MainLinkFragment_java.this.hidden) {
                refreshStartTime = 0;
                refreshEndTime = 0;
                return;
            }
            if (layoutManager == null) {
                return;
            }
            layoutManager.scrollToPosition(0);
            switch (message.what) {
                case 0:
                    swipeRefreshLayout.autoRefresh();
                    break;
                case 1:
                    swipeRefreshLayout.autoLongRefresh();
                    break;
                default:
                    break;
            }
            // Each handled message resets both timestamps, so the next event counts as a first
            // request.
            refreshStartTime = 0;
            refreshEndTime = 0;
        }
    };
    private long refreshStartTime;
    private long refreshEndTime;

    /**
     * A count of 0 or a start of -1 means nothing new arrived, and the adapter shows its notice
     * instead.
     */
    @Override
    public void onLinksInserted(int i, int start, int count) {
        if (count == 0 || start == -1) {
            adapter.showNoNewLinks();
            return;
        }
        adapter.notifyItemRangeInserted(start, count);
        // For example, start 0 and count 5 insert rows 0 to 4 and redraw row 5, the row just after
        // them.
        adapter.notifyItemChanged(start + count);
    }

    /**
     * surNum drives the finish state: with 0, types 7 and 8 end the refresh and other types mark
     * no more data; with a positive value, types 7 and 8 end the refresh and type 9 ends
     * load-more. A negative surNum skips both.
     */
    @Override
    public void onLinksLoaded(int type, ArrayList<Link> links, int surNum) {
        // Type 15 checks links up to the second-to-last only. The first non-recommended link gets
        // showOperation set to surNum > 0, and a recommended link without a scroll tag gets true.
        // Either case returns at once, skipping the rest of this method.
        if (type == 15 && presenter.getLinks().size() > 0) {
            for (int m = 0; m < presenter.getLinks().size() - 1; m++) {
                Link link = presenter.getLinks().get(m);
                if (!link.isRecomment()) {
                    link.setShowOperation((surNum > 0) ? true : false);
                    adapter.updateFooter();
                    return;
                } else {
                    if (link.getScrollTag() == null) {
                        link.setShowOperation(true);
                        return;
                    }
                }
            }
        }
        // Only type 7 with new links notifies the host activity.
        if (type == 7 && surNum > 0) {
            homeActionListener.onNewLinksLoaded();
        }
        if (surNum == 0) {
            if (type == 7 || type == 8) {
                swipeRefreshLayout.finishRefresh();
            } else {
                adapter.setNoMoreData();

            }
        } else if (surNum > 0) {
            if (type == 7 || type == 8) {
                swipeRefreshLayout.finishRefresh();
            } else if (type == 9) {
                adapter.finishLoadMore();
            }
        }
        // The full redraw is deferred by 100 ms.
        new Handler().postDelayed(() -> refreshAdapter(), 100);

        if (type == 8) {
            int newFlag = SettingApi.getInt(getActivity(),
                    SettingApi.KEY_NEW_LINK_TIP);
            // The tip shows only while the stored flag is 1; writing -1 afterwards keeps it from
            // showing again.
            if (newFlag == 1) {
                // The y offset is minus half the window height plus dpToPxWithApp of the status
                // bar height plus 15, which places the toast in the upper half of the window.
                android.widget.Toast ct = CustomToast.makeText(getActivity(), getActivity().getResources().getString(2131690120), 0, 0,
                        -UiUtils.getWindowHeight(getActivity()) / 2
                                + UiUtils.dpToPxWithApp(StatusBarUtil.getStatusBarHeight(getActivity()) + 15));
                ct.show();
                SettingApi.putInt(getActivity(), SettingApi.KEY_NEW_LINK_TIP,
                        -1);

            }
        }

    }

    @Override
    public void onError(int errType, int statusCode, final String msg) {
        // The footer is updated before any early return, so it never stays in a loading state.
        adapter.updateFooter();
        // The activity gets the first chance to handle the status code; if it handles it, no toast
        // is shown.
        if (((BaseActivity) getActivity()).handleStatusCode(getActivity(), statusCode))
            return;

        // For types 2 to 5, an empty msg shows a preset message and returns, while a non-empty msg
        // falls through to the final toast. Types 7 to 9 stop both the refresh and load-more, and
        // every other type goes straight to the toast.
        switch (errType) {
            case 2:
            case 3:

                if (getActivity() instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) getActivity();
                    if (baseActivity.handleStatusCode(baseActivity, statusCode))
                        return;
                }

                if (TextUtils.isEmpty(msg)) {
                    if (errType == 2) {
                        ToastUtils.show(getActivity(), 2131690091);
                    } else {
                        ToastUtils.show(getActivity(), 2131690087);

                    }
                    return;
                }
                break;
            case 4:
            case 5:

                if (getActivity() instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) getActivity();
                    if (baseActivity.handleStatusCode(baseActivity, statusCode))
                        return;
                }

                if (TextUtils.isEmpty(msg)) {
                    if (errType == 4) {
                        ToastUtils.show(getActivity(), 2131690066);
                    } else {
                        ToastUtils.show(getActivity(), 2131690068);

                    }
                    return;
                }
                break;
            case 8:
            case 7:
            case 9:
                swipeRefreshLayout.finishRefresh();
                adapter.finishLoadMore();
                break;
        }
        // Reached by types 7 to 9 even when msg is empty.
        ToastUtils.show(getActivity(), msg);
    }
}
