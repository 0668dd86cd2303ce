/*
 * Shows a feed of Link items for a Subject and AreaInfo passed as parcelable arguments.
 * LinkListPresenter loads the items and LinkListAdapter renders them, both over one shared links
 * list, which is also stored in EvneNiaApp.linkCache. onCreateView registers the fragment with the
 * default EventBus and inflates the layout once, and initData looks up the views from rootView and
 * builds the presenter, adapter and listeners. Presenter callbacks refresh the adapter, toggle the
 * load-more footer, scroll to a position after 100 ms or show toasts. A NEED_REFRESH_LINK_LIST
 * event restarts refresh from the top while the fragment is not hidden, and settled scrolling on
 * Wi-Fi starts the most visible eligible video.
 */
package com.belvinia.evnenia.frament;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.adapter.ActionListAdapter;
import com.belvinia.evnenia.listener.OnFeedListener;
import com.belvinia.evnenia.entity.AreaInfo;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.mine.adapter.LinkListAdapter;
import com.belvinia.evnenia.mine.adapter.LinkViewHolder;
import com.belvinia.evnenia.mine.util.CommentActionListener;
import com.belvinia.evnenia.mine.util.MyEvent;
import com.belvinia.evnenia.mvp.presenter.LinkListPresenter;
import com.belvinia.evnenia.util.JCUserActionManager;
import com.belvinia.evnenia.util.NetUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.mine.view.LoadingView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LinkListFragment extends BaseFrament implements OnFeedListener{
    /**
     * Read from "param1" in onCreate and passed with every presenter call; stays null when no
     * arguments were set.
     */
    Subject subject;
    AreaInfo areaInfo;

    private View rootView;

    private JCUserActionManager userActionManager;

    LoadingView loadingView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ArrayList<Link> links = new ArrayList<>();

    LinkListAdapter adapter;
    LinkListPresenter presenter;

    private CTSwipeRefreshLayout refreshLayout;

    public static LinkListFragment newInstance(Subject subject, AreaInfo areaInfo) {

        LinkListFragment fragment = new LinkListFragment();
        Bundle args = new Bundle();
        args.putParcelable("param1", subject);
        args.putParcelable("param2", areaInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stamp of the last refresh that reached the presenter, used for the 1500 ms debounce below.
     */
    long lastRefreshTime;

    CTSwipeRefreshLayout.OnRefreshListener refreshListener = new CTSwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A repeated refresh within 1500 ms of the last one, e.g. 900 ms later, only stops the
            // spinner; a later one goes to the presenter and restamps the time.
            if (refreshLayout.isRefreshing()) {
                if (System.currentTimeMillis() - lastRefreshTime < 1500) {
                    refreshLayout.stopRefresh();
                    return;
                }
            }

            presenter.refresh(subject, areaInfo, links);

            lastRefreshTime = System.currentTimeMillis();

        }

        @Override
        public void onLoadMore() {
            presenter.loadMore(subject, areaInfo, links);
        }
    };

    /**
     * Rebinds the user-action manager to the adapter on ADAPTER_REFRESH; initData installs it with
     * setActionListener.
     */
    ActionListAdapter.AdapterListener itemActionListener = new ActionListAdapter.AdapterListener() {
        @Override
        public void onChanged(int event) {
            if (event == ActionListAdapter.AdapterListener.ADAPTER_REFRESH) {
                userActionManager.setAdapter(adapter);
            }
        }
    };

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread. The null check covers a run before initData assigns
     * layoutManager.
     */
    private void scrollToPositionDelayed(final int index) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (layoutManager != null) {
                    layoutManager.i(index);
                }
            }
        }, 100);

    }

    @Override
    public void onRequestError(int requestId, int errType, String errMsg) {
        // The adapter is redrawn first for every error, whatever the request id.
        adapter.refreshList();
        switch (requestId) {
            case 0:
                adapter.showLoadMore();
                break;
            case 1:
                refreshLayout.stopRefresh();
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                // Ids 2 to 5 return early when the host BaseActivity handles errType, and with an
                // empty errMsg they show a per-id string resource and return. A non-empty errMsg
                // falls through to the toast after the switch.
                if (getActivity() instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) getActivity();
                    if (baseActivity.handleRequestError(baseActivity, errType)) {
                        return;
                    }
                }
                if (TextUtils.isEmpty(errMsg)) {
                    int messageId;
                    if (requestId == 2) {
                        messageId = 2131558903;
                    } else if (requestId == 3) {
                        messageId = 2131558899;
                    } else if (requestId == 4) {
                        messageId = 2131558875;
                    } else {
                        messageId = 2131558877;
                    }
                    ToastUtils.showToast(getActivity(), messageId);
                    return;
                }

                break;
            case 14:
                refreshLayout.stopRefresh();
                break;
        }
        // Reached by ids 0, 1 and 14, by unlisted ids, and by ids 2 to 5 with a message, so all of
        // these toast errMsg.
        ToastUtils.showToast(getActivity(), errMsg);
    }

    @Override
    public void onLinksLoaded(ArrayList<Link> links) {
        adapter.refreshList();
    }

    @Override
    public void onLinksPaged(ArrayList<Link> arrayList, int firstIndex, int lastIndex) {

        // firstIndex 0 redraws the whole list and a positive index scrolls to that position after
        // 100 ms. A negative index does neither, and the spinner stops in every case.
        if (firstIndex == 0) {
            adapter.refreshList();
        } else if (firstIndex > 0) {
            scrollToPositionDelayed(firstIndex);
        }
        refreshLayout.stopRefresh();
    }

    @Override
    public void onActionError(int actionId, Object data) {

        switch (actionId) {
            case 4:
                ((BaseActivity) getActivity()).hideProgress();
                ToastUtils.showToast(getActivity(), 2131558876);
                break;
            case 5:
                ((BaseActivity) getActivity()).hideProgress();
                ToastUtils.showToast(getActivity(), 2131558878);
                break;
        }

        // Runs for every action id, including ids with no case above.
        adapter.notifyItemsChanged();

        // A Link payload is passed to EvneNiaApp.updateLink. Other payloads are ignored.
        if (data != null && data instanceof Link) {
            EvneNiaApp.updateLink((Link) data);
        }

    }

    @Override
    public void onLinksChanged(int eventType, ArrayList arrayList, int index) {
        // The adapter is rebound to the user-action manager before any event is handled.
        userActionManager.setAdapter(adapter);

        switch (eventType) {
            // Events 0 and 11 redraw only for a positive index, and the index decides the footer;
            // e.g. 12 (< 20) hides it and 25 shows it. The spinner is not stopped here.
            case 0:
            case 11:
                if (index > 0) {
                    adapter.refreshList();
                }
                if (index < 20) {
                    adapter.hideLoadMore();
                } else {
                    adapter.showLoadMore();
                }

                break;
            // Event 14 redraws at index 0 or scrolls to a positive index, then always hides the
            // footer and stops the spinner.
            case 14:
                if (index == 0) {
                    adapter.refreshList();
                } else if (index > 0) {
                    scrollToPositionDelayed(index);
                }
                adapter.hideLoadMore();
                refreshLayout.stopRefresh();
                break;
            // Events 1 and 10 do the same as event 14 but leave the footer as it is.
            case 1:
            case 10:
                if (index == 0) {
                    adapter.refreshList();
                } else if (index > 0) {
                    scrollToPositionDelayed(index);
                }
                refreshLayout.stopRefresh();
                break;
            // The walk stops at the first non-recommended Link, which shows operations only for a
            // positive index, followed by a redraw. It also stops earlier at a recommended Link
            // with a null scroll tag, which is forced to show operations without a redraw. E.g.
            // [recommended with tag, recommended without tag, …] stops at the second entry.
            case 15:
                if (links.size() > 0) {
                    for (int i = 0; i<links.size(); i++) {
                        if (!links.get(i).isRecomment()) {
                            links.get(i).setShowOperation(index > 0 ? true : false);
                            adapter.refreshList();
                            break;
                        }
                        if (links.get(i).getScrollTag() == null) {
                            links.get(i).setShowOperation(true);
                            break;
                        }
                    }
                }
                break;
        }

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        super.initData(savedInstanceState);

        // Registers this list in EvneNiaApp.linkCache under the subject key. This is skipped for a
        // null subject or a subject whose id is 1.
        if (subject != null && subject.getId() != 1) {
            EvneNiaApp.linkCache.append(subject.getKey(),links);
        }

        loadingView = new LoadingView(getActivity());

        presenter = new LinkListPresenter(getActivity(),this,links);

        // The views are looked up here rather than in onCreateView, so rootView must already be
        // inflated when initData runs.
        refreshLayout = (CTSwipeRefreshLayout)rootView.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LinkListAdapter(getActivity(), recyclerView, presenter);

        // The subject and areaInfo from the arguments go to the adapter as they are, and may be
        // null.
        adapter.setSubject(subject, areaInfo, "");
        adapter.setLinks(links);

        adapter.setOnSubjectClickListener(new OnSubjectClickListener() {
            @Override
            public void onClick(View view, String subKey) {
            }
        });
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(refreshListener);

        adapter.setActionListener(itemActionListener);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The footer shows when item count minus m() is below 5, checked only on jumps
                // over 150 px or when l() returns 0; e.g. 20 items and m() at 18 gives 2, so it
                // shows.
                if (Math.abs(dy) > 150 || layoutManager.l() == 0) {
                    if (layoutManager.getItemCount() - layoutManager.m() < 5) {
                        adapter.showLoadMore();
                    } else {
                        adapter.hideLoadMore();
                    }
                }
            }

        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Auto-play is attempted only when scrolling settles. Starting a drag calls
                // JCVideoPlayer.releaseAllVideos().
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        JCVideoPlayer.releaseAllVideos();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        autoPlayVideo(recyclerView);
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // autoPlayVideo loops over this field rather than recounting children. Before the
                // first scroll callback it is 0, and autoPlayVideo then considers no children.
                visibleCount = recyclerView.getChildCount();
            }
        });


        adapter.setAdapterListener(new LinkListAdapter.AdapterListener() {
            @Override
            public void onChanged(int event) {
                if (event == LinkListAdapter.AdapterListener.ADAPTER_REFRESH) {
                    autoPlayEnabled = true;
                }

            }
        });

        // userActionManager comes from onCreateView, so the view must be created before initData
        // runs.
        userActionManager.setAdapter(adapter);
    }

    int firstCount = 0 ;
    int secondCount = 0;
    int visibleCount = 0;

    /**
     * Static, so every LinkListFragment instance shares it; set on adapter refresh and cleared in
     * onResume.
     */
    static boolean autoPlayEnabled;

    // Starts the most visible eligible video among the first visibleCount children.
    synchronized void autoPlayVideo(RecyclerView recyclerView) {

        if (!NetUtils.isWifi(EvneNiaApp.getAppContext())) return;

        JCVideoPlayer currentPlayer = fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager.getCurrentJcvd();

        cn.jzvd.VideoInfo currentVideoItem = null;
        if (currentPlayer != null && currentPlayer.videoInfo != null) {
            // An MP4_FRONT player on currentScreen 2 blocks any switch, and one in state 1, 2 or 5
            // is remembered as currentVideoItem.
            if (currentPlayer.videoInfo.getShowType() == Link.MP4_FRONT && currentPlayer.currentScreen == 2) {
                return;
            }
            if ( currentPlayer.videoInfo.getShowType() == Link.MP4_FRONT &&
                    (currentPlayer.currentState == 2
                            || currentPlayer.currentState == 1
                            || currentPlayer.currentState == 5)) {
                currentVideoItem = currentPlayer.videoInfo;
            }
        }


        float biggest = 0;
        JCVideoPlayer nextPlayer = null;
        // Child index of nextPlayer, kept so the LinkViewHolder tag of that same child can be read
        // later; -1 until a player is chosen.
        int ijk = -1;
        for (int i = 0; i < visibleCount; i ++) {
            if (recyclerView == null || recyclerView.getChildAt(i) == null
                    || recyclerView.getChildAt(i).findViewById(R.id.video_c) == null) continue;

            JCVideoPlayerStandard standard = (JCVideoPlayerStandard)recyclerView.getChildAt(i).findViewById(R.id.video_c);

            if (standard.objects == null ||
                    standard.objects.length == 0 || standard.videoInfo == null) continue;

            // Skips GIF_TYPE, VIDEO_TYPE, GIF_FRONT off Wi-Fi, and any MP4_FRONT that is not
            // currentVideoItem's id with currentStatue 2.
            if (standard.videoInfo.getShowType() == Link.GIF_TYPE ||
                    standard.videoInfo.getShowType() == Link.VIDEO_TYPE ||
                    standard.videoInfo.getShowType() == Link.GIF_FRONT && !NetUtils.isWifi(getActivity()) ||
                    (standard.videoInfo.getShowType() == Link.MP4_FRONT && (currentVideoItem == null ||
                            standard.videoInfo.getId() != currentVideoItem.getId() || standard.videoInfo.getCurrentStatue() != 2))) {
                continue;
            }

            Rect rcVideo = new Rect();
            layoutManager.d(i).getLocalVisibleRect(rcVideo);

            Rect rect = new Rect();
            this.recyclerView.getLocalVisibleRect(rect);

            if (standard.isShown()) {

                int videoHeight = layoutManager.d(i).getHeight();

                if (rcVideo.bottom >= 0 && rcVideo.top <= rect.bottom) {


                    // E.g. a 500 px child showing 250 px gives 0.5. Only a strictly larger ratio
                    // replaces the pick, and a full ratio of 1 stops the scan.
                    float ratio = (rcVideo.bottom - rcVideo.top) / (float) videoHeight;

                    if (ratio > biggest) {
                        biggest = ratio;
                        nextPlayer = standard;
                        ijk = i;
                    }

                    if (ratio == 1) break;
                }

            }
        }

        if (currentVideoItem != null
                && nextPlayer != null && nextPlayer.videoInfo.getId() == currentVideoItem.getId()) {
            // The best candidate is the video already playing, so nothing changes.
            return;
        }

        if (nextPlayer != null && nextPlayer.videoInfo != null &&
                (nextPlayer.currentState == 0 || nextPlayer.currentState == 7)) {
            Link link = ((LinkViewHolder) recyclerView.getChildAt(ijk).getTag()).getLink();

            // MP4_FRONT candidates are never started from here, and the same Link as a playing
            // MP4_FRONT is left alone.
            if (nextPlayer.videoInfo.getShowType() == Link.MP4_FRONT) {
                return;

            } else if (currentPlayer != null && currentPlayer.videoInfo != null) {
                // Requires objects[1] of the current player to be a Link.
                Link oldLink = (Link) currentPlayer.objects[1];
                if (oldLink == link && currentPlayer.videoInfo.getShowType() == Link.MP4_FRONT) {
                    return;
                }

                // The outgoing MP4_FRONT Link stores status 6 when its player was in state 6 and 5
                // otherwise.
                if (currentPlayer.videoInfo.getShowType() == Link.MP4_FRONT) {
                    if (currentPlayer.currentState == 6) {
                        oldLink.getVideoItemInfo().setCurrentStatue(6);
                    } else {
                        oldLink.getVideoItemInfo().setCurrentStatue(5);

                    }

                    // Insert and remove at the equals-based index, leaving the list's size and
                    // that slot's element as before.
                    if (links.contains(oldLink)) {
                        int index = links.indexOf(oldLink);
                        links.add(index,oldLink);
                        links.remove(index);
                    }

                }
            }


            // All players are released before the chosen player's start button is clicked.
            JCVideoPlayer.releaseAllVideos();
            nextPlayer.startButton.performClick();
        }


    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // host is set only when the context implements CommentActionListener; otherwise the
            // ClassCastException is swallowed and host stays null.
            host = (CommentActionListener) context;
        } catch (ClassCastException e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            subject = getArguments().getParcelable("param1");
            areaInfo = getArguments().getParcelable("param2");

        }
    }

    private CommentActionListener host;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        // Guards against registering twice when the view is recreated, since EventBus rejects a
        // subscriber that is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


        // The layout is inflated once and rootView is reused afterwards.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_link_list, container, false);
        }


        userActionManager = JCUserActionManager.getInstance();
        userActionManager.init(getActivity());
        JCVideoPlayer.setJcUserAction(userActionManager);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onCreateView, so no events are delivered while the
        // fragment has no view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // On first visibility an empty list only starts the refresh spinner.
        if (links.size() == 0) {
            refreshLayout.startRefresh();
        }
    }

    @Subscribe
    public void onEvent(MyEvent event) {

        // Acts only when the fragment is not hidden and initData has assigned layoutManager. It
        // stops any running refresh, calls i(0) and starts the spinner again.
        if (event.type == MyEvent.EventType.NEED_REFRESH_LINK_LIST && !hidden && layoutManager != null) {
            if (refreshLayout != null) {
                refreshLayout.stopRefresh();
            }
            layoutManager.i(0);
            refreshLayout.startRefresh();
        }

    }

    /**
     * Mirrors the last onHiddenChanged value; false until the first call.
     */
    private boolean hidden;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    @Override
    public void onResume() {
        super.onResume();
        userActionManager.setAdapter(adapter);
        // Resume notifies item changes rather than calling refreshList, after rebinding the
        // user-action manager.
        adapter.notifyItemsChanged();

        // Clears the static flag before posting a runnable to run after 200 ms.
        if (autoPlayEnabled) {
            autoPlayEnabled = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView == null) return;
                }
            }, 200);
        }

    }
}
