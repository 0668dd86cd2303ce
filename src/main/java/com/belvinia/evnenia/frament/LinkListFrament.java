/*
 * Shows one subject's links in a pull-to-refresh RecyclerView and drives inline video playback for
 * them. A pull-to-refresh asks LinkPublisher for the newest page and merges it into the front of
 * the list registered under the subject id. Reaching the end asks for an older page keyed on the
 * last link's score, sort score or time, and appends it. Both paths hoist leading top or sticky
 * links and drop duplicates, and the NEW feed of a root subject is trimmed one page at a time.
 * Scroll, detach and data-change callbacks lead into autoPlayVisibleVideo, which starts the most
 * visible eligible video on Wi-Fi; setSubject must run before onInit, which needs the views from
 * onCreateView.
 */
package com.belvinia.evnenia.frament;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;
import app.analytics.EventLogger;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.adapter.LinkAdapter;
import com.belvinia.evnenia.activity.adapter.LoadMoreAdapter;
import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.ApiResult;
import com.belvinia.evnenia.api.LinkPublisher;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.TimeUtils;
import com.belvinia.evnenia.util.NetUtils;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.util.UserActionReporter;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.listener.ContentListener;
import com.belvinia.evnenia.view.decoration.RecyclerDivider;
import com.belvinia.evnenia.view.customfont.TextView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * One instance per subject tab; tabIndex ties it to the parent MainFrament's current index so that
 * only the visible tab auto-plays after scrolling.
 */
public class LinkListFrament extends BaseFrament {

    private ViewGroup rootView;
    private CTSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LinkAdapter adapter;
    private LinkPublisher linkLoader;
    private LinearLayout topToastLayout;
    private TextView topToastText;

    private UserActionReporter userActionReporter;

    private Subject subject;
    /**
     * Stays -1 until setSubject runs, and while it is -1 the delayed auto-play after a scroll
     * never fires.
     */
    private int tabIndex = -1;
    /**
     * One page of links, which is also the number of links trimmed from the NEW root feed and the
     * value passed to saveCache in onStop.
     */
    public final int pageSize = 25;
    /**
     * Trim threshold of three pages, 75 links; reaching it drops 25 links.
     */
    public final int maxLinkCount = 3 * pageSize;

    /**
     * Static, so one flag is shared by every instance: any full adapter change sets it, and
     * onScrolled or refreshIfNeeded clears it to force one auto-play check.
     */
    private static boolean pendingRefresh = false;
    private ContentListener imagePreviewer;

    private ArrayList<Link> links = new ArrayList();
    /**
     * Time of the last scroll-triggered auto-play check, used to limit such checks to one per 500
     * ms.
     */
    long lastScrollTime;
    int lastVisiblePosition = 0;
    int firstVisiblePosition = 0;
    /**
     * Number of children autoPlayVisibleVideo scans; it is 0 until the first onScrolled, so no
     * video auto-plays before that.
     */
    int visibleItemCount = 0;

    /**
     * Static map from subject id to a flag; this class only writes false into it, after a refresh
     * succeeds or fails with a type other than -100.
     */
    public static SparseArray<Boolean> refreshFlags = new SparseArray(5);
    /**
     * Links a refresh really added, after subtracting those already in the cache; this is the
     * count shown in the top toast.
     */
    int newLinkCount;
    /**
     * Cache size after the previous refresh; when it is non-zero on the NEW root feed, the next
     * refresh reverses the server page and may trim the cache.
     */
    int cachedLinkCount;

    LoadMoreAdapter.LoadMoreListener loadMoreListener = new LoadMoreAdapter.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            int parentIndex = subject.getParentId();
            // Trimming only applies to the NEW root feed: with 80 links the first 25 are removed,
            // leaving 55, before the next page is appended.
            if (subject.getType() == Subject.SubjectType.NEW && parentIndex == 0 && links.size() >= maxLinkCount) {
                //列表过长时移除最前面的一页
                for (int i = 0; i < pageSize; i++) {
                    links.remove(0);
                }
                layoutManager.e(links.size());
                adapter.n();
            }

