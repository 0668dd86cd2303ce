/*
 * Shows one tab of news links in a vertical list, loads them through a LinkPublisher and
 * auto-plays the inline player whose row is most visible. initData wires the list, divider,
 * adapter, scroll and attach listeners, pull-to-refresh and a data observer. refreshData fills the
 * list from cache and starts the refresh indicator, and loaded results reach loadCallback, which
 * replaces linkList and schedules playMostVisibleVideo. Scrolling and restoreAdapter also schedule
 * that method, gated by a 500 ms throttle and the static autoPlayPending flag that the data
 * observer sets. Before a TYPE_VIDEO player is released, its state is copied into the Link's play
 * record.
 */
package com.belvinia.evnenia.frament;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.TopNewsActivity;
import com.belvinia.evnenia.activity.adapter.LinkViewHolder;
import com.belvinia.evnenia.activity.adapter.TopNewsAdapter;
import com.belvinia.evnenia.api.ApiResult;
import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.LinkPublisher;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.util.JCUserActionManager;
import com.belvinia.evnenia.util.NetUtils;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.listener.ContentListener;
import com.belvinia.evnenia.view.decoration.RecyclerDivider;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;
import cn.jzvd.VideoInfo;

import java.util.ArrayList;

public class TopNewsFrament extends BaseFrament {
    View rootView;
    private RecyclerView recyclerView;
    private TopNewsAdapter newsAdapter;
    /**
     * newsType is passed to the loader on refresh, and newsTypeKey is the cache key for readCache
     * and saveCache.
     */
    private String newsType = "";
    private String newsTypeKey = "";
    /**
     * -1 means no tab index was given, and the delayed auto-play in onScrolled then never runs.
     */
    private int tabIndex = -1;
    private CTSwipeRefreshLayout swipeRefreshLayout;
    private LinkPublisher newsLoader;
    /**
     * The same list object is handed to the adapter through setLinks, so the code changes it in
     * place and then notifies the adapter; it is never reassigned.
     */
    private ArrayList<Link> linkList = new ArrayList<Link>();
    private LinearLayoutManager mLayoutManager;
    private JCUserActionManager videoManager;

    /**
     * Static, so one flag is shared by every instance of this fragment; the data observer sets it,
     * and onScrolled and restoreAdapter clear it when they consume it.
     */
    private static boolean autoPlayPending = false;
    private ContentListener imageLoader;

    public TopNewsFrament() {
    }

