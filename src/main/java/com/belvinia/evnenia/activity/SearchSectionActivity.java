/*
 * Runs a search screen for links, either across all sections or, when a Topic arrives in the
 * "topic" extra, within that one section. onCreate reads the topic, and ensureSearchBean lazily
 * builds a SearchManager whose search type and section id depend on it. bindViews, initSearchViews
 * and, only without a topic, initTopicHeader then wire the views and adapters. performSearch and
 * onResume call the manager, which reports back through searchCallback; refreshResults2 then fills
 * the topic header and the link list. Link actions go to linkApi tagged with the type constants,
 * and apiCallback matches those codes to refresh the list or undo a failed up.
 */
package com.belvinia.evnenia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.SearchSectionAdapter;
import com.belvinia.evnenia.activity.search.BaseResultAdapter;
import com.belvinia.evnenia.activity.search.SearchManager;
import com.belvinia.evnenia.activity.search.UserAndLinkAdapter;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.LinkApi;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.PersonComment;
import com.belvinia.evnenia.entity.SearchBean;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.TypeUtil;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.customfont.CTTextView;

import app.search.history.SearchManagerListener;

import app.analytics.EventLogger;

import listener.LinkActionListener;

public class SearchSectionActivity extends BaseSearchActivity {

    /**
     * Created in initSearchViews, so initTopicHeader, which attaches its header to it, must run
     * after that method.
     */
    private BaseResultAdapter resultAdapter;
    LinearLayout topLayout;
    RecyclerView linkRecycler;
    LinearLayout emptyLayout2;
    private LinearLayout headerView2;

    private RecyclerView topicRecycler;
    private SearchSectionAdapter topicAdapter;

    private CTTextView noTopicText;
    private CTTextView moreTopicsText;
    private LinkApi linkApi;
    /**
     * Operation codes passed to linkApi and matched in apiCallback; typeUp and typeRefresh share
     * the value 1, so a successful up toggle falls into the typeRefresh case.
     */
    private final int typeUp = 1;
    private final int typeSave = 3;
    private final int typeShare = 4;
    private final int typeRefresh = 1;

    // 搜索板块
    private Topic topic;

    /**
     * Registered on the SearchManager when ensureSearchBean first creates it.
     */
    SearchManagerListener searchCallback = new SearchManagerListener() {
        @Override
        public void onError(int code, String msg) {
            SearchSectionActivity.this.dismissLoadingDialog();
            ToastUtils.showToastText(SearchSectionActivity.this, msg);
        }

        @Override
        public void onManagerReady(SearchManager searchManager) {
            searchView.hideResults();
            // Adopts the manager handed back; when it is null the result views are left as they
            // are, but the loading dialog is still dismissed.
            SearchSectionActivity.this.searchManager = searchManager;
            if (searchManager != null) {
                refreshResults2();
            }
            SearchSectionActivity.this.dismissLoadingDialog();
        }
    };

