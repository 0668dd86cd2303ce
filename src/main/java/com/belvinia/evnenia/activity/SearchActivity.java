/*
 * Search screen with a tab bar over a ViewPager of result fragments, in two modes chosen by the
 * "search_type" extra. Mode 0 builds one fragment per search_item title, typed by typeCodes; any
 * other value builds search_item2 pages typed "5" and "6". ensureSearchBean lazily creates the
 * SearchManager, whose bean holds the words, type, time and category. Results come back through
 * resultCallback, which swaps the input panel for the tab body, sets badges and posts
 * SEARCH_SUCCESS on the default EventBus, where every fragment is registered. onCreate must create
 * the bean and fragments before initSearchViews builds the tabs and adapter from them.
 */
package com.belvinia.evnenia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.pager.ListFragmentAdapter;
import com.belvinia.evnenia.activity.search.SearchManager;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.entity.PersonComment;
import com.belvinia.evnenia.entity.RemindMessage;
import com.belvinia.evnenia.entity.SearchBean;
import com.belvinia.evnenia.frament.BaseFragment;
import com.belvinia.evnenia.frament.SearchAllFragment;
import com.belvinia.evnenia.frament.SearchFragment;
import com.belvinia.evnenia.frament.SearchTopicFragment;
import com.belvinia.evnenia.util.TypeUtil.SearchHistoryType;
import com.belvinia.evnenia.util.manager.MyEvent;
import com.belvinia.evnenia.view.SearchView;
import com.belvinia.evnenia.view.customfont.CTTextView;
import com.belvinia.evnenia.view.tablayout.CTSmartTabLayout;

import tab.SearchTab;
import tab.SearchTabItem;

import app.analytics.EventLogger;

import java.util.ArrayList;
import java.util.Arrays;

import app.search.history.SearchManagerListener;

import callback.SearchHost;

public class SearchActivity extends BaseSearchActivity implements SearchHost {
    private FragmentManager fragmentManager;
    private ListFragmentAdapter pagerAdapter;
    private ArrayList<String> tabTitles;
    private ArrayList<BaseFragment> fragments;
    private int searchType;
    public final int defaultSearchType = 1;
    private final int pageTypeCode = 1;
    /**
     * Search type codes by tab index in mode 0; initFragments and selectPage index into it, so it
     * needs at least as many entries as search_item has titles.
     */
    private String[] typeCodes = new String[]{"1", "2", "3", "10"};
    private ViewPager viewPager;
    private CTSmartTabLayout tabLayout;
    /**
     * -1 means no page has been selected yet; onPageScrolled relies on this to select the first
     * page, and the reply and relayout paths index fragments with it.
     */
    private int currentPage = -1;
    private PersonComment replyTarget;

    LinearLayout resultLayout;
    CTTextView hintText;


    public SearchActivity() {
        super();
        tabTitles = new ArrayList<String>();
        fragments = new ArrayList<BaseFragment>();
    }

