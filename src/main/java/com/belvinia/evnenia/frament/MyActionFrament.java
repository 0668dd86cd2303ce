/*
 * Shows one of four per-user lists (published links, liked links, favorited links or the user's
 * comments) in a RecyclerView with pull-to-refresh, paged loading and a header line holding the
 * matching count. The owner must call setTabType, setUser and setSelfCenter before
 * onActivityCreated, because initView reads them when it picks the adapter and builds the
 * listeners. On first visibility the fragment fills the lists from the local cache (own profile
 * only) and starts the refresh 500 ms later. Requests share one callback, which routes results by
 * tag: 1 and 2 replace or extend links, 3 and 4 do the same for comments. onPause writes up to 25
 * items back under the same cache keys.
 */
package com.belvinia.evnenia.frament;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.adapter.LoadMoreAdapter;
import com.belvinia.evnenia.activity.adapter.PersonCommentAdapter;
import com.belvinia.evnenia.activity.adapter.PersonLinkAdapter;
import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.ApiRequest;
import com.belvinia.evnenia.api.ApiResult;
import com.belvinia.evnenia.api.FavoritesRequest;
import com.belvinia.evnenia.api.LinkPublisher;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.PersonComment;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.listener.ContentListener;
import com.belvinia.evnenia.view.decoration.RecyclerDivider;
import com.belvinia.evnenia.view.customfont.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MyActionFrament extends BaseFrament implements View.OnClickListener {
    /**
     * The four list kinds. The tab type chooses the adapter, the request methods, the user
     * counter, the title string and the cache key.
     */
    public enum TabType {
        PUBLISH("my_publish"), UP("my_up"), FAVORITES("my_favorites"), COMMENT("my_comment");

        String value;

        TabType(String value) {
            this.value = value;
        }
    }

    View rootView;
    private RecyclerView recyclerView;
    private LoadMoreAdapter adapter;
    private RecyclerView.OnScrollListener scrollListener;
    private CTSwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager layoutManager;

    /**
     * Filled and trimmed in place by the callbacks and refresh code, which then notify the
     * adapter. It is passed to the link adapter once, in initView.
     */
    private ArrayList<Link> links = new ArrayList<Link>();
    private ArrayList<PersonComment> comments = new ArrayList<PersonComment>();

    private TabType tabType;

    private User user;
    /**
     * When true, requests pass null instead of user.getJid(), the user and the lists are read from
     * and saved to dataRequest's store, and links no longer liked or favorited are dropped.
     */
    private boolean selfCenter;

    private ApiRequest dataRequest;
    private LinkPublisher linkPublisher;

    TextView titleView;
    private ContentListener imageLoader;

    public void setScrollListener(RecyclerView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Replaces the submitter on each link whose submitter equals the given user, so rows show the
     * newer user object. recyclerView is null before initView, which refreshAdapter tolerates.
     */
    public void updateLinksUser(User user) {
        if (links != null) {
            for (Link link : links) {
                User u = link.getSubmittedUser();
                if (u != null && u.equals(user)) {
                    link.setSubmittedUser(user);
                }
            }
            refreshAdapter(recyclerView);
        }
    }

    /**
     * Receives every dataRequest and linkPublisher result. The tag says which of the refresh or
     * load-more calls below produced it.
     */
    ApiCallback callback = new ApiCallback() {

        @Override
        public <T> void onSuccess(int tag, ApiResult<T> result) {
            final ArrayList<T> items;
            int itemCount = 0;
            // The server's total for this tab goes into the matching user counter on every
            // success, whatever the tag. It then feeds the header through updateTitle.
            int total = result.getInt("total");
            if (tabType == TabType.PUBLISH) {
                user.setSubmitted_count(total);
            } else if (tabType == TabType.UP) {
                user.setLiked_count(total);
            } else if (tabType == TabType.FAVORITES) {
                user.setSave_count(total);
            } else if (tabType == TabType.COMMENT) {
                user.setComments_count(total);
            }

            if (selfCenter) {
                dataRequest.saveUser(user);
            }
            updateTitle();

            // Tags match the calls in the refresh and load-more listeners: 1 is a link refresh, 2
            // a link page, 3 a comment refresh and 4 a comment page.
            switch (tag) {
                case 1:
                    items = result.getList();
                    //只保留点过赞的
                    if (tabType == TabType.UP && selfCenter) {
                        ArrayList<Link> removes = new ArrayList<>();
                        for (Link item : links) {
                            if (!item.isUp()) {
                                removes.add(item);
                            }
                        }
                        links.removeAll(removes);
                    }

                    if (items != null) {
                        itemCount = items.size();

                        if (itemCount > 0) {
                            // Before the cached favorites are discarded, each fresh item that
                            // equals a cached link takes over the cached link's favorites state.
                            if (tabType == TabType.FAVORITES) {
                                for (T item : items) {
                                    if (links.contains(item)) {
                                        ((Link) item).setFavoritesState(links.get(links.indexOf(item)).getFavoritesState());
                                    }
                                }
                            }
                            // A non-empty page replaces the whole list. An empty or null page
                            // leaves the cached links in place.
                            links.clear();
                            links.addAll(0, (ArrayList) items);
                        }
                    }

                    if (tabType == TabType.FAVORITES) {
                        sortFavorites();
                    }

                    // After clear and addAll the list is never longer than itemCount, so this
                    // branch runs only when the page was empty. Example: 5 cached links and 0
                    // returned gives 5 > 0, so the cached rows are redrawn after a delay.
                    if (links.size() > itemCount) {
                        int start = itemCount;
                        StringBuffer keptIds = new StringBuffer();

                        for (int i = start; i < links.size(); i++) {
                            keptIds.append(links.get(i).getId() + ",");
                        }

                        if (keptIds.length() > 0) {
                            keptIds.substring(0, keptIds.length() - 1);
                        }

                        // The spinner stops at once, and the adapter is notified 500 ms later
                        // through refreshAdapterLater.
                        swipeRefreshLayout.stopRefresh();
                        refreshAdapterLater(recyclerView);
                    } else {
                        swipeRefreshLayout.stopRefresh();
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case 2:
                    items = result.getList();

                    if (items != null) {
                        itemCount = items.size();

                        if (itemCount > 0) {
                            links.addAll((ArrayList) items);
                        }
                    }
                    refreshAdapter(recyclerView);
                    // A page of fewer than 25 links is treated as the last one. Example: 12 items
                    // calls setNoMoreData, and exactly 25 calls loadMoreComplete, which allows
                    // another load.
                    if (itemCount < 25) {
                        adapter.setNoMoreData();
                    } else {
                        adapter.loadMoreComplete();
                    }
                    break;

                // onRefresh cleared comments before issuing tag 3, so inserting at index 0 fills
                // the empty list.
                case 3:
                    items = result.getList();
                    if (items != null && items.size() > 0) {
                        comments.addAll(0, (ArrayList) items);
                    }
                    swipeRefreshLayout.stopRefresh();
                    refreshAdapter(recyclerView);
                    break;
                case 4:
                    items = result.getList();
                    if (items != null) {
                        itemCount = items.size();
                        if (itemCount > 0) {
                            comments.addAll((ArrayList) items);
                        }
                    }

                    refreshAdapter(recyclerView);
                    // Comment paging ends only on an empty page, unlike the 25-item threshold used
                    // for links, so the last comment page costs one extra request.
                    if (itemCount == 0)
                        adapter.setNoMoreData();
                    else
                        adapter.loadMoreComplete();
                    break;
                default:
                    break;
            }
        }

        @Override
        public <T> void onFailure(int tag, ApiResult<T> result) {
            // The spinner stops for every failed tag. The toast appears only when checkPermission
            // accepts the error code.
            swipeRefreshLayout.stopRefresh();
            int code = result.getCode();

            if (checkPermission(code)) {
                ToastUtils.show(MyActionFrament.this.getActivity(), R.string.toast_link_get_new_fail,result.getMessage());
            }
        }
    };

    /**
     * The no-argument Handler posts to the calling thread's Looper, so the notification runs on
     * that thread 500 ms later.
     */
    private void refreshAdapterLater(final RecyclerView recyclerView) {
        final Handler handler = new Handler();
        Runnable refresh = new Runnable() {
            @Override
            public void run() {
                refreshAdapter(recyclerView);
            }
        };
        handler.postDelayed(refresh, 500);
    }

    /**
     * Notifies whatever adapter the view currently holds, not the field. It does nothing if the
     * view or its adapter is null.
     */
    private void refreshAdapter(RecyclerView recyclerView) {
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initView() {
        swipeRefreshLayout = (CTSwipeRefreshLayout) rootView.findViewById(R.id.ct_swipe_refresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // A 2x4 pixel bitmap in row order: the top two rows are light grey and the bottom two are
        // white. It is stretched into a 1dp divider between rows.
        int[] colors = new int[]{0xffe3e3e3, 0xffe3e3e3, 0xffe3e3e3, 0xffe3e3e3, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff};
        Bitmap bitmap = Bitmap.createBitmap(colors, 2, 4, Bitmap.Config.RGB_565);
        recyclerView.addItemDecoration(new RecyclerDivider.Builder(getActivity()).setDrawable(new BitmapDrawable(getResources(), bitmap)).setHeight(UiUtils.dpToPx(getContext(), 1.0F)).build());

        // Header row for both adapter kinds. updateTitle runs here, so dataRequest must already
        // exist when selfCenter is true.
        titleView = new TextView(getActivity());
        updateTitle();
        titleView.setPadding(UiUtils.dpToPx(getActivity(), 20.0F), UiUtils.dpToPx(getActivity(), 5.0F), 0,
                UiUtils.dpToPx(getActivity(), 5.0F));

        titleView.setTextAppearance(getActivity(), R.style.font_userinfo_tab_subtitle);
        titleView.setTextColor(0xffd0d0d0);
        titleView.setGravity(Gravity.CENTER_VERTICAL);

        // Comments use PersonCommentAdapter over comments. The three link tabs use
        // PersonLinkAdapter over links.
        if (tabType == TabType.COMMENT) {
            adapter = new PersonCommentAdapter(getActivity(), recyclerView);
            ((PersonCommentAdapter) adapter).setComments(comments);
            recyclerView.setAdapter(adapter);
            ((PersonCommentAdapter) adapter).setHeaderView(titleView);
        } else {
            adapter = new PersonLinkAdapter(getActivity(), recyclerView);
            if (tabType == TabType.PUBLISH) {
                ((PersonLinkAdapter) adapter).setTabType(tabType);
                ((PersonLinkAdapter) adapter).setUser(user);
            } else if (tabType == TabType.FAVORITES) {
                // Final local copy of the adapter field, so the anonymous favorites callback below
                // can notify it.
                final PersonLinkAdapter adapter = (PersonLinkAdapter) this.adapter;
                adapter.setTabType(tabType);
                adapter.setUser(user);
                adapter.setOnFavoritesListener(new PersonLinkAdapter.OnFavoritesListener() {
                    @Override
                    public void onFavorites(final Link link, boolean favorites) {
                        // Each toggle makes its own request and callback: tag 8 adds a favorite
                        // and tag 9 removes one. The loading dialog shown before the call is
                        // dismissed on success and on failure for both tags.
                        final FavoritesRequest favoritesLinkRequest = new FavoritesRequest(getActivity());
                        final ApiCallback callback = new ApiCallback() {
                            @Override
                            public <T> void onSuccess(int tag, ApiResult<T> result) {
                                switch (tag) {
                                    case 8:
                                        ((BaseActivity) getActivity()).dismissLoadingDialog();
                                        user.setSave_count(user.getSave_count() + 1);
                                        ToastUtils.show(getActivity(), R.string.toast_favorites_add_favorites);
                                        break;
                                    case 9:
                                        ((BaseActivity) getActivity()).dismissLoadingDialog();
                                        // The counter is clamped at zero. Example: a count of 0
                                        // gives -1, so 0 is stored.
                                        int count = user.getSave_count() - 1;
                                        user.setSave_count(count <= 0 ? 0 : count);
                                        ToastUtils.show(getActivity(), R.string.toast_favorites_cancle_favorites);
                                        break;
                                }

                                // After either tag succeeds, the toggled link goes into the
                                // app-wide currentLink field. The user is then saved whether or
                                // not selfCenter is set, and the header and rows are redrawn.
                                EvneNiaApp.currentLink = link;
                                dataRequest.saveUser(user);
                                updateTitle();
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public <T> void onFailure(int tag, ApiResult<T> result) {
                                switch (tag) {
                                    case 8:
                                    case 9:
                                        ((BaseActivity) getActivity()).dismissLoadingDialog();
                                        // A failed toggle redraws the rows and shows the server
                                        // message if checkPermission accepts the code.
                                        adapter.notifyDataSetChanged();
                                        int errorCode = result.getCode();
                                        if (checkPermission(errorCode)) {
                                            ToastUtils.show(getActivity(), result.getMessage());
                                        }
                                        break;
                                }
                            }
                        };
                        favoritesLinkRequest.setCallback(callback);

                        ((BaseActivity)getActivity()).showLoadingDialog();

                        if (favorites) {
                            favoritesLinkRequest.addFavorites(8, link);
                        } else {
                            favoritesLinkRequest.removeFavorites(9, link);
                        }
                    }
                });
            } else if (tabType == TabType.UP) {
                ((PersonLinkAdapter) adapter).setTabType(tabType);
                ((PersonLinkAdapter) adapter).setUser(user);
            }

            ((PersonLinkAdapter) adapter).setLinks(links);
            ((PersonLinkAdapter) adapter).setOnImageLoadListener(new PersonLinkAdapter.OnImageLoadListener() {
                @Override
                public void onLoadImage(Link link, ImageView v) {
                    // An image is loaded only when the link has an image URL or an original image
                    // URL and an image loader has been set.
                    if ((StringUtils.isNotBlank(link.getImgUrl()) || StringUtils.isNotBlank(link.getOriginalImgUrl())) && imageLoader != null) {
                        // Uses the image URL when it is non-blank and falls back to the original
                        // image URL otherwise.
                        imageLoader.loadImage(v,StringUtils.isNotBlank(link.getImgUrl()) ? link.getImgUrl() : link.getOriginalImgUrl());
                    }
                }
            });
            recyclerView.setAdapter(adapter);
            ((PersonLinkAdapter) adapter).setHeaderView(titleView);
        }

        // The comment tab clears its list and requests tag 3. Publish and up clear their links,
        // but favorites keeps them so the tag-1 callback can carry favorite states over. Every
        // refresh passes a cursor of 0.0.
        swipeRefreshLayout.setOnRefreshListener(new CTSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (tabType == TabType.COMMENT) {
                    comments.clear();
                    refreshAdapter(recyclerView);
                    dataRequest.refreshComments(3, 0.0, selfCenter ? null : user.getJid());
                } else {
                    if (links != null && links.size() > 0) {
                        if (tabType == TabType.PUBLISH) {
                            links.clear();
                        } else if (tabType == TabType.UP) {
                            links.clear();
                        }
                        refreshAdapter(recyclerView);
                    }

                    if (tabType == TabType.PUBLISH) {
                        // Repeats the earlier clear, so publish links are emptied even when the
                        // list held nothing before.
                        links.clear();
                        dataRequest.refreshPublished(1, 0.0, selfCenter ? null : user.getJid());
                    } else if (tabType == TabType.FAVORITES) {
                        dataRequest.refreshFavorites(1, 0.0, selfCenter ? null : user.getJid());
                    } else if (tabType == TabType.UP) {
                        dataRequest.refreshUps(1, 0.0, selfCenter ? null : user.getJid());
                    }
                }
            }
        });

        // The cursor for the next page comes from the last item: created_time for comments,
        // getCreateTime for published links and getActionTime for liked or favorited links. An
        // empty list gives 0.
        adapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (tabType == TabType.COMMENT) {
                    double after = 0.0f;
                    if (comments != null && comments.size() > 0) {
                        after = comments.get(comments.size() - 1).getCreated_time();
                    }

                    dataRequest.loadMoreComments(4, after, selfCenter ? null : user.getJid());
                } else {

                    double after = 0;
                    if (links != null && links.size() > 0) {
                        if (tabType == TabType.PUBLISH) {
                            after = links.get(links.size() - 1).getCreateTime();
                        } else {
                            after = links.get(links.size() - 1).getActionTime();
                        }
                    }

                    if (tabType == TabType.PUBLISH) {
                        dataRequest.loadMorePublished(2, after, selfCenter ? null : user.getJid());
                    } else if (tabType == TabType.FAVORITES) {
                        dataRequest.loadMoreFavorites(2, after, selfCenter ? null : user.getJid());
                    } else if (tabType == TabType.UP) {
                        dataRequest.loadMoreUps(2, after, selfCenter ? null : user.getJid());
                    }
                }

            }
        });
    }

    /**
     * Only the own profile reads the cache, under the same keys onPause writes. Cached favorites
     * are pruned and sorted, and cached submitters are then swapped for the current user object.
     */
    private void loadCachedData() {
        if (selfCenter) {
            if (tabType == TabType.PUBLISH) {
                dataRequest.loadLinks(links, "person_center_publish");
            } else if (tabType == TabType.FAVORITES) {
                dataRequest.loadLinks(links, "person_center_favorites");
                sortFavorites();
            } else if (tabType == TabType.UP) {
                dataRequest.loadLinks(links, "person_center_up");
            } else if (tabType == TabType.COMMENT) {
                dataRequest.loadComments(comments);
            }
            updateLinksUser(user);
        }

        // startRefresh is posted 500 ms later, and it runs even when nothing was loaded from the
        // cache.
        Handler handler = new Handler();
        Runnable startRefresh = new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.startRefresh();
            }
        };
        handler.postDelayed(startRefresh, 500);
    }

    /**
     * Own profile only: drops links whose isFavorites is false, then orders the rest by action
     * time, newest first. Example: action times 3, 7, 5 become 7, 5, 3.
     */
    private void sortFavorites () {
        if(selfCenter){
            ArrayList<Link> delete = new ArrayList<Link>();
            for (Link item : links) {
                if (!item.isFavorites())
                    delete.add(item);
            }
            links.removeAll(delete);

            Collections.sort(links, new Comparator() {
                public int compare(Object o1, Object o2) {
                    Link s1 = (Link) o1;
                    Link s2 = (Link) o2;
                    if (s1.getActionTime() > s2.getActionTime()) { // 降序排列
                        return -1;
                    } else if (s1.getActionTime() < s2.getActionTime()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        }

    }

    public void setTabType(TabType type) {
        this.tabType = type;
    }

    public void setImageLoader(ContentListener listener) {
        imageLoader = listener;
    }

    /**
     * Has no effect before initView has found the swipe layout.
     */
    public void setRefreshEnabled(boolean refreshEnabled) {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setEnabled(refreshEnabled);
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setSelfCenter(boolean selfCenter) {
        this.selfCenter = selfCenter;
    }

    /**
     * With more than 11 rows the list jumps to position 10 first, so the smooth scroll to 0 covers
     * at most about ten rows. Example: at row 200 it jumps to 10, then glides to 0.
     */
    public void backToTop() {
        if (layoutManager != null && recyclerView != null) {
            RecyclerView.State state = new RecyclerView.State();
            if (adapter != null && adapter.getItemCount() > 11) {
                layoutManager.scrollToPosition(10);
            }
            layoutManager.smoothScrollToPosition(recyclerView, state, 0);
        }
    }

    /**
     * The cache load and the delayed refresh happen on first visibility rather than at creation.
     */
    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        loadCachedData();
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * For the own profile the user is reloaded from dataRequest's store, or created if null,
     * before the count is read. For another user a null user leaves the header unchanged.
     */
    public void updateTitle() {
        if (selfCenter) {
            if (user == null)
                user = new User();
            dataRequest.loadUser(user);
        } else if (user == null) {
            return;
        }

        int length = 0;
        // Default text, replaced below by the tab's own string and count.
        SpannableString title = new SpannableString(getString(R.string.frament_title_my_publish,
                user.getSubmitted_count()));
        if (tabType == TabType.PUBLISH) {
            length = (user.getSubmitted_count() + "").length();
            title = new SpannableString(getString(R.string.frament_title_my_publish,
                    user.getSubmitted_count()));
        } else if (tabType == TabType.FAVORITES) {
            length = (user.getSave_count() + "").length();
            title = new SpannableString(getString(R.string.frament_title_my_favorites,
                    user.getSave_count()));
        } else if (tabType == TabType.UP) {
            length = (user.getLiked_count() + "").length();
            title = new SpannableString(getString(R.string.frament_title_my_up,
                    user.getLiked_count()));
        } else if (tabType == TabType.COMMENT) {
            length = (user.getComments_count() + "").length();
            title = new SpannableString(getString(R.string.frament_title_my_comment,
                    user.getComments_count()));
        }

        // The style span covers as many leading characters as the count has digits. Example: a
        // count of 128 gives length 3, so characters 0 to 2 are styled.
        title.setSpan(new TextAppearanceSpan(EvneNiaApp.getAppContext(),
                R.style.font_userinfo_tab_subtitle), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(title);
    }

    /**
     * The request objects and their callback are set up before initView, because initView calls
     * updateTitle, which uses dataRequest.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        dataRequest = new ApiRequest(getActivity());
        linkPublisher = new LinkPublisher(getActivity());
        dataRequest.setCallback(callback);
        linkPublisher.setCallback(callback);
        initView();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the returned view is not attached here.
        rootView = inflater.inflate(R.layout.my_action_frament, null);
        return rootView;
    }

    /**
     * The own profile saves at most 25 items of the current list under the key that loadCachedData
     * reads.
     */
    @Override
    public void onPause() {
        if (selfCenter) {
            if (tabType == TabType.PUBLISH) {
                dataRequest.saveLinks(links, "person_center_publish", 25);
            } else if (tabType == TabType.FAVORITES) {
                dataRequest.saveLinks(links, "person_center_favorites", 25);
            } else if (tabType == TabType.UP) {
                dataRequest.saveLinks(links, "person_center_up", 25);
            } else if (tabType == TabType.COMMENT){
                dataRequest.saveComments(comments, 25);
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Redraws rows whenever the fragment resumes. refreshAdapter ignores a null view, which is
        // the case if this runs before initView.
        refreshAdapter(recyclerView);
        super.onResume();
    }
}