    /**
     * Only called when there is no topic, so noTopicText, topicRecycler and moreTopicsText stay
     * null in topic mode. Needs name and resultAdapter, both set in initSearchViews.
     */
    private void initTopicHeader() {
        headerView2 = (LinearLayout) getLayoutInflater().inflate(
                R.layout.layout_search_with_topic_header, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView2.setLayoutParams(lp);
        headerView2.setPadding(0, 0, 0, UiUtils.dpToPxWithApp(10.0F));
        noTopicText = headerView2.findViewById(R.id.no_section_tv);
        topicRecycler = headerView2.findViewById(R.id.sections_recycler);
        moreTopicsText = headerView2.findViewById(R.id.more_sections_button);
        resultAdapter.setHeaderView(headerView2);
        moreTopicsText.setOnClickListener(view -> openSectionDetail());
        topicAdapter = new SearchSectionAdapter(this, name);
        topicAdapter.setOnTopicClickListener(topic -> {
            // A topic with an empty id opens the section detail screen with the current search
            // words instead of a section page; when checkLoginAndProfile returns true the click
            // does nothing more.
            if (TextUtils.isEmpty(topic.getId())) {
                if (UserApi.checkLoginAndProfile(this, false)) {
                    return;
                }
                ((EvneNiaApp) EvneNiaApp.appContext).setCurrentTopic(null);
                SectionDetailActivity.start(
                        SearchSectionActivity.this, 1,
                        searchManager != null && searchManager.getSearchBean() != null
                                ? searchManager.getSearchBean().getWords()
                                : "");
                return;
            }
            SectionActivity.start(this, topic, "搜索话题结果");
        });
        topicRecycler.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        topicRecycler.setAdapter(topicAdapter);
    }

    /**
     * Called from onManagerReady after each search or next-page result.
     */
    private void refreshResults2() {
        searchContainer.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        // The topic header views exist only without a topic, so this guard keeps their null fields
        // from being touched in topic mode.
        if (topic == null) {
            // An empty or null topic list shows the no-topic text and the more button instead of
            // the horizontal list.
            if (searchManager.getSearchResult().getTopicList() != null
                    && searchManager.getSearchResult().getTopicList().size() != 0) {
                noTopicText.setVisibility(View.GONE);
                moreTopicsText.setVisibility(View.GONE);
                topicRecycler.setVisibility(View.VISIBLE);
                topicAdapter.setTopics(
                        searchManager.getSearchBean().getWords(),
                        searchManager.getSearchResult().getTopicList());
                topicAdapter.notifyDataSetChanged();
            } else {
                noTopicText.setVisibility(View.VISIBLE);
                moreTopicsText.setVisibility(View.VISIBLE);
                topicRecycler.setVisibility(View.GONE);
            }
        }

        // A null links list keeps whatever results the adapter already holds.
        if (searchManager.getSearchResult().getLinksList() != null) {
            resultAdapter.setResults(searchManager.getSearchResult().getLinksList());
            resultAdapter.notifyDataSetChanged();
        }

        // 加载更多时只结束加载状态，不切换列表和空视图
        if (resultAdapter.isLoading()) {
            resultAdapter.resetState();
        } else {
            // Only topic mode swaps in the empty view; without a topic the list stays visible
            // because its header carries the topic results.
            if (topic != null && searchManager.getSearchResult().getLinksList() == null) {
                linkRecycler.setVisibility(View.GONE);
                emptyLayout2.setVisibility(View.VISIBLE);
            } else {
                linkRecycler.setVisibility(View.VISIBLE);
                emptyLayout2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * In topic mode only the search container is hidden and contentLayout is left unchanged;
     * without a topic the history container shows and the results are hidden until a search
     * returns.
     */
    private void updateViewVisibility() {
        if (topic != null) {
            searchContainer.setVisibility(View.GONE);

        } else {
            searchContainer.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The topic travels as a Serializable extra under "topic"; passing null opens the general
     * search.
     */
    public static void start(Context context, Topic topic) {
        Intent intent = new Intent();
        intent.putExtra("topic", topic);
        intent.setClass(context, SearchSectionActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void refreshResults() {
        // Search history is reloaded only in the general search; the history views are refreshed
        // in both modes.
        if (topic == null) {
            searchHistory.clear();
            searchHistory.addAll(historyStore.getHistory());
        }
        refreshHistoryViews();
    }

    @Override
    public void finish() {
        hideSoftKeyboard();
        super.finish();
    }

    @Override
    public void initSearchViews() {
        super.initSearchViews();
        // name labels the page for both adapters, so it must be set before UserAndLinkAdapter
        // below and the SearchSectionAdapter built in initTopicHeader.
        if (topic == null) {
            name = "搜索";
        } else {
            name = "话题新闻列表";
        }

        linkApi = new LinkApi(this);
        // Results of save, related and up requests come back to apiCallback with the code they
        // were sent with.
        linkApi.setListener(apiCallback);

        EventLogger.onEvent("16");
        historyStore.setSearchType(TypeUtil.SearchHistoryType.SECTION);
        searchView.setType("7");
        searchView.hideResults();
        searchView.setSearchViewListener(searchListener);
        searchView.searchInput.requestFocus();

        // An image colour of 0 is treated as none, so the default background stays.
        if (topic != null && topic.getImgColor() != 0) {
            searchView.setBgColor(topic.getImgColor());
            topLayout.setBackgroundColor(topic.getImgColor());
        }

        UserAndLinkAdapter adapter = new UserAndLinkAdapter(this, linkRecycler, linkCallback, name);
        resultAdapter = adapter;
        if (topic == null) {
            adapter.setPageType(TypeUtil.PageType.TOPIC_SEARCH);
        } else {
            adapter.setPageType(TypeUtil.PageType.TOPIC_LINK_SEARCH);
        }
        linkRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        linkRecycler.setAdapter(resultAdapter);
        // A load-more request asks for the next page; the answer arrives through searchCallback,
        // where refreshResults2 sees isLoading and only resets the adapter state.
        resultAdapter.setLoadMoreListener(
                () -> SearchSectionActivity.this.searchManager.nextPage());
    }

    @Override
    public void performSearch(String key) {
        // ensureSearchBean also creates searchManager if needed, so the call below never hits a
        // null field.
        ensureSearchBean().setWords(key);
        searchManager.search();
    }

    LinkActionListener linkCallback = new LinkActionListener() {
        @Override
        public void onSave(Link link) {
            linkApi.toggleSaveLink(typeSave, link, !link.isHas_saved());
        }

        @Override
        public void onCommentClick(PersonComment personComment) {
        }

        @Override
        public void onLoadRelated(Link link) {
            linkApi.loadRelatedLinks(typeShare, link);
        }

        @Override
        public void onUp(Link link) {
            // The count and flag change locally before the request; a link with 5 ups not yet
            // upped becomes 6 and upped, and apiCallback reverses it if the request fails.
            if (link.isHas_uped()) {
                link.setHas_uped(false);
                link.setUps(link.getUps() - 1);
            } else {
                link.setHas_uped(true);
                link.setUps(link.getUps() + 1);
            }
            linkApi.toggleLinkUp(typeUp, link);
        }

        @Override
        public void onFavorite(PersonComment personComment) {
        }

        @Override
        public void onVote(PersonComment personComment, int position) {
        }
    };

    ResultCallback apiCallback = new ResultCallback() {
        @Override
        public void onReturnSucceedResult(int operationCode, ApiResponse apiResult) {
            // A success only redraws the list, since onUp already updated the link.
            switch (operationCode) {
                case typeRefresh:
                case typeSave:
                case typeShare:
                    resultAdapter.notifyDataSetChanged();
                    break;
            }
        }

        @Override
        public void onReturnFailResult(int operationCode, ApiResponse apiResult) {
            // A rejected up toggle is undone on the link the api hands back.
            Link link = (Link) apiResult.getSerializable("link");
            if (operationCode == typeUp && link != null) {
                // The count moves against the current flag before the flag flips; a link upped
                // with 6 ups goes back to 5 and not upped.
                link.setUps(link.getUps() + (link.isHas_uped() ? -1 : 1));
                link.setHas_uped(!link.isHas_uped());
                resultAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_with_topic);
        // Read before ensureSearchBean and initSearchViews, which both branch on topic.
        topic = (Topic) getIntent().getSerializableExtra("topic");
        historyType = TypeUtil.SearchHistoryType.SECTION;
        // This first call creates the manager, registers searchCallback and sets type and section
        // id before init() runs on the bean.
        ensureSearchBean().init();
        // Views must be bound before initSearchViews uses searchView, topLayout and linkRecycler.
        bindViews();
        initSearchViews();

        if (topic == null) {
            initTopicHeader();
        }
        setupHistoryAdapter();
        updateViewVisibility();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsUtils.Instance.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The search re-runs on resume only once words have been entered, so the first resume with
        // an empty query does nothing more.
        if (TextUtils.isEmpty(ensureSearchBean().getWords())) return;
        searchManager.search();
        AnalyticsUtils.Instance.onActivityResume(this);
    }

    /**
     * Same path as tapping a topic with an empty id: skip when checkLoginAndProfile returns true,
     * clear the app's current topic, then open the detail screen with the current words or an
     * empty string.
     */
    public void openSectionDetail() {
        if (UserApi.checkLoginAndProfile(this, false)) {
            return;
        }
        ((EvneNiaApp) EvneNiaApp.appContext).setCurrentTopic(null);
        SectionDetailActivity.start(
                this, 1,
                searchManager != null && searchManager.getSearchBean() != null
                        ? searchManager.getSearchBean().getWords() : "");
    }

    public void bindViews() {
        headerView = findViewById(R.id.header);
        searchView = findViewById(R.id.search_view);
        searchContainer = findViewById(R.id.search_result_container);
        filterButton = findViewById(R.id.btn_clear);
        historyList = findViewById(R.id.list_search_history);
        emptyLayout = findViewById(R.id.layout_empty);
        contentLayout = findViewById(R.id.layout_content);
        topLayout = findViewById(R.id.topLayout);
        linkRecycler = findViewById(R.id.link_recycler_view);
        emptyLayout2 = findViewById(R.id.emptyLayout);
    }

    /**
     * Each call re-applies type "7" with an empty section id for the general search, or "8" with
     * the topic id, so the bean always matches the current topic.
     */
    public SearchBean ensureSearchBean() {
        if (searchManager == null) {
            searchManager = new SearchManager(this);
            searchManager.setResultCallBack(searchCallback);
        }
        searchManager.getSearchBean().setSearchType(topic == null ? "7" : "8");
        searchManager.getSearchBean().setSectionId(topic == null ? "" : topic.getId());
        return searchManager.getSearchBean();
    }
}
