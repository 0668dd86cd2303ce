/*
 * Runs paged searches whose kind is chosen by the type string of a static SearchBean shared by all
 * instances, merges the pages into one SearchResult, and notifies a SearchResultCallback. search()
 * resets the paging and calls search(bean, page). That method refuses to start while a request is
 * pending, records history for some types, and picks a SearchApi overload. Replies come back by
 * request id. SEARCH_CODE covers page-numbered link searches (types 2, 5, 7, 8) and user searches
 * (3, 9), counted in pageLink and pageUser. SEARCH_FAV_COMMENT covers type 6, which pages by
 * sinceId, the id of the last comment received.
 */
package com.belvinia.evnenia.search;

import android.content.Context;
import android.text.TextUtils;

import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.ApiResult;
import com.belvinia.evnenia.api.LinkApi;
import com.belvinia.evnenia.api.SearchApi;
import com.belvinia.evnenia.entity.PersonComment;
import com.belvinia.evnenia.entity.SearchBean;
import com.belvinia.evnenia.entity.SearchResult;

import java.io.Serializable;

public class SearchManager implements ApiCallback, Serializable {
    public static final int SEARCH_CODE = 1;
    public static final int REFRESH_STAT = 2;
    public static final int SEARCH_FAV_COMMENT = 3;

    public static final String TAG = "SearchManager";

    private Context context;
    private SearchApi searchApi;
    private LinkApi api;
    private SearchResultCallback resultCallBack;

    /**
     * Set just before a request is sent and cleared when a SEARCH_CODE or SEARCH_FAV_COMMENT reply
     * arrives. While it is true, search(bean, page) returns without sending anything. A
     * REFRESH_STAT reply does not clear it.
     */
    private boolean isSearching = false;  //当前是否在搜索
    /**
     * These three flags are set true when a later page comes back empty or with a null list, and
     * false when it has items.
     */
    private boolean isLinkOver = false;  //新闻是否已经全部加载
    private boolean isUserOver = false;  //用户是否已经全部加载
    private boolean isCommentOver=false;//评论是否已经全部加载

    /**
     * Static, so every SearchManager reads and writes the same bean. getSearchBean creates it
     * lazily.
     */
    public static SearchBean bean;  //当前搜索的Bean
    private SearchResult searchResult;
    public int pageLink = 0;  //需要搜索的新闻页码
    public int pageUser = 0;   //需要搜索的用户页码
    /**
     * Paging cursor for type 6 only. 0 means the first page, and nextPage moves it to the last
     * comment's id.
     */
    public int sinceId = 0;

    public SearchManager(Context context) {

        this.context = context;

        searchResult = new SearchResult();
        this.searchApi = new SearchApi(this.context);
        searchApi.setCallback(this);
        api = new LinkApi(this.context);
        api.setCallback(this);
    }

    public int getCountByType(String type) {
        // A bean type of "7" returns the link count whatever type is passed in; "9" returns the
        // user count the same way.
        if ("2".equals(type) || "7".equals(getSearchBean().getSearchType())) {
            return getSearchResult().getLinksItems();
        } else if ("3".equals(type) || "9".equals(getSearchBean().getSearchType())) {
            return getSearchResult().getUserItems();
        }else if ("5".equals(type)) {
            return getSearchResult().getLinksItems();
        }else if("6".equals(type)){
            return getSearchResult().getTotal();
        }
        // Any other combination yields 0, for example type "4" while the bean's type is "2".
        return 0;
    }

    /**
     * Picks the counter that matches the bean's type. For example, type "3" with pageUser 2
     * returns 2, and type "6" returns sinceId instead of a page number.
     */
    public int getPage() {
        if ("2".equals(getSearchBean().getSearchType()) || "5".equals(getSearchBean().getSearchType()) || "7".equals(getSearchBean().getSearchType()) || "8".equals(getSearchBean().getSearchType())) {
            return pageLink;
        } else if ("3".equals(getSearchBean().getSearchType())||"9".equals(getSearchBean().getSearchType())) {
            return pageUser;
        } else if ("6".equals(getSearchBean().getSearchType())) {
            return sinceId;
        }
        return pageUser + pageUser;
    }

    public SearchResultCallback getResultCallBack() {
        return resultCallBack;
    }

    public SearchBean getSearchBean() {
        if (bean == null) {
            bean = new SearchBean();
        }
        return bean;
    }

    public SearchResult getSearchResult() {
        return searchResult;
    }

    /**
     * Puts the count between two resource strings for types "2" and "3". Every other type gets an
     * empty string.
     */
    public String getStringCountByType(String type) {
        String result = "";
        int totalCount = getCountByType(type);
        if ("2".equals(type)) {
            result = context.getString(2131558835) + totalCount + context.getString(2131558836);
        } else if ("3".equals(type)) {
            result = context.getString(2131558835) + totalCount + context.getString(2131558837);
        }
        return result;
    }