    /**
     * Takes the type and tab index when the fragment is created in code; onSaveInstanceState
     * stores both and initData reads them back after recreation through the empty constructor.
     */
    @SuppressLint("ValidFragment")
    public TopNewsFrament(String newsType, int tabIndex) {
        super();
        this.newsType = newsType;
        this.tabIndex = tabIndex;
        // String concatenation turns a null type into the text "null", so the cache key itself is
        // never null.
        this.newsTypeKey = "" + newsType;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // A saved state means the fragment was recreated, so the values from onSaveInstanceState
        // replace those from the constructor.
        if (savedInstanceState != null) {
            newsType = savedInstanceState.getString("type");
            newsTypeKey = newsType + "";
            tabIndex = savedInstanceState.getInt("tabIndex", -1);
        }
        // rootView must already be inflated, which onCreateView does.
        swipeRefreshLayout = (CTSwipeRefreshLayout) rootView.findViewById(R.id.ct_swipe_refresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // Builds a 2 by 4 pixel bitmap from the given pixel array, which becomes the drawable of a
        // 1 dp high divider between rows.
        Bitmap bitmap = Bitmap.createBitmap(new int[]{0xffe3e3e3, 0xffe3e3e3, 0xffe3e3e3, 0xffe3e3e3, 0xffffffff,
                0xffffffff, 0xffffffff, 0xffffffff}, 2, 4, Bitmap.Config.RGB_565);

        recyclerView.addItemDecoration(new RecyclerDivider.Builder(getActivity()).setDrawable(new BitmapDrawable(getResources(), bitmap))
                .setHeight(UiUtils.dpToPx(getContext(), 1.0F)).build());

        // Both callbacks return at once while the list is idle, so only rows leaving during a
        // scroll are handled.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                if (view.getTag() instanceof LinkViewHolder) {
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                if (!(view.getTag() instanceof LinkViewHolder)) {
                    return;
                }
                JCVideoPlayer jcVideoPlayerStandard = JCVideoPlayerManager.getCurrentJcvd();
                // NO_POSITION (-1) means the view is no longer bound to a row, and passing it to
                // linkList.get would throw.
                if (-1 == recyclerView.getChildAdapterPosition(view) || null == jcVideoPlayerStandard) {
                    return;
                }
                // Matches the current player's video id against the link at that adapter position,
                // which relies on adapter positions indexing linkList directly.
                if (null != jcVideoPlayerStandard && jcVideoPlayerStandard.videoInfo.getId() == linkList.get(recyclerView.getChildAdapterPosition(view)).getId()) {
                    if (jcVideoPlayerStandard.videoInfo.getShowType() == Link.TYPE_VIDEO) {
                        LinkViewHolder viewHolder = (LinkViewHolder) view.getTag();
                        Link link = viewHolder.getLink();

                        // State 6 is copied into the play record, any other non-zero state is
                        // stored as 5, and state 0 leaves the record untouched.
                        if (jcVideoPlayerStandard.currentState == 6) {
                            link.getPlayRecord().setStatus(6);
                        } else if(jcVideoPlayerStandard.currentState != 0) {
                            link.getPlayRecord().setStatus(5);
                        }
                    }
                    // The playing row has scrolled away, so every player is released whatever its
                    // show type.
                    JCVideoPlayer.releaseAllVideos();
                }
            }


        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                JCVideoPlayer jcVideoPlayerStandard = JCVideoPlayerManager.getCurrentJcvd();
                // Idle with a current player in a non-zero state rechecks which video to play;
                // idle without one clears the scrolling flag and returns before super runs; any
                // other state marks the adapter as scrolling.
                switch (newState) {

                    case RecyclerView.SCROLL_STATE_IDLE:

                        if (JCVideoPlayerManager.getCurrentJcvd() != null && jcVideoPlayerStandard.currentState != 0) {
                            newsAdapter.setScrolling(true);
                            playMostVisibleVideo(recyclerView);
                            break;
                        } else {
                            newsAdapter.setScrolling(false);
                            return;
                        }
                    default:
                        newsAdapter.setScrolling(true);

                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!isResumed()) {
                    return;
                }

                // These positions are kept in fields because playMostVisibleVideo bounds its child
                // loop with visibleItemCount; for example first 3 and last 6 give 4.
                firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
                lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
                visibleItemCount = (lastVisiblePosition - firstVisiblePosition) + 1;

                // Throttle auto-play checks unless the data has changed.
                long now = System.currentTimeMillis();
                // Example: checks 100 ms and 300 ms after the last one are skipped and one at 600
                // ms runs, while a pending data change lets the very next scroll run regardless of
                // timing.
                if (!autoPlayPending && now - lastAutoPlayTime <= 500) {
                    return;
                }
                lastAutoPlayTime = now;
                autoPlayPending = false;
                // The check runs 200 ms later through a Handler on the current thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        // Skips the check when the fragment is detached, has no tab index, or its
                        // tab is not the one selected in the host; the cast requires the host to
                        // be a TopNewsActivity.
                        if (tabIndex == -1 || getActivity() == null || tabIndex != ((TopNewsActivity) getActivity())
                                .getSelectedIndex()) {
                            return;
                        }
                        playMostVisibleVideo(recyclerView);


                    }
                }, 200);

            }
        });
        // Load results arrive in loadCallback; method code 1 is the refresh path.
        newsLoader = new LinkPublisher(getActivity());
        newsLoader.setCallback(loadCallback);
        Subject topic = new Subject();

        topic.setId(0);
        newsAdapter = new TopNewsAdapter(getActivity(), recyclerView);
        newsAdapter.setLinks(linkList);
        newsAdapter.setSubject(topic);
        newsAdapter.init();
        // Image clicks do nothing until setImageLoader supplies a listener.
        newsAdapter.setImageListener(new TopNewsAdapter.ImageListener() {
            @Override
            public void onImageClick(Link link, ImageView image) {
                if (StringUtils.isValidUrl(link.getImageUrl()) && imageLoader != null) {

                    // Shows the full image URL, falling back to the thumbnail URL when it is
                    // empty.
                    imageLoader.showImage(image,TextUtils.isEmpty(link.getImageUrl())?link.getThumbnailUrl():link.getImageUrl());
                }
            }
        });

        recyclerView.setAdapter(newsAdapter);


        swipeRefreshLayout.setOnRefreshListener(new CTSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Method code 1 is the one loadCallback handles by replacing the list and
                // finishing the refresh.
                newsLoader.load(1, newsType);
            }
        });
        // onChanged fires on notifyDataSetChanged, which refreshData and loadCallback call, so the
        // next scroll or restoreAdapter runs an auto-play check at once.
        newsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // 设置数据改变后自动播放在屏幕中显示的视频。
                autoPlayPending = true;

            }
        });


    }

    /**
     * Time in ms when the last auto-play check was scheduled; it starts at 0, so the first scroll
     * always passes the throttle.
     */
    long lastAutoPlayTime;
    int firstVisiblePosition = 0;
    int lastVisiblePosition = 0;
    int visibleItemCount = 0;


    /**
     * Scans the laid-out children, keeps the eligible player with the largest visible fraction,
     * and, if it is in state 0 or 7 and not TYPE_VIDEO, releases the current player and clicks the
     * chosen one's start button. It does nothing while offline or detached.
     */
    void playMostVisibleVideo(RecyclerView recyclerView) {
        if (getActivity() == null) {
            return;
        }
        if (!NetUtils.isConnected(getActivity())) {
            return;
        }

        // A current TYPE_VIDEO player with currentScreen 2 stops the scan; one in state 1, 2 or 5
        // has its info kept in playingState for the row filter below.
        JCVideoPlayer jcVideoPlayerStandardPlaying = JCVideoPlayerManager.getCurrentJcvd();
        VideoInfo playingState = null;
        if (null != jcVideoPlayerStandardPlaying && null != jcVideoPlayerStandardPlaying.videoInfo) {
            if (jcVideoPlayerStandardPlaying.videoInfo.getShowType() == Link.TYPE_VIDEO && jcVideoPlayerStandardPlaying.currentScreen == 2) {
                return;
            }
            if (jcVideoPlayerStandardPlaying.videoInfo.getShowType() == Link.TYPE_VIDEO &&
                    (jcVideoPlayerStandardPlaying.currentState == 2
                            || jcVideoPlayerStandardPlaying.currentState == 1
                            || jcVideoPlayerStandardPlaying.currentState == 5)) {
                playingState = jcVideoPlayerStandardPlaying.videoInfo;
            }
        }
        JCVideoPlayerStandard maxJcVideoPlayerStandard = null;
        float maxRatio = 0;
        int maxIndex = -1;
        // Child indices run from 0 up to visibleItemCount, and rows without a videoplayer view are
        // skipped.
        for (int i = 0; i < visibleItemCount; i++) {
            if (null == recyclerView || null == recyclerView.getChildAt(i) || null == recyclerView.getChildAt(i)
                    .findViewById(R.id.videoplayer)) {
                continue;
            }
            JCVideoPlayerStandard jcVideoPlayerStandard = (JCVideoPlayerStandard) recyclerView.getChildAt(i)
                    .findViewById(R.id.videoplayer);
            // Players with no objects, a default or web show type, or a media type while offline
            // never compete.
            if (jcVideoPlayerStandard.objects == null || jcVideoPlayerStandard.objects.length == 0) {
                continue;
            }
            if (jcVideoPlayerStandard.videoInfo == null || jcVideoPlayerStandard.videoInfo.getShowType() == Link.TYPE_DEFAULT) {
                continue;
            }
            if (jcVideoPlayerStandard.videoInfo.getShowType() == Link.TYPE_WEB) {
                continue;
            }
            if (jcVideoPlayerStandard.videoInfo.getShowType() == Link.TYPE_MEDIA && !NetUtils.isConnected(getActivity())) {
                continue;
            }
            // A TYPE_VIDEO row competes only when it holds the video now playing, matched by id,
            // and its info reports status 2.
            if (jcVideoPlayerStandard.videoInfo.getShowType() == Link.TYPE_VIDEO) {
                if (null == playingState) {
                    continue;
                }
                if (jcVideoPlayerStandard.videoInfo.getId() != playingState.getId()) {
                    continue;
                }
                if (jcVideoPlayerStandard.videoInfo.getCurrentStatue() != 2) {
                    continue;
                }
            }
            Rect scrollBounds = new Rect();
            Rect constraintBounds = new Rect();

            // scrollBounds gets the part of the row that is visible in the row's own coordinates,
            // and constraintBounds the visible part of the list.
            mLayoutManager.getChildAt(i).getLocalVisibleRect(scrollBounds);
            this.recyclerView.getLocalVisibleRect(constraintBounds);

            if (!jcVideoPlayerStandard.isShown()) {
                continue;
            }

            int height = mLayoutManager.getChildAt(i).getHeight();
            if (scrollBounds.bottom < 0 || scrollBounds.top > constraintBounds.bottom) {
                continue;
            }
            // Example: a 400 px row whose visible rect runs from 100 to 400 gives 300 / 400 =
            // 0.75, and strict greater-than keeps the earlier row when two tie.
            float ratio = (float) (scrollBounds.bottom - scrollBounds.top) / height;
            if (ratio > maxRatio) {
                maxRatio = ratio;
                maxJcVideoPlayerStandard = jcVideoPlayerStandard;
                maxIndex = i;
            }
            // A fully visible row cannot be beaten, so the scan stops there.
            if (ratio == 1) {
                break;
            }
        }
        // Only a chosen player in state 0 or 7 is started.
        if (null != maxJcVideoPlayerStandard && null != maxJcVideoPlayerStandard.videoInfo
                && (maxJcVideoPlayerStandard.currentState == 0
                || maxJcVideoPlayerStandard.currentState == 7)) {
            // Each row view's tag is its LinkViewHolder, which supplies the row's Link.
            Link link = ((LinkViewHolder) recyclerView.getChildAt(maxIndex).getTag()).getLink();
            if (maxJcVideoPlayerStandard.videoInfo.getShowType() == Link.TYPE_VIDEO) {
            } else {
                if (null != jcVideoPlayerStandardPlaying && null !=
                        jcVideoPlayerStandardPlaying.videoInfo) {
                    // objects[1] holds the player's Link, the layout releaseVideo also relies on.
                    Link playingLink = (Link) jcVideoPlayerStandardPlaying.objects[1];


                    // Reference comparison: a TYPE_VIDEO player already on this same Link object
                    // is left playing.
                    if (playingLink == link &&
                            jcVideoPlayerStandardPlaying.videoInfo.getShowType() == Link.TYPE_VIDEO) {
                        return;
                    }
                    // Before a TYPE_VIDEO player is released, state 6 is copied into its play
                    // record and any other state is stored as 5.
                    if (jcVideoPlayerStandardPlaying.videoInfo.getShowType() == Link.TYPE_VIDEO) {
                        if (jcVideoPlayerStandardPlaying.currentState ==
                                6) {
                            playingLink.getPlayRecord().setStatus(6);
                        } else {
                            playingLink.getPlayRecord().setStatus(5);
                        }
                        if (linkList.contains(playingLink)) {
                            int index = linkList.indexOf(playingLink);
                            linkList.add(index, playingLink);
                            linkList.remove(index);
                        }
                    }
                }
                JCVideoPlayer.releaseAllVideos();
                // Releasing first ensures that only the clicked player remains active.
                maxJcVideoPlayerStandard.startButton.performClick();
            }
        }
    }

    public void setImageLoader(final ContentListener imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * Cached links under newsTypeKey fill linkList so rows show at once; 500 ms later the refresh
     * indicator starts and the adapter is handed to videoManager again.
     */
    @Override
    protected void refreshData() {
        newsLoader.readCache(linkList, newsTypeKey);
        newsAdapter.notifyDataSetChanged();
        if (swipeRefreshLayout != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.startRefresh();
                    videoManager.setAdapter(newsAdapter);
                }
            }, 500);
        }
        super.refreshData();
    }

    /**
     * Hands the adapter back to videoManager, restores the adapter, and runs a pending auto-play
     * check 200 ms later, consuming the flag.
     */
    public void restoreAdapter() {
        videoManager.setAdapter(newsAdapter);
        newsAdapter.restore();

        if (autoPlayPending) {
            autoPlayPending = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playMostVisibleVideo(recyclerView);
                }
            }, 200);
        }
    }

    /**
     * Releases the current player if its state is non-zero, after saving a TYPE_VIDEO player's
     * state into its Link's play record as 6, or otherwise as 5.
     */
    public void releaseVideo() {
        JCVideoPlayer jcVideoPlayerStandard = JCVideoPlayerManager.getCurrentJcvd();
        if (null != jcVideoPlayerStandard && 0 != jcVideoPlayerStandard.currentState) {
            Link link = (Link) jcVideoPlayerStandard.objects[1];
            // objects[0] holds the player's VideoInfo and objects[1] its Link.
            VideoInfo state = (VideoInfo) jcVideoPlayerStandard.objects[0];
            if (state.getShowType() == Link.TYPE_VIDEO) {
                if (jcVideoPlayerStandard.currentState == 6) {
                    link.getPlayRecord().setStatus(6);
                } else {
                    link.getPlayRecord().setStatus(5);
                }
                if (linkList.contains(link)) {
                    int index = linkList.indexOf(link);
                    linkList.add(index, link);
                    linkList.remove(index);
                }
            }
            JCVideoPlayer.releaseAllVideos();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.top_news_frament, null);
        // The shared action manager gets the activity and is registered as the players' user
        // action handler before initData uses videoManager.
        videoManager = JCUserActionManager.getInstance();
        videoManager.init(getActivity());
        JCVideoPlayer.setJcUserAction(videoManager);

        return rootView;
    }

    /**
     * Handles load results by method code, and only code 1 changes anything beyond releasing
     * players.
     */
    private ApiCallback loadCallback = new ApiCallback() {
        @Override
        public <T> void onSuccess(int method, ApiResult<T> result) {
            if (JCVideoPlayerManager.getCurrentJcvd() != null) {
                JCVideoPlayerManager.getCurrentJcvd().a((String) null);
            }
            // Every player is released before the list is replaced, so none stays bound to data
            // that is about to change.
            JCVideoPlayer.releaseAllVideos();
            ArrayList<Link> results = (ArrayList<Link>) result.getData();
            switch (method) {
                case 1:
                    if (results != null) {
                        // Links that are equal to an old entry keep that entry's local state
                        // before the list contents are swapped, and null results keep the old list
                        // but still notify and stop the refresh.
                        for (Link ld : results) {
                            if (linkList.contains(ld)) {
                                ld.setLocalState(linkList.get(
                                        linkList.indexOf(ld)).getLocalState());
                            }
                        }
                        linkList.clear();
                        linkList.addAll(results);
                    }
                    videoManager.setAdapter(newsAdapter);
                    newsAdapter.notifyDataSetChanged();
                    swipeRefreshLayout.finishRefresh();
                    // Once the new rows are laid out, an auto-play check runs after 200 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            playMostVisibleVideo(recyclerView);
                        }
                    }, 200);
                    break;
                default:
                    break;
            }
        }

        @Override
        public <T> void onFailure(int method, ApiResult<T> result) {
            int errorCode = result.getCode();
            // The toast appears only when checkPermission returns false for the error code.
            if (!TopNewsFrament.this.checkPermission(errorCode)) {
                ToastUtils.show(getActivity(), R.string.toast_link_get_new_fail, result.getMessage());
            }
            switch (method) {
                case 1:
                    // The refresh indicator is stopped on failure too, so it does not spin
                    // forever.
                    swipeRefreshLayout.finishRefresh();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the ones initData reads when the fragment is recreated.
        outState.putString("type", newsType);
        outState.putInt("tabIndex", tabIndex);
    }

    @Override
    public void onStop() {
        // Writes the current links to the cache under newsTypeKey, passing 25, so the next
        // refreshData can show them before the network load.
        newsLoader.saveCache(linkList, newsTypeKey, 25);
        super.onStop();
    }


}
