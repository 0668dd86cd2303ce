/*
 * Runs paged searches of several kinds, chosen by a string type code in one static SearchBean, and
 * merges each reply into a single SearchResult. search() and nextPage() work out a page number or
 * comment cursor and pass it to search(bean, page), which records history, logs events and calls
 * the SearchApi method for the type. Replies arrive in onReturnSucceedResult or
 * onReturnFailResult, which release the isSearching lock for search requests, merge pages and
 * notify the SearchManagerListener. Paging state lives in pageLink for types 1, 2, 5, 7 and 8, in
 * pageUser for 3 and 9, and in sinceId for 6.
 */
package com.belvinia.evnenia.activity.search;

import android.content.Context;
import android.text.TextUtils;

import app.search.history.SearchHistoryManager;
import app.search.history.SearchManagerListener;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.LinkApi;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.SearchApi;
import com.belvinia.evnenia.entity.PersonComment;
import com.belvinia.evnenia.entity.SearchBean;
import com.belvinia.evnenia.entity.SearchResult;
import com.belvinia.evnenia.util.TypeUtil;

import app.analytics.EventLogger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SearchManager implements ResultCallback, Serializable {

    public static final String TAG = "SearchManager";
    public static final int SEARCH_CODE = 1;
    public static final int REFRESH_STAT = 2;
    public static final int SEARCH_FAV_COMMENT = 3;

    private Context context;
    private SearchApi searchApi;
    private LinkApi api;
    private SearchResult searchResult;
    private SearchManagerListener resultCallBack;
    private SearchHistoryManager searchHistoryManager;

    /**
     * Set when a request is sent and cleared when its reply or failure comes back; while it is
     * set, further searches are dropped rather than queued.
     */
    private boolean isSearching = false;
    /**
     * The three Over flags record whether the last page of that kind came back empty or missing.
     */
    private boolean isLinkOver = false;
    private boolean isUserOver = false;
    private boolean isCommentOver = false;
    /**
     * Words last searched for each type, keyed by type code; shouldRefresh compares the bean
     * against it.
     */
    private Map<String, String> searchWordMap = new HashMap<String, String>();

    public int pageLink = 0;// 链接天翻的页数
    public int pageUser = 0;// 用户贴的页数
    /**
     * Comment cursor for type 6: the id of the last loaded comment, with 0 meaning start from the
     * top.
     */
    public int sinceId = 0;

    public int getCountByType(String keyType) {
        int count = 0;
        // Key 2 or bean type 7 gives the link count, key 3 or bean type 9 the user count, key 5
        // the link count, key 6 the total, anything else 0. The first test wins, so key 3 with
        // bean type 7 still returns the link count.
        if ("2".equals(keyType) || "7".equals(getSearchBean().getSearchType())) {
            return getSearchResult().getLinksItems();
        } else if ("3".equals(keyType) || "9".equals(getSearchBean().getSearchType())) {
            return getSearchResult().getUserItems();
        } else if ("5".equals(keyType)) {
            return getSearchResult().getLinksItems();
        } else if ("6".equals(keyType)) {
            return getSearchResult().getTotal();
        }
        return count;
    }

    public int getPage() {
        // Reads the counter that belongs to the bean's current type: pageLink for link types,
        // pageUser for user types, sinceId for 6 and 0 for 10.
        if ("2".equals(getSearchBean().getSearchType())
                || "5".equals(getSearchBean().getSearchType())
                || "7".equals(getSearchBean().getSearchType())
                || "8".equals(getSearchBean().getSearchType())
                || "1".equals(getSearchBean().getSearchType())) {
            return pageLink;
        } else if ("3".equals(getSearchBean().getSearchType())
                || "9".equals(getSearchBean().getSearchType())) {
            return pageUser;
        } else if ("6".equals(getSearchBean().getSearchType())) {
            return sinceId;
        } else if ("10".equals(getSearchBean().getSearchType())) {
            return 0;
        } else {
            return pageUser + pageUser;
        }
    }

    public SearchManagerListener getResultCallBack() {
        return resultCallBack;
    }

    /**
     * Static, so every SearchManager in the process shares one bean; code below that reads bean
     * directly relies on getSearchBean having created it first.
     */
    public static SearchBean bean;

    public SearchBean getSearchBean() {
        if (bean == null) {
            bean = new SearchBean();
        }
        return bean;
    }

    public SearchResult getSearchResult() {
        return searchResult;
    }

    public String getStringCountByType(String keyWord) {
        // Only keys 2 and 3 produce text, e.g. key 2 with 12 links gives the prefix, 12 and the
        // link suffix; other keys give an empty string.
        int num = getCountByType(keyWord);
        String countStr = "";
        if ("2".equals(keyWord)) {
            countStr = context.getString(R.string.search_count_prefix) + num + context.getString(R.string.search_count_link_suffix);
        } else if ("3".equals(keyWord)) {
            countStr = context.getString(R.string.search_count_prefix) + num + context.getString(R.string.search_count_user_suffix);
        }
        return countStr;
    }

    public String getTypeCName(String keyWord) {
        String typeCName = "";
        if ("2".equals(keyWord)) {
            typeCName = context.getString(R.string.search_type_link);
        } else if ("3".equals(keyWord)) {
            typeCName = context.getString(R.string.search_type_user);
        }
        return typeCName;
    }

    public boolean isShowHot(String keyWord) {
        boolean isShowHot = false;
        // Only the link type shows the hot option.
        if ("2".equals(keyWord)) {
            isShowHot = true;
        }
        return isShowHot;
    }

    public void nextPage() {
        int page = 0;
        // The comment branch moves the cursor to the last loaded comment and keeps page 0, while
        // other types ask for the page after the current one. With no comments loaded the cursor
        // stays as it was.
        if (getSearchBean().getSearchType() == "6") {
            if (searchResult.getComments() != null && searchResult.getComments().size() > 0) {
                PersonComment comment = (PersonComment) searchResult.getComments().get(searchResult.getComments().size() - 1);
                sinceId = comment.getSelfCommentsId();
            }
        } else {
            page = getPage() + 1;
        }
        this.search(getSearchBean(), page);
    }

    @Override
    public void onReturnFailResult(int requestCode, ApiResponse result) {
        // Only search requests release the lock and report; REFRESH_STAT failures are ignored. A
        // null response becomes error -999 with an empty message; otherwise the response total is
        // used as the code.
        if (SEARCH_CODE == requestCode || SEARCH_FAV_COMMENT == requestCode) {
            isSearching = false;
            if (result != null) {
                if (resultCallBack != null)
                    resultCallBack.onError(result.getTotal(), result.getMessage());
            } else if (resultCallBack != null)
                resultCallBack.onError(-999, "");
        }
    }

    @Override
    public void onReturnSucceedResult(int requestCode, ApiResponse result) {
        if (SEARCH_CODE == requestCode) {
            isSearching = false;
            if (result.getList() != null) {
                // getPage() is still 0 only for the reply to a fresh search(), because search()
                // resets the counter and the counter only rises after a reply. Trace for type 2:
                // search() sets pageLink to 0 and sends page 1, this branch takes the reply and
                // raises pageLink to 1, then nextPage sends page 2 and its reply is appended below
                // with pageLink raised to 2.
                if (getPage() == 0) {

                    SearchResult tmpResult = (SearchResult) result.getList().get(0);
                    // Types 10, 2 and 3 replace only their own list and keep the rest of the
                    // earlier result; type 1 takes the whole reply and seeds the all-links list
                    // from its links; other types take the whole reply.
                    if (bean.getSearchType() == "10") {
                        searchResult.setTopicList(tmpResult.getTopicList());
                    } else if (bean.getSearchType() == "2") {
                        searchResult.setLinksList(tmpResult.getLinksList());
                    } else if (bean.getSearchType() == "3") {
                        searchResult.setUserList(tmpResult.getUserList());
                    } else if (bean.getSearchType() == "1") {
                        searchResult = tmpResult;
                        searchResult.getAllLinksList().clear();
                        if (tmpResult.getLinksList() != null && tmpResult.getLinksList().size() > 0) {
                            searchResult.getAllLinksList().addAll(tmpResult.getLinksList());
                        }
                    } else {
                        searchResult = tmpResult;
                    }

                    // Both counters rise whatever the type, so the other kind's counter also
                    // leaves 0.
                    pageLink++;
                    pageUser++;
                } else {
                    SearchResult tmpResult = (SearchResult) result.getList().get(0);
                    // Later pages are appended. A non-empty page advances the counter, while an
                    // empty page marks the end and leaves the counter where it is, so the next
                    // nextPage asks for that same page number again.
                    if ("2".equals(getSearchBean().getSearchType())
                            || "5".equals(getSearchBean().getSearchType())
                            || "7".equals(getSearchBean().getSearchType())
                            || "8".equals(getSearchBean().getSearchType())) {
                        if (tmpResult.getLinksList() != null) {
                            if (tmpResult.getLinksList().size() > 0) {
                                isLinkOver = false;
                                pageAdd();
                            } else {
                                isLinkOver = true;
                            }
                            searchResult.getLinksList().addAll(tmpResult.getLinksList());
                            // For type 7 the topic list is replaced, not appended, with each
                            // page's topics.
                            if ("7".equals(getSearchBean().getSearchType())) {
                                searchResult.getTopicList().clear();
                                searchResult.getTopicList().addAll(tmpResult.getTopicList());
                            }
                        } else {
                            isLinkOver = true;
                        }
                    } else if ("1".equals(getSearchBean().getSearchType())) {
                        if (tmpResult.getLinksList() != null) {
                            if (tmpResult.getLinksList().size() > 0) {
                                isLinkOver = false;
                                pageAdd();
                            } else {
                                isLinkOver = true;
                            }
                            // Type 1 pages go into the all-links list rather than the links list.
                            searchResult.getAllLinksList().addAll(tmpResult.getLinksList());
                        } else {
                            isLinkOver = true;
                        }
                    } else if ("3".equals(getSearchBean().getSearchType())
                            || "9".equals(getSearchBean().getSearchType())) {
                        if (tmpResult.getUserList() != null) {
                            if (tmpResult.getUserList().size() > 0) {
                                isUserOver = false;
                                pageAdd();
                            } else {
                                isUserOver = true;
                            }
                            searchResult.getUserList().addAll(tmpResult.getUserList());
                        } else {
                            isUserOver = true;
                        }
                    }
                }
                // A result whose code is 1 is reported as error -999 with no message instead of as
                // ready.
                if (searchResult != null) {
                    if (this.resultCallBack != null) {
                        if (getSearchResult().getCode() == 1) {
                            this.resultCallBack.onError(-999, "");
                        } else {
                            this.resultCallBack.onManagerReady(this);
                        }
                    }
                } else {
                    if (this.resultCallBack != null)
                        this.resultCallBack.onError(-999, context.getString(R.string.search_failed));
                }
            } else {
                if (this.resultCallBack != null)
                    this.resultCallBack.onError(-999, context.getString(R.string.search_failed));
            }
        }

        else if (requestCode == SEARCH_FAV_COMMENT) {
            // Comment search: with cursor 0 the reply replaces the comments and the total, and
            // with a cursor it is appended. A missing comment list on the first page empties the
            // old comments.
            isSearching = false;
            if (result.getList() != null) {
                SearchResult tmpResult = (SearchResult) result.getList().get(0);
                if (tmpResult.getComments() != null) {
                    if (tmpResult.getComments().size() > 0) {
                        isCommentOver = false;
                    } else {
                        isCommentOver = true;
                    }
                    if (sinceId == 0) {
                        searchResult.setTotal(tmpResult.getTotal());
                        searchResult.setComments(tmpResult.getComments());
                    } else {
                        searchResult.getComments().addAll(tmpResult.getComments());
                    }
                } else {
                    isCommentOver = true;
                    if (sinceId == 0 && searchResult.getComments() != null) {
                        searchResult.getComments().clear();
                    }
                }
                if (searchResult != null) {
                    if (this.resultCallBack != null) {
                        if (getSearchResult().getCode() == 1) {
                            this.resultCallBack.onError(-999, "");
                        } else {
                            this.resultCallBack.onManagerReady(this);
                        }
                    }
                } else {
                    if (this.resultCallBack != null)
                        this.resultCallBack.onError(-999, context.getString(R.string.search_failed));
                }
            } else {
                if (this.resultCallBack != null)
                    this.resultCallBack.onError(-999, context.getString(R.string.search_failed));
            }
        } else if (REFRESH_STAT == requestCode) {
            // REFRESH_STAT replies only tell the listener to re-read the manager; they carry no
            // data here and leave isSearching alone.
            if (this.resultCallBack != null) {
                this.resultCallBack.onManagerReady(this);
            }
        }

    }

    /**
     * For types 6 and 10 setPage writes nothing, so this returns the unchanged value.
     */
    public int pageAdd() {
        setPage(getPage() + 1);
        return getPage();
    }

    /**
     * Starts a fresh search of the bean's type: resets that type's counter, and the cursor for 6.
     * Type 1 asks for page 1, 6 and 10 send page 0, and others send the reset counter plus 1,
     * which is also 1.
     */
    public void search() {
        int page = 0;
        setPage(0);

        if (bean.getSearchType() == "6") {
            sinceId = 0;
        }

        if (bean.getSearchType() == "1") {
            page = 1;
        } else if (bean.getSearchType() == "6"
                || bean.getSearchType() == "10") {
        } else {
            page = getPage() + 1;
        }

        this.search(getSearchBean(), page);
    }

    /**
     * Only types 2 and 3 store a count, and it goes into whatever result is current.
     */
    public void setCountByType(int count) {
        if ("2".equals(getSearchBean().getSearchType())) {
            getSearchResult().setLinksItems(count);
        } else if ("3".equals(getSearchBean().getSearchType())) {
            getSearchResult().setUserItems(count);
        }
    }

    public void setPage(int page) {
        // Types 6 and 10, like any other code, keep no page counter here.
        if ("2".equals(getSearchBean().getSearchType())
                || "5".equals(getSearchBean().getSearchType())
                || "7".equals(getSearchBean().getSearchType())
                || "8".equals(getSearchBean().getSearchType())
                || "1".equals(getSearchBean().getSearchType())) {
            pageLink = page;
        } else if ("3".equals(getSearchBean().getSearchType())
                || "9".equals(getSearchBean().getSearchType())) {
            pageUser = page;
        }
    }

    public void setResultCallBack(SearchManagerListener resultCallBack) {
        this.resultCallBack = resultCallBack;

    }

    public SearchManager(Context context) {
        // Both APIs report to this object, so their callbacks are told apart only by request code.
        // The empty result gives the first-page merges for types 10, 2 and 3 a target.
        this.context = context;
        searchResult = new SearchResult();
        searchApi = new SearchApi(context);
        searchApi.setListener(this);
        api = new LinkApi(context);
        api.setListener(this);

        searchHistoryManager = SearchHistoryManager.getInstance(context);
    }

    public boolean shouldRefresh() {
        // True when this type has never been searched or was last searched with other words, e.g.
        // type 2 last run with "cat" while the bean now holds "dog".
        String firstWords = searchWordMap.get(bean.getSearchType());
        if (TextUtils.isEmpty(firstWords) || !firstWords.equals(bean.getWords())) {
            return true;
        }
        return false;
    }

    public void search(SearchBean bean, int page) {
        // A request already in flight turns this call into a silent no-op.
        if (isSearching) {
            return;
        }
        // Empty words report -1000 before the lock is taken, so the manager stays usable. The
        // words are read from the static bean, and callers in this class pass that same bean as
        // the parameter.
        if (TextUtils.isEmpty(getSearchBean().getWords())) {
            if (resultCallBack != null)
                resultCallBack.onError(-1000, context.getString(R.string.search_keyword_empty));
            return;
        }

        // Recorded before the request is sent, so shouldRefresh reports false even if this search
        // then fails.
        searchWordMap.put(bean.getSearchType(), bean.getWords());
        isSearching = true;

        // Types 1, 2, 3 and 10 are saved as link history and 7 as section history; other types are
        // not saved.
        if (bean.getSearchType() == "1" || bean.getSearchType() == "2"
                || bean.getSearchType() == "3" || bean.getSearchType() == "10") {
            searchHistoryManager.addKeywordWithType(bean.getWords(), TypeUtil.SearchHistoryType.LINK);
        } else if (bean.getSearchType() == "7") {
            searchHistoryManager.addKeywordWithType(bean.getWords(), TypeUtil.SearchHistoryType.SECTION);
        }

        // Dispatch by type: 7 and 8 search links in the bean's section by page, 9 searches banned
        // users without paging, 10 searches sections, and 1 on page 1 searches everything. Type 6
        // calls searchUsers under SEARCH_FAV_COMMENT with the comment cursor, and its reply is
        // read as comments. Everything else, including 1 past page 1, goes to searchByType with
        // time, category and hot filter.
        if (bean.getSearchType() == "7" || bean.getSearchType() == "8") {
            if (bean.getSearchType() == "7") {
                EventLogger.logEvent("topicSearch");
            }
            searchApi.searchLinks(SEARCH_CODE, getSearchBean().getWords(), getSearchBean().getSectionId(),
                    getSearchBean().getSearchType(), page);
        } else if (bean.getSearchType() == "9") {
            searchApi.searchBannedUsers(SEARCH_CODE, getSearchBean().getWords(), getSearchBean().getSectionId(),
                    getSearchBean().getSearchType());
        } else if (bean.getSearchType() == "10") {
            EventLogger.logEvent("topicSearch");
            EventLogger.logEventWithLabel("search", "话题");
            searchApi.searchSections(SEARCH_CODE, getSearchBean().getWords(), getSearchBean().getSearchType());
        } else if (bean.getSearchType() == "1" && page == 1) {
            EventLogger.logEventWithLabel("search", "综合");
            searchApi.searchAll(SEARCH_CODE, getSearchBean().getWords(), "1");
        } else if (bean.getSearchType() == "6") {
            searchApi.searchUsers(SEARCH_FAV_COMMENT, getSearchBean().getWords(), getSearchBean().getSearchType(), sinceId);
        } else {
            bean.getSearchType();
            String useType = getSearchBean().getSearchType();

            // Search events are logged only for the first page of types 2 and 3.
            if (page == 1 && useType == "2") {
                EventLogger.logEventWithLabel("search", "发布");
            } else if (page == 1 && useType == "3") {
                EventLogger.logEventWithLabel("search", "用户");
            }

            searchApi.searchByType(SEARCH_CODE, getSearchBean().getWords(), useType, getSearchBean().getTime(),
                    getSearchBean().getCategory(), page, getSearchBean().getHotFilter());
        }
    }

}
