/*
 * Shows a vertically scrolling feed of Link items for one channel key. LinkListPresenter loads the
 * items and LinkListAdapter renders them, and both work on the fragment's single links list.
 * onCreate reads the key and type from the arguments, and onCreateView inflates the views once and
 * installs the shared JCUserActionManager as the video player's user-action hook. initData then
 * builds the presenter, adapter and scroll listeners, so it depends on recyclerView and
 * refreshLayout, which only onCreateView assigns. Pull-to-refresh and load-more go to the
 * presenter, and its OnFeedListener callbacks stop the spinner, toggle the load-more footer or
 * show toasts, while settled scrolling on Wi-Fi starts the most visible eligible video.
 */
package com.belvinia.evnenia.frament;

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
import com.belvinia.evnenia.listener.OnFeedListener;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.mine.adapter.LinkListAdapter;
import com.belvinia.evnenia.mine.adapter.LinkViewHolder;
import com.belvinia.evnenia.mvp.presenter.LinkListPresenter;
import com.belvinia.evnenia.util.JCUserActionManager;
import com.belvinia.evnenia.util.NetUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.mine.view.LoadingView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;

public class HotNewsFragment extends BaseFrament implements OnFeedListener{
    /**
     * Passed with every presenter call, so all loads, refreshes and pages are scoped to this key.
     */
    String channelKey;
    private int channelType;

    private View rootView;

    private JCUserActionManager userActionManager;

    /**
     * Static, so the flag is shared by every HotNewsFragment instance; the adapter listener sets
     * it on ADAPTER_REFRESH and onResume clears it.
     */
    static boolean autoPlayEnabled;

    LoadingView loadingView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Created with the fragment and handed to the presenter, the adapter and autoPlayVideo, so all
     * three read and change the same list object.
     */
    ArrayList<Link> links = new ArrayList<>();

    LinkListAdapter adapter;
    LinkListPresenter presenter;

    private CTSwipeRefreshLayout refreshLayout;

    /**
     * The "param1" and "param2" keys must match the ones onCreate reads back.
     */
    public static HotNewsFragment newInstance(String channelKey, int channelType) {

        HotNewsFragment fragment = new HotNewsFragment();
        Bundle args = new Bundle();
        args.putString("param1", channelKey);
        args.putInt("param2", channelType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Time of the last refresh request that reached the presenter; starts at 0, so the first
     * refresh is never suppressed.
     */
    long lastRefreshTime;
    CTSwipeRefreshLayout.OnRefreshListener refreshListener = new CTSwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh arriving while the spinner is already running within 1500 ms of the last
            // request is dropped; e.g. last request at 10000 ms and a new one at 11000 ms gives
            // 1000 < 1500, so it only stops the spinner, while one at 12000 ms gives 2000 and goes
            // through.
            if (refreshLayout.isRefreshing()) {
                if (System.currentTimeMillis() - lastRefreshTime < 1500) {
                    refreshLayout.stopRefresh();
                    return;
                }
            }

            presenter.refresh(channelKey,links);

            // Stamped after the request is dispatched; the debounce above measures from this
            // value.
            lastRefreshTime = System.currentTimeMillis();
        }

        @Override
        public void onLoadMore() {
            // The current links list goes along with the channel key.
            presenter.loadMore(channelKey, links);
        }
    };

    @Override
    public void onRequestError(int requestId, int errType, String errMsg) {
        // The spinner is stopped first for every request id, whichever branch follows.
        refreshLayout.stopRefresh();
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
                // Ids 2 to 5 first let the host BaseActivity handle errType, and when it reports
                // handled no toast is shown.
                if (getActivity() instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) getActivity();
                    if (baseActivity.handleRequestError(baseActivity, errType)) {
                        return;
                    }
                }
                // With an empty errMsg a fixed string resource is chosen per request id (2, 3, 4,
                // or any other id in this group) and the method returns; otherwise errMsg itself
                // is shown.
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
                ToastUtils.showToast(getActivity(), errMsg);

