package com.belvinia.evnenia.search;

import android.content.Context;

import app.search.history.SearchManagerListener;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.search.SearchManager;
import com.belvinia.evnenia.entity.SearchBean;
import com.belvinia.evnenia.entity.SearchResult;

/**
 * Runs the searches of one result screen through SearchManager (which keeps the query in its
 * shared SearchBean and the pages in one SearchResult) and reports to a SearchResultView.
 */
public class SearchPresenter implements SearchManagerListener {
    private final Context context;
    private final SearchManager manager;
    private SearchResultView view;
    private int page;

    public SearchPresenter(Context context) {
        this.context = context;
        this.manager = new SearchManager(context);
        manager.setResultCallBack(this);
    }

    public void attachView(SearchResultView view) {
        this.view = view;
    }

    private SearchBean bean() {
        return manager.getSearchBean();
    }

    /** Searches words within type from the first page; filter "HOT" keeps only hot links. */
    public void search(String words, String type, String filter) {
        bean().setWords(words);
        setType(type);
        bean().setIshHot(SearchBean.LINK_TYPE_HOT.equals(filter));
        manager.search();
    }

    public void search(String words, String type) {
        search(words, type, null);
    }

    public void loadMore() {
        manager.nextPage();
    }

    public int getCount(String type) {
        return manager.getCountByType(type);
    }

    /** The word after the count: links for type 2, users for type 3, none for the others. */
    public String getCountUnit(String type) {
        if (SearchResult.TYPE_LINK.equals(type)) {
            return context.getString(R.string.search_count_link_suffix);
        } else if (SearchResult.TYPE_USER.equals(type)) {
            return context.getString(R.string.search_count_user_suffix);
        }
        return "";
    }

    public boolean hasHotFilter(String type) {
        return manager.isShowHot(type);
    }

    public int getPage() {
        return manager.getPage();
    }

    public SearchResult getResult() {
        return manager.getSearchResult();
    }

    public void setWords(String words) {
        bean().setWords(words);
    }

    public void setPage(int page) {
        this.page = page;
        manager.setPage(page);
    }

    /**
     * SearchManager compares types with ==, so the type is interned to match its literals. The
     * page kept by setPage is applied to the new type.
     */
    public void setType(String type) {
        bean().setSearchType(type == null ? null : type.intern());
        manager.setPage(page);
    }

    public void setCount(int count) {
        manager.setCountByType(count);
    }

    @Override
    public void onManagerReady(SearchManager manager) {
        page = manager.getPage();
        if (view != null) {
            view.onSearchSuccess(this);
        }
    }

    @Override
    public void onError(int code, String msg) {
        if (view != null) {
            view.onSearchFailed(code, msg);
        }
    }
}