    SearchManagerListener resultCallback = new SearchManagerListener() {

        @Override
        public void onManagerReady(SearchManager payload) {
            // Collapses the suggestion list and stores the manager it is given, shows results only
            // when that manager is non-null, and always closes the loading dialog.
            searchView.hideResults();
            searchManager = payload;
            if (payload != null) {
                showSearchResults();
            }
            dismissLoadingDialog();
        }

        @Override
        public void onError(int type, String msg) {
            // On error the input panel and the tab body are hidden and resultLayout is shown
            // instead.
            searchView.hideResults();
            searchContainer.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);

            contentLayout.setVisibility(View.GONE);

            dismissLoadingDialog();
        }
    };

    private void applySearchType() {
        EventLogger.log("10");
        // Mode 0 searches with type "1" and other modes with "5", the types of the first tab in
        // each mode. onCreate calls this after ensureSearchBean, so searchManager is set here.
        if (searchType == 0) {
            searchManager.getSearchBean().setSearchType("1");
        } else {
            searchManager.getSearchBean().setSearchType("5");
        }
    }

    private void showSearchView() {
        searchContainer.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    private void initFragments() {
        EventLogger.log("10");
        fragmentManager = getSupportFragmentManager();
        String[] titles = searchType == 0 ? getResources().getStringArray(R.array.search_item) : getResources()
                .getStringArray(R.array.search_item2);
        // Reuses fragments the FragmentManager already holds under the "search_main_type_" tags,
        // such as after recreation, and builds new ones only for missing tags.
        for (int i = 0; i < titles.length; i++) {
            String tag = "search_main_type_" + i;
            BaseFragment f = (SearchFragment) fragmentManager.findFragmentByTag(tag);
            if (f == null) {
                // In mode 0 the index picks both the fragment class and typeCodes[i]; in other
                // modes tab 0 gets type "5" and every later tab gets "6".
                switch (searchType) {
                    case 0:
                        switch (i) {
                            case 0:
                                f = SearchAllFragment.newInstance(typeCodes[i], "综合");
                                break;
                            case 1:
                            case 2:
                                f = SearchFragment.newInstance(typeCodes[i], i == 1 ? "发布" : "用户");
                                break;
                            case 3:
                                f = SearchTopicFragment.newInstance(typeCodes[i], "搜索话题结果");
                                break;
                        }
                        break;
                    default:
                        String type = i == 0 ? "5" : "6";
                        f = SearchFragment.newInstance(type, "私藏");
                        break;
                }
            }
            fragments.add(f);
            // Each fragment is registered with EventBus.getDefault() only once. onDestroy unregisters them
            // again.
            if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(f)) {
                org.greenrobot.eventbus.EventBus.getDefault().register(f);
            }
        }

        // Replaces the titles after the loop; initSearchViews reads this list, so it must run
        // after this method.
        tabTitles = new ArrayList<String>(Arrays.asList(titles));
    }

    private void selectPage(int position) {
        // Loads the page's fragment, then, once searchView exists, points the bean at that page's
        // type. Mode 0 searches again when the manager asks for a refresh; in the other mode
        // onPageSelected decides whether to search.
        currentPage = position;
        fragments.get(position).load();

        if (searchView != null) {
            if (searchType != 0) {
                ensureSearchBean().setSearchType(position == 0 ? "5" : "6");
            } else {
                ensureSearchBean().setSearchType(typeCodes[position]);
                if (searchManager.shouldRefresh()) {
                    searchWords();
                }

            }
        }
    }

    private void showSearchResults() {
        // Hides the input, error and empty panels before the tab body is shown.
        searchContainer.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        updateTabCounts();
        MyEvent event = new MyEvent();
        event.data = searchManager;
        event.type = MyEvent.EventType.SEARCH_SUCCESS;
        // The success event is sent through EventBus.getDefault() 500 ms later on this thread's handler.
        new Handler().postDelayed(() -> org.greenrobot.eventbus.EventBus.getDefault().post(event),500);
    }

    private void updateTabCounts() {
        // Mode 0 badges tabs 1 and 2 with the counts for types "2" and "3", leaving tabs 0 and 3
        // unbadged; the other mode badges tabs 0 and 1 with "5" and "6".
        if (searchType == 0) {
            tabLayout.updateBadge(1, searchManager.getCountByType("2"), "2");
            tabLayout.updateBadge(2, searchManager.getCountByType("3"), "3");
        } else {
            tabLayout.updateBadge(0, searchManager.getCountByType("5"), "5");
            tabLayout.updateBadge(1, searchManager.getCountByType("6"), "6");
        }
    }

    private void searchWords() {
        // Shows the dialog, which resultCallback closes on success or error, and reruns
        // performSearch with the bean's current words, so the history is refreshed as well.
        showLoadingDialog();
        String words = ensureSearchBean().getWords();
        performSearch(words);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters each fragment that initFragments added to the default EventBus.
        for (int i = 0; i < fragments.size(); i++) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(fragments.get(i));
        }
    }

    @Override
    public void reply(Object object) {
        // Converts a PersonComment, Comment or RemindMessage into replyTarget, copying the link
        // id, comment id, user, content and picture URL; any other object leaves the previous
        // target. InputActivity then opens with request code 1, and onActivityResult sends the
        // reply for this target.
        if (object instanceof PersonComment) {
            replyTarget = (PersonComment) object;
        } else if (object instanceof Comment) {
            replyTarget = new PersonComment();
            Comment comment = (Comment) object;
            replyTarget.setLink_id(comment.getLink().getId());
            replyTarget.setId(comment.getId());
            replyTarget.setUser(comment.getUser());
            replyTarget.setContent(comment.getContent());
            replyTarget.setPictureUrl(comment.getPictureUrl());
        } else if (object instanceof RemindMessage) {
            replyTarget = new PersonComment();
            RemindMessage remind = (RemindMessage) object;
            replyTarget.setLink_id(remind.getLinkId());
            replyTarget.setId(remind.getCommentsId());
            replyTarget.setUser(remind.getFromUser());
            replyTarget.setContent(remind.getContent());
            replyTarget.setPictureUrl(remind.getPictureUrl());
        }
        Intent intent = new Intent(this, InputActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("commentId", replyTarget.getId());
        intent.putExtra("nick", replyTarget.getUser().getNick());
        intent.putExtra("imgUrl", replyTarget.getUser().getImg_url());
        intent.putExtra("content", replyTarget.getContentNoHtmlTag());
        intent.putExtra("pictureUrl", replyTarget.getPictureUrl());
        intent.putExtra("commentHavePicture", replyTarget.isCommentHavePicture());
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.actionbar_in, R.anim.actionbar_out);
    }

    @Override
    public void refreshResults() {
        // Only mode 0 reloads the history list from historyStore; both modes redraw the history
        // views.
        if (searchType == 0) {
            searchHistory.clear();
            searchHistory.addAll(historyStore.getHistory());
        }

        refreshHistoryViews();
    }

    @Override
    public void search() {
        // The dialog is shown first because resultCallback is where it gets dismissed.
        showLoadingDialog();
        searchManager.search();
    }

    @Override
    public void loadMore() {
        searchManager.nextPage();
    }

    @Override
    public void initSearchViews() {
        super.initSearchViews();

        // History is kept under the LINK type, and the search view gets type "1" in mode 0 or "5"
        // otherwise, matching applySearchType.
        historyStore.setSearchType(SearchHistoryType.LINK);
        searchView.setType(searchType == 0 ? "1" : "5");
        searchView.hideResults();
        searchView.setSearchViewListener(searchListener);
        tabLayout = (CTSmartTabLayout) findViewById(R.id.ctSmartTabLayout);
        ArrayList<SearchTab> tabsItem = new ArrayList<SearchTab>();
        // One tab item is created per title, in the same order as the fragments handed to the
        // adapter.
        for (int i = 0; i < tabTitles.size(); i++) {
            String title = tabTitles.get(i);
            SearchTabItem item = new SearchTabItem(this, title, false);
            tabsItem.add(item);
        }
        tabLayout.setTabs(tabsItem);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new ListFragmentAdapter(fragmentManager, fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // currentPage is still -1 on the first scroll event, so this selects the initial
                // page, which onPageSelected does not report.
                if (currentPage == -1) {
                    selectPage(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                selectPage(position);
                // In the two-tab mode, switching tabs reruns the search with the new tab's type
                // when words are set and the current result holds no comments. Example: searching
                // on tab 0 and swiping to tab 1 with an empty comment list sets type "6" and
                // searches again.
                if (searchType != 0 && !TextUtils.isEmpty(ensureSearchBean().getWords())
                        && (getSearchManager().getSearchResult().getComments() == null || getSearchManager()
                        .getSearchResult().getComments().size() == 0)) {

                    ensureSearchBean().setSearchType(position == 0 ? "5" : "6");
                    searchWords();
                }
                // Forces the newly shown page's view to lay out again, when that fragment and its
                // view exist.
                if (currentPage > -1 && fragments.get(currentPage) != null
                        && fragments.get(currentPage).getView() != null) {
                    fragments.get(currentPage).getView().requestLayout();
                }

            }
        });
    }

    @Override
    public void onFilterChanged(int type, String filterValue) {
        // Filter type 1 sets the time filter and any other value sets the category; both start a
        // new search with the same words.
        if (type == 1) {
            ensureSearchBean().setTime(filterValue);
        } else {
            ensureSearchBean().setCategory(filterValue);
        }
        searchWords();
    }

    @Override
    public void performSearch(String keywords) {
        // The words are stored on the bean before the manager searches, and the history is
        // refreshed afterwards.
        ensureSearchBean().setWords(keywords);
        searchManager.search();
        refreshResults();
    }

    @Override
    public void openSectionDetail() {
        // A true result from checkLoginAndProfile stops here; otherwise the current topic is
        // cleared and section detail opens with the searched words, or "" when there is no manager
        // or bean.
        if (UserApi.checkLoginAndProfile(this, false))
            return;
        ((EvneNiaApp) EvneNiaApp.appContext).setCurrentTopic(null);
        SectionDetailActivity.start(this, 1,
                searchManager != null && searchManager.getSearchBean() != null ? searchManager.getSearchBean()
                        .getWords() : "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with returned data is handled; the reply goes to the fragment at
        // currentPage, with the image path only when the target comment has a picture and a path
        // came back.
        if (requestCode == 1 && data != null) {
            String content = data.getExtras().getString("replyContent");
            String fileUrl = data.getExtras().getString("imgCommentPath");

            if (replyTarget.isCommentHavePicture() && !TextUtils.isEmpty(fileUrl)) {
                ((SearchFragment) fragments.get(currentPage)).sendComment(replyTarget, content, fileUrl);
            } else {
                ((SearchFragment) fragments.get(currentPage)).sendComment(replyTarget, content, "");
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        // Defaults to mode 0 when the extra is absent.
        searchType = getIntent().getIntExtra("search_type", 0);
        historyType = SearchHistoryType.LINK;

        // This call creates the SearchManager and wires resultCallback before applySearchType and
        // the views use them.
        ensureSearchBean().init();

        applySearchType();

        // initViews finds searchView and the panels that initSearchViews and the callbacks use, so
        // it must run before them.
        initFragments();
        initViews();

        initSearchViews();
        setupHistoryAdapter();
        searchView.searchInput.requestFocus();
        showSearchView();
    }    

    @Override
    protected void onPause() {
        super.onPause();
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(searchView.searchInput.getWindowToken(), 0); //强制隐藏键盘
        // The page key is the class name plus the mode, for example ending in "-0" in mode 0;
        // false is passed on pause and true on resume.
        openUrl(SearchActivity.this, false, SearchActivity.class.getName() + "-" + searchType);
    }    

    @Override
    protected void onResume() {
        super.onResume();
        openUrl(SearchActivity.this, true, SearchActivity.class.getName() + "-" + searchType);
    }

    @Override
    public void retry() {
        searchManager.search();
    }

    public void initViews() {
        headerView = findViewById(R.id.layout_tab);
        searchView = (SearchView) findViewById(R.id.SearchView);
        searchContainer = (RelativeLayout) findViewById(R.id.search_container);
        filterButton = (CTTextView) findViewById(R.id.filter_btn);
        historyList = (ListView) findViewById(R.id.history_list);
        emptyLayout = (LinearLayout) findViewById(R.id.eample_layout);
        contentLayout = (LinearLayout) findViewById(R.id.layout_search_body);
        hintText = (CTTextView) findViewById(R.id.hint_text);
        resultLayout = (LinearLayout) findViewById(R.id.search_layout);
    }

    @Override
    public void switchPage(int pageIndex) {
        // currentPage is set before the pager moves.
        currentPage = pageIndex;
        viewPager.setCurrentItem(pageIndex);
    }

    public SearchBean ensureSearchBean() {
        // Creates the manager on first use and attaches resultCallback, so every search result
        // reaches this activity; getSearchManager returns null until this has run.
        if (searchManager == null) {
            searchManager = new SearchManager(this);
            searchManager.setResultCallBack(resultCallback);
        }
        return searchManager.getSearchBean();
    }

    public SearchManager getSearchManager() {
        return searchManager;
    }

}