                break;
            // Ids outside 0 to 5 toast the message as given.
            default:
                ToastUtils.showToast(getActivity(), errMsg);
                break;
        }
    }

    @Override
    public void onLinksLoaded(ArrayList<Link> links) {

    }

    @Override
    public void onLinksPaged(ArrayList<Link> pagedLinks, int firstIndex, int lastIndex) {

    }

    @Override
    public void onLinksChanged(int eventType, ArrayList<Link> links, int index) {
        // The adapter is rebound to the user-action manager on each change; only event type 6 also
        // notifies the adapter, but every event stops the spinner.
        userActionManager.setAdapter(adapter);
        switch (eventType) {
            case 6:
                adapter.notifyItemsChanged();
                break;
        }

        refreshLayout.stopRefresh();
    }

    @Override
    public void onActionError(int actionId, Object data) {
        // Ids 4 and 5 cast the host to BaseActivity, so the host must be one for these ids; the
        // adapter is notified for every action error.
        refreshLayout.stopRefresh();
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
        adapter.notifyItemsChanged();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        super.initData(savedInstanceState);

        // The presenter gets the same links instance the adapter is given below, so its updates
        // show through the adapter.
        presenter = new LinkListPresenter(getActivity(), this,links);

        // This vertical manager replaces the one set in onCreateView, and autoPlayVideo and the
        // footer listener read children through this field.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LinkListAdapter(getActivity(), recyclerView, presenter);

        Subject subject = new Subject();
        subject.setId(-1);

        adapter.setSubject(subject, null, "5");
        adapter.setLinks(links);

        adapter.setOnSubjectClickListener(new OnSubjectClickListener() {
            @Override
            public void onClick(View view, String subKey) {
            }
        });
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(refreshListener);
        // The footer starts hidden until the first scroll listener decides otherwise.
        adapter.hideLoadMore();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The footer is re-evaluated only on large jumps (|dy| > 150) or when l() returns
                // 0. It shows when item count minus m() is below 5; e.g. 40 items with m() at 37
                // gives 3, so it shows, while m() at 30 gives 10 and hides it.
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

                // Auto-play is attempted only once scrolling settles, not on every scroll frame.
                // Starting a drag calls JCVideoPlayer.releaseAllVideos() first.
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
            }
        });


        // ADAPTER_REFRESH arms the static flag that onResume consumes.
        adapter.setAdapterListener(new LinkListAdapter.AdapterListener() {
            @Override
            public void onChanged(int event) {
                if (event == LinkListAdapter.AdapterListener.ADAPTER_REFRESH) {
                    autoPlayEnabled = true;
                }

            }
        });

        // userActionManager is assigned in onCreateView, so this call needs the view to exist
        // first.
        userActionManager.setAdapter(adapter);
    }
    int firstVisibleCount = 0 ;
    int lastVisibleCount = 0;
    int visibleCount = 0;

    // Starts the most visible eligible video among the first visibleCount children.
    synchronized void autoPlayVideo(RecyclerView recyclerView) {

        // Nothing is auto-played off Wi-Fi; the check uses the application context.
        if (!NetUtils.isWifi(EvneNiaApp.getAppContext())) return;

        JCVideoPlayer currentPlayer = fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager.getCurrentJcvd();

        cn.jzvd.VideoInfo currentVideoItem = null;
        if (currentPlayer != null && currentPlayer.videoInfo != null) {
            // An MP4_FRONT player with currentScreen 2 is left alone and no other video is
            // started.
            if (currentPlayer.videoInfo.getShowType() == Link.MP4_FRONT && currentPlayer.currentScreen == 2) {
                return;
            }
            // An MP4_FRONT player in state 1, 2 or 5 becomes currentVideoItem; the filter below
            // uses it to admit only that same MP4_FRONT item, and the check after the loop uses it
            // to avoid restarting it.
            if ( currentPlayer.videoInfo.getShowType() == Link.MP4_FRONT &&
                    (currentPlayer.currentState == 2
                            || currentPlayer.currentState == 1
                            || currentPlayer.currentState == 5)) {
                currentVideoItem = currentPlayer.videoInfo;
            }
        }


        // biggest starts at 0, so a child with 0% visible is never chosen. nextPlayerIndex stays -1 while
        // nextPlayer is null.
        float biggest = 0;
        JCVideoPlayer nextPlayer = null;
        int nextPlayerIndex = -1;
        // Recounted from the attached children on each call; a null recyclerView gives 0, so the
        // loop does nothing.
        visibleCount = recyclerView == null ? 0 : recyclerView.getChildCount();
        for (int i = 0; i < visibleCount; i ++) {
            if (recyclerView == null || recyclerView.getChildAt(i) == null
                    || recyclerView.getChildAt(i).findViewById(R.id.video_c) == null) continue;

            JCVideoPlayerStandard standard = (JCVideoPlayerStandard)recyclerView.getChildAt(i).findViewById(R.id.video_c);

            // Skips players with no objects or no videoInfo. For the current player, objects[1] is later
            // read as its Link.
            if (standard.objects == null ||
                    standard.objects.length == 0 || standard.videoInfo == null) continue;

            // GIF_TYPE and VIDEO_TYPE are always skipped and GIF_FRONT is skipped off Wi-Fi.
            // MP4_FRONT survives only when it has currentVideoItem's id and currentStatue 2; &&
            // binds tighter than ||, so the GIF_FRONT test is one unit.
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

                // A child qualifies when its visible bottom is at or below 0's edge and its
                // visible top is not past the list's visible bottom.
                if (rcVideo.bottom >= 0 && rcVideo.top <= rect.bottom) {


                    // Visible share of the child's height; e.g. a 600 px child with visible top
                    // 200 and bottom 600 gives 400/600 ≈ 0.67. A strict > keeps the earlier child
                    // on ties, and the first fully visible child (ratio 1) ends the scan.
                    float ratio = (rcVideo.bottom - rcVideo.top) / (float) videoHeight;

                    if (ratio > biggest) {
                        biggest = ratio;
                        nextPlayer = standard;
                        nextPlayerIndex = i;
                    }

                    if (ratio == 1) break;
                }

            }
        }

        // When the best candidate is the video already playing, it keeps playing untouched.
        if (currentVideoItem != null
                && nextPlayer != null && nextPlayer.videoInfo.getId() == currentVideoItem.getId()) {
            return;
        }

        // Only a chosen player in state 0 or 7 is started; in any other state nothing changes.
        if (nextPlayer != null && nextPlayer.videoInfo != null &&
                (nextPlayer.currentState == 0 || nextPlayer.currentState == 7)) {
            // The child's tag must be a LinkViewHolder. nextPlayerIndex indexes the same child the loop
            // measured.
            Link link = ((LinkViewHolder) recyclerView.getChildAt(nextPlayerIndex).getTag()).getLink();

            // A chosen MP4_FRONT item is never started from here.
            if (nextPlayer.videoInfo.getShowType() == Link.MP4_FRONT) {
                return;

            } else if (currentPlayer != null && currentPlayer.videoInfo != null) {
                // Requires objects[1] of the current player to be a Link.
                Link oldLink = (Link) currentPlayer.objects[1];
                // Reference equality: the same Link object as a playing MP4_FRONT means it is
                // already the active item.
                if (oldLink == link && currentPlayer.videoInfo.getShowType() == Link.MP4_FRONT) {
                    return;
                }

                // The outgoing MP4_FRONT Link records 6 when its player state was 6 and 5
                // otherwise; the candidate filter above only admits MP4_FRONT items whose status
                // is 2.
                if (currentPlayer.videoInfo.getShowType() == Link.MP4_FRONT) {
                    if (currentPlayer.currentState == 6) {
                        oldLink.getVideoItemInfo().setCurrentStatue(6);
                    } else {
                        oldLink.getVideoItemInfo().setCurrentStatue(5);

                    }

                    // The index comes from indexOf, which uses equals. Adding at index and then
                    // removing at index leaves the same size and the same element there.
                    if (links.contains(oldLink)) {
                        int index = links.indexOf(oldLink);
                        links.add(index,oldLink);
                        links.remove(index);
                    }

                }
            }


            // Other players are released before the chosen player's start button is clicked, which
            // starts playback through that player's own click handling.
            JCVideoPlayer.releaseAllVideos();
            nextPlayer.startButton.performClick();
        }


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            channelKey = getArguments().getString("param1");
            channelType = getArguments().getInt("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are inflated only on the first call and rootView is reused when the view is
        // created again.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_hot_news, container, false);
            refreshLayout = (CTSwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            loadingView = new LoadingView(getActivity());

        }

        // Reinitialised on every view creation and installed as JCVideoPlayer's user-action hook.
        userActionManager = JCUserActionManager.getInstance();
        userActionManager.init(getActivity());
        JCVideoPlayer.setJcUserAction(userActionManager);

        return rootView;

    }

    @Override
    protected void onFirstVisible() {

        super.onFirstVisible();
        // Loading starts only while the list is empty, so returning to a filled feed does not
        // reload it.
        if (links != null && links.size() == 0) {
            refreshLayout.startRefresh();
            presenter.loadLinks(channelKey);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is rebound and the list redrawn on every resume.
        userActionManager.setAdapter(adapter);
        adapter.refreshList();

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