    public String getTypeCName(String type) {
        if ("2".equals(type)) {
            return context.getString(2131558576);
        } else if ("3".equals(type)) {
            return context.getString(2131558998);
        }
        return "";
    }

    public boolean isShowHot(String type) {
        if ("2".equals(type)) {
            return true;
        }
        return false;
    }

    /**
     * For type 6, sinceId becomes the self-comment id of the last comment held, and page stays 0.
     * If no comments are held, sinceId is left as it is. For other types the next page is the
     * current counter plus one, for example pageLink 2 requests page 3.
     */
    public void nextPage() {
        int page = 0;
        if ("6".equals(getSearchBean().getSearchType())){
            if (searchResult.getComments() != null && searchResult.getComments().size() > 0){
                sinceId = ((PersonComment)searchResult.getComments().get(searchResult.getComments().size()-1)).getSelfCommentsId();
            }
        }else {
            page = getPage() + 1;
        }
        search(getSearchBean(), page);
    }

    @Override
    public <T> void onReturnFailResult(int id, ApiResult<T> result) {
        // A failure for either tracked id clears isSearching, so a new search can start. A null
        // result is reported as -999 with an empty message.
        if (SEARCH_CODE == id || SEARCH_FAV_COMMENT == id) {
            isSearching = false;
            if (result != null) {
                if (resultCallBack != null) {
                    resultCallBack.error(result.getCode(), result.getMessage());
                }
            } else if (resultCallBack != null) {
                resultCallBack.error(-999, "");
            }
        }
    }

    @Override
    public <T> void onReturnSucceedResult(int id, ApiResult<T> result) {
        if (SEARCH_CODE == id) {
            isSearching = false;
            if (result.getData() == null) {
                if (resultCallBack != null) {
                    resultCallBack.error(-999, context.getString(2131558570));
                }
                return;
            }
            // search() sets the counter to 0 and requests page 1, and the counter stays 0 until
            // this reply. The reply therefore replaces searchResult and moves both counters to 1.
            // The next page is then requested as 2, the counter reads 1, and that reply is merged
            // below.
            if (getPage() == 0) {

                searchResult = (SearchResult) result.getData().get(0);
                pageLink++;
                pageUser++;
            } else {
                SearchResult sr = (SearchResult) result.getData().get(0);
                // Link types append links. The counter advances only when the page has items, so
                // an empty page leaves the counter where it is and sets isLinkOver.
                if ("2".equals(getSearchBean().getSearchType()) || "5".equals(getSearchBean().getSearchType())|| "7".equals(getSearchBean().getSearchType()) || "8".equals(getSearchBean().getSearchType()) ) {
                    if (sr.getLinksList() == null) {
                        isLinkOver = true;
                    } else {
                        if (sr.getLinksList().size() > 0) {
                            isLinkOver = false;
                            pageAdd();
                        } else {
                            isLinkOver = true;
                        }
                        searchResult.getLinksList().addAll(sr.getLinksList());
                        if ("7".equals(getSearchBean().getSearchType())) {
                            // 专题列表只保留最新一页的数据
                            searchResult.getTopicList().clear();
                            searchResult.getTopicList().addAll(sr.getTopicList());
                        }
                    }
                } else if ("3".equals(getSearchBean().getSearchType()) || "9".equals(getSearchBean().getSearchType())) {
                    // User types follow the same rule with the user list and isUserOver.
                    if (sr.getUserList() == null) {
                        isUserOver = true;
                    } else {
                        if (sr.getUserList().size() > 0) {
                            isUserOver = false;
                            pageAdd();
                        } else {
                            isUserOver = true;
                        }
                        searchResult.getUserList().addAll(sr.getUserList());
                    }
                }
            }
            if (searchResult == null) {
                if (resultCallBack != null) {
                    resultCallBack.error(-999, context.getString(2131558570));
                }
                return;
            }
            if (resultCallBack == null)
                return;

            // A result code of 1 is reported as an error with code -999 and an empty message, not
            // as a finished search.
            if (getSearchResult().getCode() == 1) {
                resultCallBack.error(-999, "");
            } else {
                resultCallBack.onSearchFinished(this);
            }
        }else if(REFRESH_STAT==id){
            // A REFRESH_STAT reply only notifies the callback. It does not touch searchResult, the
            // counters or isSearching.
            if (resultCallBack != null) {
                resultCallBack.onSearchFinished(this);
            }
        }
        else if (SEARCH_FAV_COMMENT == id){
            isSearching = false;
            if (result.getData() == null) {
                if (resultCallBack != null) {
                    resultCallBack.error(-999, context.getString(2131558570));
                }
                return;
            }
            SearchResult sr = (SearchResult) result.getData().get(0);
            if (sr.getComments() != null) {
                if (sr.getComments().size()>0){
                    isCommentOver=false;
                }else{
                    isCommentOver=true;
                }
                // sinceId 0 marks the first page: the total and the comment list are replaced.
                // Later pages are appended to the held list.
                if (sinceId==0) {
                    searchResult.setTotal(sr.getTotal());
                    searchResult.setComments(sr.getComments());
                }else{
                    searchResult.getComments().addAll(sr.getComments());
                }
            }else{
                isCommentOver=true;
                // A null comment list on the first page empties any comments left from an earlier
                // search, so old results do not linger.
                if (sinceId==0) {
                    if (searchResult.getComments() != null)
                        searchResult.getComments().clear();
                }
            }
            if (searchResult == null) {
                if (resultCallBack != null) {
                    resultCallBack.error(-999, context.getString(2131558570));
                }
                return;
            }
            if (resultCallBack == null)
                return;

            if (getSearchResult().getCode() == 1) {
                resultCallBack.error(-999, "");
            } else {
                resultCallBack.onSearchFinished(this);
            }
        }
    }