            userActionReporter.update(adapter);

            JCVideoPlayer jcVideoPlayer = JCVideoPlayerManager.getCurrentJcvd();
            // Releases every video unless the current player is in state 1 or 2, so a player in
            // those states keeps going while more rows load.
            if (jcVideoPlayer == null || !(jcVideoPlayer.currentState == 2 || jcVideoPlayer.currentState == 1)) {
                JCVideoPlayer.releaseAllVideos();
            }
            EventLogger.logEvent("LoadMore", subject.getName());
            linkLoader.setCallback(new ApiCallback() {
                @Override
                public <T> void onSuccess(int type, ApiResult<T> result) {
                    if (JCVideoPlayerManager.getCurrentJcvd() != null) {
                        JCVideoPlayerManager.getCurrentJcvd().a((String) null);
                    }

                    // On root subjects, earlier sticky links are re-sorted and lose their flags
                    // before the new page is merged.
                    if (subject.getParentId() == 0) {
                        stickTopLinks(links);
                    }

                    int size = 0;
                    ArrayList<Link> freshLinks = (ArrayList<Link>) result.getData();

                    // size stays 0 for a null or empty page, which leads to showNoMore below.
                    if (freshLinks != null && (size = freshLinks.size()) > 0) {

                        if (subject.getParentId() == 0) {
                            //如果第一个请求还带固顶信息，过滤掉
                            ArrayList<Link> stickyLinks = new ArrayList<Link>();
                            // Only the unbroken run of top or sticky links at the head of the page
                            // is collected, because the first ordinary link stops the scan. Each
                            // collected link replaces an equal one already in the list and is put
                            // at the very front.
                            for (Link link : freshLinks) {
                                if (link.isTop() || link.isSticky()) {
                                    stickyLinks.add(link);

                                    if (links.contains(link)) {
                                        links.remove(link);
                                    }
                                } else {
                                    break;
                                }
                            }
                            freshLinks.removeAll(stickyLinks);
                            links.addAll(0, stickyLinks);

                        }

                        // Appends the rest in server order; a link already present, as judged by
                        // equals, is moved to the end instead of appearing twice.
                        for (Link link : freshLinks) {
                            if (links.contains(link)) {
                                links.remove(link);
                            }
                            links.add(link);
                        }

                        adapter.n();

                    }

                    // The threshold is 20, not pageSize: a page of 18 shows no-more, while a page
                    // of 20 or more keeps load-more enabled.
                    if (size < 20) {
                        adapter.showNoMore();
                    } else {
                        adapter.showLoadMore();
                    }
                }

                @Override
                public <T> void onFailure(int type, ApiResult<T> result) {
                    EventLogger.logEvent("LoadMoreFailed", subject.getName());
                    adapter.showLoadFailed();
                    int stateCode = result.getCode();
                    if (!handleError(stateCode)) {
                        ToastUtils.show(getActivity(), R.string.toast_link_get_old_fail, result.getMessage());
                    }
                }
            });
            // Cursor for the next page, read from the last link: score for a HOT child subject,
            // sort score for a HOT root subject, time otherwise, and 0 when the list is empty.
            double fromUnique = 0;
            if (links != null && links.size() > 0) {
                Link link = links.get(links.size() - 1);
                if (subject.getParentId() != 0 && subject.getType() == Subject.SubjectType.HOT) {
                    fromUnique = link.getScore();
                } else if (subject.getParentId() == 0 && subject.getType() == Subject.SubjectType.HOT) {
                    fromUnique = link.getSortScore();
                } else {
                    fromUnique = link.getTime();
                }
            }
            linkLoader.loadMore(subject.getParentId(), fromUnique, subject);
        }
    };

    /**
     * Slides the banner in, then posts the slide-out after 1100 ms on a Handler tied to the
     * calling thread's looper.
     */
    private void showTopToast(String pString) {
        topToastText.setText(pString);
        topToastLayout.setAnimation(createSlideInAnimation());
        topToastLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                topToastLayout.setAnimation(createSlideOutAnimation());
                topToastLayout.setVisibility(View.GONE);
            }
        }, 1100);
    }

    CTSwipeRefreshLayout.OnRefreshListener refreshListener = new CTSwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            adapter.setLoadMoreEnabled(false);
            userActionReporter.update(adapter);
            // The refresh time is set to 0 before the request and to the current time only on
            // success, so a failed refresh leaves it at 0.
            TimeUtils.setRefreshTime(getActivity(), subject.getTimeKey(), 0L);
            // Looks up the list that onInit registered under this subject id; the merge below
            // edits that list in place.
            final ArrayList<Link> cached = EvneNiaApp.linkCache.get(subject.getId());

            linkLoader.setCallback(new ApiCallback() {
                // Used only on the NEW root feed when older cached links remain below the new
                // ones. After 100 ms it stops the spinner, shows the found-new toast, and passes
                // position 0 and the new count to the adapter's a. When more than one link is new,
                // it calls the layout manager's b with that count and a 70 dp offset in pixels,
                // catching any exception and printing its stack trace.
                private void finishRefreshAndScroll(final int newLinkCount) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.stopRefresh();
                            if (subject.getType() == Subject.SubjectType.NEW && subject.getParentId() == 0) {
                                // The toast reads the field rather than the parameter; when called
                                // from onSuccess, both hold the same value.
                                showTopToast(String.format(getString(R.string.findNew), "" + LinkListFrament.this.newLinkCount));
                            }

                            int pPosition = 0;
                            adapter.a(pPosition, newLinkCount);
                            if (newLinkCount - 1 > 0) {
                                try {
                                    int extraDistance = UiUtils.dpToPxWithApp(70.0F);
                                    layoutManager.b(newLinkCount, extraDistance);
                                } catch (Exception pE) {
                                    pE.printStackTrace();
                                }
                            }
                        }
                    }, 100);
                }

                // Stops the spinner, shows the found-new toast only for the NEW root feed, then
                // calls the adapter's n.
                private void finishRefresh() {
                    swipeRefreshLayout.stopRefresh();
                    if (subject.getType() == Subject.SubjectType.NEW && subject.getParentId() == 0) {
                        showTopToast(String.format(getString(R.string.findNew), "" + newLinkCount));
                    }

                    adapter.n();
                }

                @Override
                public <T> void onSuccess(int type, ApiResult<T> result) {
                    EventLogger.logEvent("ManualRefresh", subject.getName());
                    // The current player's a is given null and all videos are released before the
                    // list is rewritten.
                    if (JCVideoPlayerManager.getCurrentJcvd() != null) {
                        JCVideoPlayerManager.getCurrentJcvd().a((String) null);
                    }
                    JCVideoPlayer.releaseAllVideos();
                    TimeUtils.setRefreshTime(getActivity(), subject.getTimeKey(), System.currentTimeMillis());
                    refreshFlags.put(subject.getId(), false);
                    ArrayList<Link> freshLinks = (ArrayList<Link>) result.getData();
                    int size = 0;

                    // Applies only from the second refresh of the NEW root feed on, because
                    // cachedLinkCount starts at 0. The server page is reversed, and a cache
                    // holding 75 or more links loses its last 25, so 90 becomes 65.
                    if (freshLinks != null && cachedLinkCount > 0 && subject.getType() == Subject.SubjectType.NEW && subject.getParentId() == 0) {
                        Collections.reverse(freshLinks);
                        if (cached.size() >= maxLinkCount) {
                            for (int i = 0; i < pageSize; i++) {
                                cached.remove(cached.size() - 1);
                            }
                        }
                    }

                    if (freshLinks != null && (size = freshLinks.size()) > 0) {
                        newLinkCount = size;
                        // The NEW root feed keeps its cache and prepends to it; every other feed
                        // starts from an empty list.
                        if (subject.getParentId() == 0) {
                            if (subject.getType() != Subject.SubjectType.NEW) {
                              cached.clear();
                            }
                        } else {
                            cached.clear();
                        }
                        if (subject.getParentId() == 0) {
                            // Old sticky flags are cleared first. Then each leading top or sticky
                            // link in the fresh page takes over the local state of its cached
                            // copy, and that copy is removed so that only the page's version
                            // remains.
                            stickTopLinks(cached);
                            //缓存中已经存在相同的topLink,就删掉它，不删的话，freshLinks0中的旧数据add(0,)到缓存中会出现两份帖子
                            for (Link link : freshLinks) {
                                if (link.isTop() || link.isSticky()) {
                                    int index = cached.indexOf(link);
                                    if (index >= 0) {
                                        Link cacheLink = cached.get(index);
                                        link.setLocalState(cacheLink.getLocalState());
                                        cached.remove(link);
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                        // Walks the page backwards and puts each link at the front, so the page
                        // ends up on top in its own order. Example: page [A,B,C] and cache [B,X]
                        // give [C,B,X], then B is found, inherits its local state, is moved, and
                        // the count drops from 3 to 2, giving [B,C,X], then [A,B,C,X].
                        for (int index = size; index > 0; index--) {
                            Link freshLink = freshLinks.get(index - 1);
                            int cachedIndex = cached.indexOf(freshLink);
                            if (cachedIndex >= 0) {
                                Link cachedLink = cached.get(cachedIndex);
                                freshLink.setLocalState(cachedLink.getLocalState());
                                cached.remove(freshLink);
                                newLinkCount--;
                            }
                            cached.add(0, freshLink);
                        }
                    } else {
                        if (subject.getParentId() == 0) {
                            stickTopLinks(cached);
                        }
                    }

                    // A cache larger than size means older links remain below the new ones.
                    cachedLinkCount = cached.size();
                    if (cachedLinkCount > size) {
                        StringBuffer linkIds = new StringBuffer();
                        for (int index = size; index < cachedLinkCount; index++) {
                            linkIds.append(cached.get(index).getId() + ",");
                        }
                        if (linkIds.length() > 0) {
                            linkIds.substring(0, linkIds.length() - 1);
                        }

                        // cachedLinkCount is non-zero here because it exceeds size, so only the
                        // subject check decides between scrolling and a plain finish.
                        if (cachedLinkCount != 0 && subject.getType() == Subject.SubjectType.NEW && subject.getParentId() == 0) {
                            finishRefreshAndScroll(newLinkCount);
                        } else {
                            finishRefresh();
                            // Auto-play runs from a later message, 200 ms after the adapter call
                            // above has returned.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    autoPlayVisibleVideo(recyclerView);
                                }
                            }, 200);
                        }
                    } else {
                        finishRefresh();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                autoPlayVisibleVideo(recyclerView);
                            }
                        }, 200);
                    }
                }

                @Override
                public <T> void onFailure(int type, ApiResult<T> result) {
                    // A failure of type -100 ends like a completed refresh with nothing new: the
                    // spinner stops and the found-new toast still shows, but the flag update and
                    // the failure toast are skipped.
                    if (type == -100) {
                        finishRefresh();
                    } else {
                        swipeRefreshLayout.stopRefresh();
                        EventLogger.logEvent("RefreshFailed", subject.getName());
                        refreshFlags.put(subject.getId(), false);
                        int stateCode = result.getCode();
                        if (!handleError(stateCode)) {
                            ToastUtils.show(getActivity(), R.string.toast_link_get_new_fail, result.getMessage());
                        }
                    }
                }
            });
            // A refresh starts from cursor 0, unlike loadMore, which passes the last link's value.
            linkLoader.refresh(subject.getParentId(), 0, subject);
        }
    };

    /**
     * Acts only when the first link is top or sticky. It collects the leading run of such links,
     * sorts the whole list by sort score, drops any top or sticky links that end up at the tail,
     * and then clears both flags on every collected link, including any that were dropped.
     */
    private void stickTopLinks(ArrayList<Link> links) {
        if (links.size() > 0) {
            if (links.get(0).isTop() || links.get(0).isSticky()) {
                ArrayList<Link> stickyLinks = new ArrayList<Link>();
                for (Link link : links) {
                    if (link.isTop() || link.isSticky()) {
                        stickyLinks.add(link);
                    } else {
                        break;
                    }
                }
                sortLinks(links);
                removeTrailingStickyLinks(links);
                for (Link link : stickyLinks) {
                    link.setTop(false);
                    link.setSticky(false);
                }
            }
        }
    }

    //递归移除末尾的置顶帖
    private void removeTrailingStickyLinks(ArrayList<Link> links) {
        // An empty list ends the recursion, so a list made only of sticky links ends up empty.
        int length = links.size();
        if (length > 0) {
            Link lastLink = links.get(length - 1);
            if (lastLink.isTop() || lastLink.isSticky()) {
                links.remove(lastLink);
                removeTrailingStickyLinks(links);
            }
        }
    }

    private void sortLinks(ArrayList<Link> links) {
        // Descending by sort score; equal scores keep their relative order because
        // Collections.sort is stable.
        Collections.sort(links, new Comparator<Link>() {
            public int compare(Link link1, Link link2) {
                if (link1.getSortScore() > link2.getSortScore()) return -1;
                else if (link1.getSortScore() < link2.getSortScore()) return 1;
                else return 0;
            }
        });
    }

    private void saveLinks() {
        // Passes the whole list to saveCache with no row argument, unlike onStop, which passes
        // pageSize.
        linkLoader.saveCache(links, subject.getTimeKey());
        adapter.n();
        userActionReporter.update(adapter);
    }

    private void startRefreshDelayed() {
        // Starts the refresh spinner programmatically after a 500 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.startRefresh();
            }
        }, 500);
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        // Relies on onCreateView having assigned the views, and on subject coming from setSubject
        // or the saved state; the saved subject is used only when none was set.
        super.onInit(savedInstanceState);
        if (savedInstanceState != null) {
            if (subject == null) {
                subject = savedInstanceState.getParcelable("subject");
            }
        }
        linkLoader = new LinkPublisher(getActivity());

        swipeRefreshLayout.setTimeKey(subject.getTimeKey());
        // Registers this instance's links list as the subject's cache entry, which refreshListener
        // later reads back and edits.
        EvneNiaApp.linkCache.append(subject.getId(), links);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // A 2x4 RGB_565 bitmap built from this pixel array is the drawable of a 1 dp divider
        // between rows.
        Bitmap bitmap = Bitmap.createBitmap(new int[]{0xffe3e3e3, 0xffe3e3e3, 0xffe3e3e3, 0xffe3e3e3, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff}, 2, 4, Bitmap.Config.RGB_565);
        RecyclerDivider recyclerDivider = new RecyclerDivider
                .Builder(getActivity())
                .drawable(new BitmapDrawable(getResources(), bitmap))
                .size(UiUtils.dpToPx(getContext(), 1))
                .build();
        recyclerView.addItemDecoration(recyclerDivider);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View v) {
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    if (v.getTag() instanceof LinkAdapter.ViewHolder) {
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View v) {
                // Only detaches that happen while the list is scrolling are handled here.
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    if (v.getTag() instanceof LinkAdapter.ViewHolder) {
                        JCVideoPlayer jcVideoPlayer = JCVideoPlayerManager.getCurrentJcvd();
                        // The detached row's adapter position is used as an index into links, so
                        // adapter rows must line up with the list.
                        if (-1 != recyclerView.getChildAdapterPosition(v) && jcVideoPlayer != null && jcVideoPlayer.videoInfo.getId() == links.get(recyclerView.getChildAdapterPosition(v)).getId()) {
                            if (jcVideoPlayer.videoInfo.getShowType() == Link.VIDEO_TYPE_RESUMABLE) {
                                Link link = ((LinkAdapter.ViewHolder) v.getTag()).getLink();
                                // For a resumable video, passes 6 to the link's video state when
                                // the player is in state 6, or 5 for any other non-zero state;
                                // state 0 records nothing.
                                if (jcVideoPlayer.currentState == 6) {
                                    link.getVideoState().a(6);
                                } else if (jcVideoPlayer.currentState != 0) {
                                    link.getVideoState().a(5);
                                }
                            }

                            JCVideoPlayer.releaseAllVideos();
                        }

                        return;
                    }
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                JCVideoPlayer jcVideoPlayer = JCVideoPlayerManager.getCurrentJcvd();
                switch (newState) {
                    // This AbsListView constant and RecyclerView.SCROLL_STATE_IDLE are both 0.
                    case android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // With no player, or a player in state 0, the method returns early, so
                        // super is not called in that case.
                        if (JCVideoPlayerManager.getCurrentJcvd() == null || jcVideoPlayer.currentState == 0) {
                            adapter.setScrolling(false);
                            return;
                        }

                        adapter.setScrolling(true);
                        autoPlayVisibleVideo(recyclerView);
                        break;
                    default:
                        adapter.setScrolling(true);
                        break;
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Tabs that are not resumed skip both the parent callback and auto-play.
                if (!isResumed()) return;
                ((MainFrament) getParentFragment()).onListScrolled(layoutManager);
                lastVisiblePosition = layoutManager.p();
                firstVisiblePosition = layoutManager.n();
                // visibleItemCount is the span between the two positions read from the layout
                // manager, plus one.
                visibleItemCount = lastVisiblePosition - firstVisiblePosition + 1;

                long now = System.currentTimeMillis();
                // A scroll 300 ms after the last check does nothing unless an adapter change set
                // pendingRefresh, while a scroll 600 ms after it schedules a check.
                if (pendingRefresh || now - lastScrollTime > 500) {
                    lastScrollTime = now;
                    pendingRefresh = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checks again after the delay that this fragment's tab is still the
                            // parent's current one.
                            if (tabIndex != -1 && tabIndex == ((MainFrament) getParentFragment()).getCurrentIndex())
                                autoPlayVisibleVideo(recyclerView);
                        }
                    }, 200);
                }
            }
        });
        adapter = new LinkAdapter(getActivity(), recyclerView);
        adapter.setSubject(subject);
        adapter.setLinks(links);
        adapter.setOnImageClickListener(new LinkAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(Link link, ImageView imageView) {
                // Prefers the image URL and falls back to the cover URL; nothing happens when both
                // are empty or no previewer is set.
                if (StringUtils.isNotEmpty(link.getImgUrl()) || StringUtils.isNotEmpty(link.getCoverUrl())) {
                    if (imagePreviewer != null) {
                        imagePreviewer.showImage(imageView, TextUtils.isEmpty(link.getImgUrl()) ? link.getCoverUrl() : link.getImgUrl());
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(refreshListener);

        adapter.setLoadMoreListener(loadMoreListener);
        // Only full onChanged notifications set pendingRefresh; item-range notifications do not,
        // because only onChanged is overridden.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                pendingRefresh = true;
            }
        });
    }

    /**
     * Scans the visible rows, picks the video whose row shows the largest fraction, and starts it
     * by clicking its start button. A resumable video that is already active keeps priority and is
     * never restarted here.
     */
    synchronized void autoPlayVisibleVideo(RecyclerView recyclerView) {
        // Nothing auto-plays off Wi-Fi.
        if (!NetUtils.isWifi(getContext())) return;

        JCVideoPlayerStandard activeVideo = null;
        float mainRectRatio = 0;
        int playableIndex = -1;
        JCVideoPlayer jcVideoPlayer = JCVideoPlayerManager.getCurrentJcvd();
        cn.jzvd.VideoInfo oldVideoState = null;
        if (jcVideoPlayer != null && jcVideoPlayer.videoInfo != null) {
            // A resumable video whose player is in screen mode 2 blocks any change.
            if (jcVideoPlayer.videoInfo.getShowType() == Link.VIDEO_TYPE_RESUMABLE && jcVideoPlayer.currentScreen == 2) {
                return;
            }
            // A resumable video in state 1, 2 or 5 is remembered so that it keeps priority in the
            // scan below.
            if (jcVideoPlayer.videoInfo.getShowType() == Link.VIDEO_TYPE_RESUMABLE && (jcVideoPlayer.currentState == 2 || jcVideoPlayer.currentState == 1 || jcVideoPlayer.currentState == 5)) {
                oldVideoState = jcVideoPlayer.videoInfo;
            }
        }

        // Indexes RecyclerView children, which are attached views in layout order, not adapter
        // positions.
        for (int i = 0; i < visibleItemCount; ++i) {
            if (recyclerView == null || recyclerView.getChildAt(i) == null) continue;

            View frame = recyclerView.getChildAt(i).findViewById(R.id.videoplayer);
            if (frame == null) continue;

            JCVideoPlayerStandard videoPlayer = (JCVideoPlayerStandard) recyclerView.getChildAt(i).findViewById(R.id.videoplayer);
            if (videoPlayer.objects == null ||
                    videoPlayer.objects.length == 0 ||
                    videoPlayer.videoInfo == null ||
                    (videoPlayer.videoInfo.getShowType() == Link.VIDEO_TYPE_DISABLED) ||
                    (videoPlayer.videoInfo.getShowType() == Link.VIDEO_TYPE_MANUAL) ||
                    (videoPlayer.videoInfo.getShowType() == Link.VIDEO_TYPE_NETWORK_CHECK && !NetUtils.isWifi(getActivity())))
                continue;

            // A resumable video is a candidate only if it is the remembered one and its info
            // reports status 2.
            if (videoPlayer.videoInfo.getShowType() == Link.VIDEO_TYPE_RESUMABLE) {
                if (null == oldVideoState || videoPlayer.videoInfo.getId() != oldVideoState.getId()) continue;
                if (videoPlayer.videoInfo.getCurrentStatue() != 2) continue;
            }

            Rect scrollerRect = new Rect();
            layoutManager.i(i).getLocalVisibleRect(scrollerRect);

            Rect mRootRect = new Rect();
            this.recyclerView.getLocalVisibleRect(mRootRect);

            if (!videoPlayer.isShown()) {
                continue;
            }

            int listItemViewHeight = layoutManager.i(i).getHeight();

            if (scrollerRect.bottom < 0) {
                continue;
            }

            if (scrollerRect.top > mRootRect.bottom) {
                continue;
            }

            // Visible fraction of the row: a 400 px row with 300 px on screen gives 0.75. The
            // highest fraction wins, a tie keeps the earlier row, and a fully visible row ends the
            // scan.
            float curRatio = ((float) (scrollerRect.bottom - scrollerRect.top)) / listItemViewHeight;
            if (curRatio > mainRectRatio) {
                activeVideo = videoPlayer;
                mainRectRatio = curRatio;
                playableIndex = i;

            }
            if (curRatio == 1) break;
        }

        // If the winner is the remembered resumable video, playback is left as it is.
        if (oldVideoState != null && activeVideo != null && activeVideo.videoInfo.getId() == oldVideoState.getId()) {
            return;
        }

        // Only a winner in state 0 or 7 is started, and only if it is not resumable.
        if (activeVideo != null && activeVideo.videoInfo != null && (activeVideo.currentState == 0 || activeVideo.currentState == 7)) {
            final Link newLink = ((LinkAdapter.ViewHolder) recyclerView.getChildAt(playableIndex).getTag()).getLink();
            if (activeVideo.videoInfo.getShowType() != Link.VIDEO_TYPE_RESUMABLE) {
                if (jcVideoPlayer != null && jcVideoPlayer.videoInfo != null) {
                    // objects[1] of the current player is read as its Link and compared by
                    // identity with the winner's link.
                    Link oldLink = (Link) jcVideoPlayer.objects[1];
                    if (oldLink == newLink && jcVideoPlayer.videoInfo.getShowType() == Link.VIDEO_TYPE_RESUMABLE) {
                        return;
                    }
                    // Before switching away from a resumable video, passes 6 or 5 to its link's
                    // video state, depending on whether the player is in state 6.
                    if (jcVideoPlayer.videoInfo.getShowType() == Link.VIDEO_TYPE_RESUMABLE) {
                        if (jcVideoPlayer.currentState == 6) {
                            oldLink.getVideoState().a(6);
                        } else {
                            oldLink.getVideoState().a(5);
                        }
                        if (links.contains(oldLink)) {
                            int index = links.indexOf(oldLink);
                            links.add(index, oldLink);
                            links.remove(index);
                        }
                    }
                }
                JCVideoPlayer.releaseAllVideos();
                // Releases every player first, then simulates a tap on the winner's start button.
                activeVideo.startButton.performClick();
            }
        }
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
        // tabIndex is the subject type's index minus one, so index 1 gives tab 0; this must run
        // before onInit.
        tabIndex = subject.getType().getIndex() - 1;
    }

    public void setImagePreviewer(ContentListener previewer) {
        imagePreviewer = previewer;
    }

    public void backToTop() {
        // Does nothing before onInit. With more than 10 items reported by the adapter's d, it
        // first calls the layout manager's e with 9, then smooth-scrolls to position 0.
        if (layoutManager == null || recyclerView == null) return;
        RecyclerView.State recyclerViewPredictiveScroller = new RecyclerView.State();
        if (adapter != null && adapter.d() > 10) {
            layoutManager.e(9);
        }
        layoutManager.smoothScrollToPosition(recyclerView, recyclerViewPredictiveScroller, 0);
    }

    @Override
    protected void onRelease() {
        // Saves the list before the base class releases its own state.
        saveLinks();
        super.onRelease();
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void refreshIfNeeded() {
        // Clears the shared pendingRefresh flag, so only the first instance to get here reacts to
        // it; auto-play follows 200 ms later.
        userActionReporter.update(adapter);
        adapter.n();
        if (pendingRefresh) {
            pendingRefresh = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    autoPlayVisibleVideo(recyclerView);
                }
            }, 200);
        }
    }


    public void releaseVideo() {
        JCVideoPlayer.releaseAllVideos();
    }

    public void showRefreshIfEmpty() {
        // Only an empty list triggers the delayed refresh.
        if (links.size() == 0) {
            startRefreshDelayed();
        }
    }

    public TranslateAnimation createSlideInAnimation() {
        // Type 1 is Animation.RELATIVE_TO_SELF, so the view moves from one of its own heights
        // above its place down into it over 200 ms.
        TranslateAnimation inFromTop = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, -1.0f, 1, 0.0f);
        inFromTop.setDuration(200);
        return inFromTop;
    }

    public TranslateAnimation createSlideOutAnimation() {
        // Mirror of the slide-in: the view moves from its place up by one of its own heights.
        TranslateAnimation outToTop = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f, 1, -1.0f);
        outToTop.setDuration(200);
        return outToTop;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root.
        rootView = (ViewGroup) inflater.inflate(R.layout.main_tabcontent_item, null);
        swipeRefreshLayout = (CTSwipeRefreshLayout) rootView.findViewById(R.id.ct_swipe_refresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        topToastLayout = (LinearLayout) rootView.findViewById(R.id.topToast);
        topToastText = (TextView) rootView.findViewById(R.id.toastText);
        // The reporter is a shared instance that is initialised again on each view creation and
        // installed as the player's user-action hook.
        userActionReporter = UserActionReporter.getInstance();
        userActionReporter.init(getActivity());
        JCVideoPlayer.setJcUserAction(userActionReporter);
        return rootView;
    }


    @Override
    public void onStop() {
        // Passes pageSize to saveCache when stopping, which saveLinks does not.
        linkLoader.saveCache(links, subject.getTimeKey(), pageSize);
        super.onStop();
    }
}