    /**
     * Goes through setPage, so the counter that moves is the one that matches the bean's current
     * type.
     */
    public int pageAdd() {
        setPage(getPage() + 1);
        return getPage();
    }

    /**
     * For type 6, sinceId resets to 0 and page 0 is sent. Every other type sends page 1 with its
     * counter reset to 0, which is what the first-page branch in onReturnSucceedResult relies on.
     */
    public void search() {
        int page = 0;
        setPage(page);
        if ("6".equals(bean.getSearchType())){
            sinceId=0;
        }else {
            page = getPage() + 1;
        }
        search(getSearchBean(), page);
    }

    public void search(SearchBean bean, int page) {
        if (isSearching)
            return;
        // The words are read from the shared bean, not from the bean argument. Empty words return
        // error code -1000 without marking a search as running.
        if (TextUtils.isEmpty(getSearchBean().getWords())) {
            if (resultCallBack != null) {
                resultCallBack.error(-1000, context.getString(2131558639));
            }
            return;
        } else {
            isSearching = true;
        }

        // Only types "1", "2" and "3" add the words to the search history.
        if ("1".equals(bean.getSearchType()) || "2".equals(bean.getSearchType()) || "3".equals(bean.getSearchType())) {
            SearchHistoryManager.getInstance(context).addKeyword(bean.getWords());
        }

        if ("7".equals(bean.getSearchType()) || "8".equals(bean.getSearchType())) {
            searchApi.search(SEARCH_CODE, getSearchBean().getWords(), getSearchBean().getSectionId(),getSearchBean().getSearchType(),page);
        }else  if ("9".equals(bean.getSearchType())) {
            searchApi.search(SEARCH_CODE, getSearchBean().getWords(), getSearchBean().getSectionId(),getSearchBean().getSearchType());
        }else if ("6".equals(bean.getSearchType())){
            searchApi.search(SEARCH_FAV_COMMENT, getSearchBean().getWords(),getSearchBean().getSearchType(),sinceId);
        } else {
            // The real type is sent only for type "5" or for pages other than 1. For example, type
            // "2" sends "1" on page 1 and "2" on page 2.
            searchApi.search(SEARCH_CODE, getSearchBean().getWords(),
                    "5".equals(bean.getSearchType()) || page != 1 ? getSearchBean().getSearchType() : "1",
                    getSearchBean().getTime(), getSearchBean().getCategory(), page, getSearchBean().getHotFilter());
        }
    }

    public void setBean(SearchBean bean) {
        this.bean = bean;
    }

    /**
     * Only types "2" and "3" store a count. Any other type leaves the result unchanged.
     */
    public void setCountByType(int totalCount) {
        if ("2".equals(getSearchBean().getSearchType())) {
            getSearchResult().setLinksItems(totalCount);
        } else if ("3".equals(getSearchBean().getSearchType())) {
            getSearchResult().setUserItems(totalCount);
        }
    }

    /**
     * Type "6" has no page counter, since its paging is driven by sinceId alone.
     */
    public void setPage(int pageNum) {
        if ("2".equals(getSearchBean().getSearchType()) || "5".equals(getSearchBean().getSearchType()) || "7".equals(getSearchBean().getSearchType()) || "8".equals(getSearchBean().getSearchType()) ) {
            pageLink = pageNum;
        } else if ("3".equals(getSearchBean().getSearchType())||"9".equals(getSearchBean().getSearchType())) {
            pageUser = pageNum;
        } else if ("6".equals(getSearchBean().getSearchType())){

        }
    }

    public void setResultCallBack(SearchResultCallback resultCallBack) {
        this.resultCallBack = resultCallBack;
    }

}
