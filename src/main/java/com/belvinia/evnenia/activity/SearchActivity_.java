/*
 * Runs a search screen that switches between a saved-keyword history list and result lists for
 * links (type "2") or users (type "3"). A query starts from the search box, a history row, a
 * filter chip or the hot-only toggle; each writes into the shared SearchState and calls
 * SearchDataManager.search(). Results come back through onSearchResult or onSearchError, which
 * fill the adapter for the current type and then show the result area. getSearchState() creates
 * the data manager on first use, so onCreate calls it before any view or adapter is built.
 */
package com.belvinia.evnenia.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.common.ActivityResultHolder;
import com.belvinia.evnenia.activity.adapter.ListAdapterListener;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.SearchState;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.mvp.presenter.FavoritePresenter;
import com.belvinia.evnenia.mvp.HomeContract;
import com.belvinia.evnenia.mvp.LinkView;
import com.belvinia.evnenia.search.BaseSearchAdapter;
import com.belvinia.evnenia.search.SearchDataListener;
import com.belvinia.evnenia.search.SearchDataManager;
import com.belvinia.evnenia.search.SearchHistoryManager;
import com.belvinia.evnenia.search.SearchUserAdapter;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.util.StatusBarUtil;
import com.belvinia.evnenia.mine.adapter.LinkListAdapter;
import com.belvinia.evnenia.view.AutoLinefeedLayout;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.dialog.ConfirmDialog;
import com.belvinia.evnenia.view.SearchView;
import com.belvinia.evnenia.view.viewer.AvatarViewer;
import com.belvinia.evnenia.view.customfont.SearchTextView;
import com.belvinia.evnenia.view.customfont.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity_ extends BaseActivity implements View.OnClickListener, LinkView.TopicView, SearchDataListener, SearchView.SearchViewListener {

    /**
     * Shows the saved keywords from historyList; a "more" footer is added in initViews.
     */
    private ListView historyListView;
    private LinkListAdapter linkAdapter;
    /**
     * Adapter over the outer historyList field; replacing historyList and calling
     * notifyDataSetChanged is how every history refresh reaches the screen.
     */
    private SearchHistoryAdapter historyAdapter;
    private List<String> historyList;
    private RelativeLayout searchHistoryLayout;
    private LinearLayout noSearchItemLayout;
    private TextView errorMessageView;
    private View historyFooterView;
    private TextView deleteAllButton;
    private SearchView searchView;
    private TextView countView;
    private TextView hotOnlyButton;
    private TextView timeSelectView;
    private TextView categorySelectView;
    private LinearLayout maskLayout;
    private AutoLinefeedLayout tagLayout;
    private RecyclerView linkRecyclerView;
    private RecyclerView userRecyclerView;
    private CTSwipeRefreshLayout linkSwipeLayout;
    private CTSwipeRefreshLayout userSwipeLayout;
    private LinearLayout topShowLayout;
    private RelativeLayout searchResultLayout;
    // 1: history list shown, 2: search results shown
    private int viewState= 1;

    private String[] timeNames;
    // 1: time filter panel, 2: category filter panel
    private static int filterType = 0;

    private String[] categoryNames;
    private String[] timeKeys;
    private String[] categoryKeys;
    private BaseSearchAdapter userAdapter;

    private SearchDataManager dataManager;
    private AvatarViewer imageLoader;

    private LinearLayout emptyLayout;

    private HomeContract.Presenter favoritePresenter;

    /**
     * Set only by a tap on the history footer; once true, refreshHistory shows the full list and
     * hides the footer.
     */
    private boolean historyFull = false;

    /**
     * Mirrors SearchState's hot-only flag; toggleHotOnly keeps the two and the button style in
     * step.
     */
    boolean hotOnly=false;

    /**
     * One layout manager per result type, so refreshResults scrolls the same instance that
     * setupRecycler attached to that type's RecyclerView.
     */
    private HashMap<String,LinearLayoutManager> layoutManagers=new HashMap<>();

    /**
     * Fills the list for the current type: type "2" fills the link list and shows the count,
     * filter row and top bar; any other type fills the user list and hides them. If the update
     * ends a load-more, the load-more is closed and the scroll position stays; otherwise the list
     * jumps to the top for a fresh query.
     */
    private void refreshResults(){
        if("2".equals(getSearchState().getType())){
            topShowLayout.setVisibility(View.VISIBLE);
            countView.setVisibility(View.VISIBLE);
            countView.setText(dataManager.getCountText(getSearchState().getType()));
            tagLayout.setVisibility(View.VISIBLE);
            linkAdapter.setItems(dataManager.getResult().getItems(getSearchState().getType()));
            linkAdapter.refresh();
            linkSwipeLayout.setVisibility(View.VISIBLE);
            userSwipeLayout.setVisibility(View.GONE);
            if(linkAdapter.isLoadingMore()){
                linkAdapter.finishLoadMore();
            }else{
                getLayoutManager(getSearchState().getType()).scrollToPosition(0);
            }
        }else{
            tagLayout.setVisibility(View.GONE);
            topShowLayout.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
            userAdapter.setItems(dataManager.getResult().getItems(getSearchState().getType()));
            userAdapter.refresh();
            linkSwipeLayout.setVisibility(View.GONE);
            userSwipeLayout.setVisibility(View.VISIBLE);
            if(userAdapter.isLoadingMore()){
                userAdapter.finishLoadMore();
            }else{
                getLayoutManager(getSearchState().getType()).scrollToPosition(0);
            }
        }
    }    

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void toggleHotOnly(){
        if(hotOnly){
            hotOnly=false;
            hotOnlyButton.setBackground(getResources().getDrawable(R.drawable.corner_bg_search_blue));
            hotOnlyButton.setTextColor(getResources().getColor(R.color.top_search_back_color));
        }else{
            hotOnly=true;
            hotOnlyButton.setBackground(getResources().getDrawable(R.drawable.corner_bg_bule));
            hotOnlyButton.setTextColor(getResources().getColor(R.color.white));
        }
        getSearchState().setHotOnly(hotOnly);
    }


    /**
     * Builds one filter chip, highlighted when its text equals the current label. A tap closes the
     * panel, maps the label back to its key, shows the label on the matching dropdown and searches
     * again with the current keyword. Example: with filterType 2, tapping the first category chip
     * stores key null and shows that label.
     */
    private View createFilterItem(final String text,String selected){
        SearchTextView v = new SearchTextView(this);
        v.setText(text);
        if(text.equals(selected)){
            v.setSelectedStyle();
        }else {
            v.setNormalStyle();
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetFilterPanel();
                if(filterType== 1){
                    getSearchState().setTime(findTimeKey(text));
                    timeSelectView.setText(text);
                    setDropdownStyle(timeSelectView, false);
                    searchAgain();
                }else{
                    getSearchState().setCategory(findCategoryKey(text));
                    categorySelectView.setText(text);
                    setDropdownStyle(categorySelectView, false);
                    searchAgain();
                }
            }
        });
        return v;
    }

    /**
     * Acts as a toggle. If the mask is already visible for the same filter, the panel is closed.
     * Otherwise the mask is shown for the target filter and chips are built from that filter's
     * names, with the current label selected. Both dropdowns are reset first, so only one can look
     * pressed.
     */
    private void showFilterPanel(int targetType){
        tagLayout.removeAllViews();

        setDropdownStyle(timeSelectView, false);
        setDropdownStyle(categorySelectView, false);
        if(maskLayout.isShown()&&(filterType==targetType)){
            maskLayout.setVisibility(View.GONE);
        }else{
            maskLayout.setVisibility(View.VISIBLE);
            filterType=targetType;
            if(targetType== 1){
                setDropdownStyle(timeSelectView, true);
                addFilterItems(timeNames,timeSelectView.getText().toString());
            }else{
                setDropdownStyle(categorySelectView, true);
                addFilterItems(categoryNames,categorySelectView.getText().toString());
            }
        }
    }

    private void setDropdownStyle(TextView textView,boolean pressed){
        if(pressed){
            Drawable drawable= getResources().getDrawable(R.drawable.search_drop_pre);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, null, drawable, null);
            textView.setTextColor(getResources().getColor(R.color.del_color));
            textView.setBackgroundResource(R.drawable.corner_bg_del_blue);
        }else {
            Drawable drawable= getResources().getDrawable(R.drawable.search_drop);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, null, drawable, null);
            textView.setTextColor(getResources().getColor(R.color.top_search_back_color));
            textView.setBackgroundResource(R.drawable.corner_bg_search_blue);
        }
    }

    /**
     * Attaches the cached layout manager for the type and a scroll listener. Scrolling either list
     * marks both adapters as scrolling, and idle clears the flag on both.
     */
    private void setupRecycler(String type,RecyclerView view){
        view.setLayoutManager(getLayoutManager(type));
        view.setHasFixedSize(true);
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        userAdapter.setScrolling(false);
                        linkAdapter.setScrolling(false);
                        break;
                    default:
                        userAdapter.setScrolling(true);
                        linkAdapter.setScrolling(true);
                        break;
                }

                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }
    /**
     * Adds one chip per entry to tagLayout in array order; callers clear the layout first, so
     * chips do not pile up.
     */
    private void addFilterItems(String[] items,String selected){
        for(int i=0;i<items.length;i++){
            tagLayout.addView(createFilterItem(items[i],selected));
        }
    }

    /**
     * Only sets the result type in the search state; no keyword is stored here.
     */
    private void recordKeyword(String type) {
        dataManager.getSearchState().setType(type);
    }


    /**
     * Returns the cached manager for the type, creating a vertical one on first request. A
     * LayoutManager can belong to only one RecyclerView, so a new instance on each call would
     * break the scroll in refreshResults.
     */
    private LinearLayoutManager getLayoutManager(String type){
        LinearLayoutManager manager=null;

        if(layoutManagers.containsKey(type)){
            manager=layoutManagers.get(type);
        }else{
            manager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
            layoutManagers.put(type,manager);
        }

        return manager;
    }



    /**
     * Stores the keyword, starts the search and reloads the history list. Results arrive later
     * through the SearchDataListener callbacks.
     */
    private void doSearch(String searchKey) {
        getSearchState().setKeyword(searchKey);
        dataManager.search();
        refreshHistory();
    }

    private class SearchHistoryAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public SearchHistoryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public String getItemTitle(int cursor) {
            return historyList.get(cursor);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the adapter can be attached before the history is
            // first loaded.
            return historyList != null ? historyList.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return getItemTitle(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int cursor, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.search_history_item, null);
                holder.titleView =(TextView) convertView.findViewById(R.id.title);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.del);
                holder.deleteLayout=(LinearLayout)convertView.findViewById(R.id.delLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String title=getItemTitle(cursor);
            holder.titleView.setText(getItemTitle(cursor));
            View.OnClickListener deleteLi = new DeleteListener(title);
            View.OnTouchListener hideKeyboard=new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    return false;
                }
            };
            holder.titleView.setOnTouchListener(hideKeyboard);
            holder.deleteIcon.setOnClickListener(deleteLi);
            holder.deleteLayout.setOnClickListener(deleteLi);
            final String keyword=holder.titleView.getText().toString();
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoadingDialog();
                    searchView.setTextNoShowList(keyword);
                    doSearch(keyword);
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView titleView;
            ImageView deleteIcon;
            LinearLayout deleteLayout;
        }

        /**
         * Bound to one title; deletes that keyword from stored history and reloads the list.
         */
        class DeleteListener implements View.OnClickListener {
            String title;

            DeleteListener(String title) {
                this.title = title;
            }

            @Override
            public void onClick(View v) {
                SearchHistoryManager.getInstance(SearchActivity_.this).remove(title);
                refreshHistory();
            }
        }
    }

    /**
     * Maps a label to the key at the same index, so timeNames and timeKeys must line up. Returns
     * null when no label matches.
     */
    private String findTimeKey(String name){
        for(int i=0;i<timeNames.length;i++){
            if(name.equals(timeNames[i])){
                return timeKeys[i];
            }
        }
        return null;
    }

    /**
     * Same index lookup over the category arrays. Index 0 holds a null key, so picking the first
     * entry clears the category, and an unknown label gives null too.
     */
    private String findCategoryKey(String name){
        for(int i=0;i<categoryNames.length;i++){
            if(name.equals(categoryNames[i])){
                return categoryKeys[i];
            }
        }
        return null;
    }


    /**
     * Closes the filter panel: both dropdowns unpressed, chips removed and the mask hidden.
     */
    private void resetFilterPanel() {
        setDropdownStyle(timeSelectView, false);
        setDropdownStyle(categorySelectView, false);
        tagLayout.removeAllViews();
        maskLayout.setVisibility(View.GONE);
    }

    /**
     * Binds views and listeners only. Adapters and filter data are set up in initData, which
     * onCreate calls afterwards.
     */
    private void initViews() {

        StatusBarUtil.setStatusBarPadding(this,findViewById(R.id.status_bar_main));
        imageLoader = new AvatarViewer(this);

        topShowLayout=(LinearLayout) findViewById(R.id.topShow);


        historyListView = (ListView) findViewById(R.id.searchHistory);
        errorMessageView = (TextView) findViewById(R.id.error_message);
        noSearchItemLayout = (LinearLayout) findViewById(R.id.no_search_item);
        noSearchItemLayout.setVisibility(View.GONE);
        searchResultLayout = (RelativeLayout) findViewById(R.id.searchResultLayout);
        deleteAllButton = (TextView) findViewById(R.id.delete_all_history);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_delete);
        // Shrinks the delete icon's drawn size by 6 pixels in each dimension; the bounds are
        // needed for setCompoundDrawables to draw it at all.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth()-6, drawable.getIntrinsicHeight()-6);
        deleteAllButton.setCompoundDrawables(drawable,null,null,null);
        deleteAllButton.setOnClickListener(this);
        searchView=(SearchView)findViewById(R.id.main_search_layout);
        searchView.setSearchViewListener(this);
        searchHistoryLayout = (RelativeLayout) findViewById(R.id.search_history_layout);
        tagLayout=(AutoLinefeedLayout) findViewById(R.id.autoLine);
        tagLayout.setOnClickListener(this);
        // Hides the keyboard when the history or result area is touched. Returning false lets the
        // touch go on to scrolling and clicks.
        View.OnTouchListener hideKeyboard=new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        };
        searchHistoryLayout.setOnTouchListener(hideKeyboard);
        searchResultLayout.setOnTouchListener(hideKeyboard);
        historyListView.setOnTouchListener(hideKeyboard);
        emptyLayout = (LinearLayout)  findViewById(R.id.search_empty_layout);
        linkSwipeLayout=(CTSwipeRefreshLayout)findViewById(R.id.ct_swipe_Link);
        userSwipeLayout=(CTSwipeRefreshLayout)findViewById(R.id.ct_swipe_User);
        linkRecyclerView=(RecyclerView)findViewById(R.id.recycler_view_Link);
        userRecyclerView=(RecyclerView)findViewById(R.id.recycler_view_User);

        searchView=(SearchView)findViewById(R.id.main_search_layout);
        searchView.hideList();
        searchView.setSearchViewListener(this);

        // Type keys match the values refreshResults and currentSwipeLayout test: "2" is the link
        // list, "3" the user list.
        setupRecycler("2", linkRecyclerView);
        setupRecycler("3", userRecyclerView);

        // Pull-to-refresh reruns the search with the current state and shows no loading dialog;
        // onSearchResult or onSearchError stops the spinner.
        linkSwipeLayout.setOnRefreshListener(new CTSwipeRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                dataManager.search();
            }
        } );
        userSwipeLayout.setOnRefreshListener(new CTSwipeRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                dataManager.search();
            }
        } );

        countView=(TextView)findViewById(R.id.count);
        hotOnlyButton=(TextView)findViewById(R.id.see_hot_only);
        hotOnlyButton.setOnClickListener(this);

        timeSelectView=(TextView)findViewById(R.id.time_hot_select);
        timeSelectView.setOnClickListener(this);
        categorySelectView=(TextView)findViewById(R.id.category_select);
        categorySelectView.setOnClickListener(this);

        // The footer must be added before the adapter is set in initData, so it is in place when
        // the list is first drawn.
        historyFooterView=createFooterView();
        historyListView.addFooterView(historyFooterView);
        maskLayout=(LinearLayout)findViewById(R.id.mask);
        maskLayout.setOnClickListener(this);

    }

    /**
     * Picks the link swipe layout for type "2" and the user one for any other type, so the spinner
     * that is stopped matches the list that refreshed.
     */
    private CTSwipeRefreshLayout currentSwipeLayout(){
        return "2".equals(currentType())?linkSwipeLayout:userSwipeLayout;
    }

    private String currentType(){
        return getSearchState().getType();
    }

    private void showHistory(){
        viewState = 1;
        searchHistoryLayout.setVisibility(View.VISIBLE);
        searchResultLayout.setVisibility(View.GONE);
    }

    /**
     * Starts with both lists hidden, then shows either the empty-result panel or the current
     * type's list. When the count is 0 and the result code is 1, a non-empty server message
     * replaces the default no-result text.
     */
    private void showResults(){
        viewState  =  2;
        searchResultLayout.setVisibility(View.VISIBLE);
        searchHistoryLayout.setVisibility(View.GONE);
        linkSwipeLayout.setVisibility(View.GONE);
        userSwipeLayout.setVisibility(View.GONE);

        if(dataManager.getCount(getSearchState().getType())==0){
            noSearchItemLayout.setVisibility(View.VISIBLE);
            errorMessageView.setText(getString(R.string.no_search_item));
            if(dataManager.getResult().getCode()==1){
                String dataE=dataManager.getResult().getMessage();
                if(!TextUtils.isEmpty(dataE)){
                    errorMessageView.setText(dataE);
                }
            }
        }else{
            noSearchItemLayout.setVisibility(View.GONE);
            currentSwipeLayout().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the filter labels and keys, then the adapters. The category arrays hold one more slot
     * than there are subjects: slot 0 is the all-categories entry with a null key. Example: 3
     * subjects give arrays of length 4, filled from index 1. HashMap iteration order is not
     * defined, so the category order is not fixed.
     */
    private void initData() {
        Resources resources = getResources();
        timeNames = resources.getStringArray(R.array.search_time_select);
        timeKeys = resources.getStringArray(R.array.search_time_select_key);

        // A shallow copy of the shared subject map; only the copy is iterated.
        HashMap<String, Subject> clone = (HashMap<String, Subject>) EvneNiaApp.subjects.clone();
        int length = clone.size();
        categoryNames = new String[length + 1];
        categoryKeys = new String[length + 1];
        categoryNames[0] = "全部分类";
        categoryKeys[0] = null;

        int index = 1;
        for (Map.Entry<String, Subject> entry : clone.entrySet()) {
            String key = entry.getKey();
            Subject subject = entry.getValue();
            categoryNames[index] = subject.getName();
            categoryKeys[index] = key;
            index++;
        }

        // The first entry of each array is shown as the starting label.
        timeSelectView.setText(timeNames[0]);
        categorySelectView.setText(categoryNames[0]);

        historyFooterView.setOnClickListener(this);
        historyAdapter = new SearchHistoryAdapter(this);
        historyListView.setAdapter(historyAdapter);
        userAdapter=new SearchUserAdapter(this,userRecyclerView);
        userAdapter.setImageViewer(imageLoader);
        userAdapter.setLoadMoreListener(adapterListener);
        userRecyclerView.setAdapter(userAdapter);
        favoritePresenter = new FavoritePresenter(this, this, null);


        linkAdapter = new LinkListAdapter(this,linkRecyclerView, favoritePresenter);
        // Sets the link adapter's parameters and mode before the adapter is attached to the
        // RecyclerView.
        linkAdapter.setParams(null,null, "10");
        linkAdapter.setMode(LinkListAdapter.DEFAULT_MODE);
        linkAdapter.setImageListener(new LinkListAdapter.ImageListener() {
            @Override
            public void onImageClick(Link link, ImageView imageView) {
                // Opens the full image when one is set and falls back to the thumbnail otherwise.
                String url=TextUtils.isEmpty(link.getImgUrl())?link.getThumbUrl():link.getImgUrl();
                imageLoader.show(imageView, url);
            }
        });
        linkAdapter.setLoadMoreListener(adapterListener);
        linkRecyclerView.setAdapter(linkAdapter);
        refreshHistory();
    }


    /**
     * Shared by both result adapters. Both ask the same data manager to load the next page for the
     * current state.
     */
    private ListAdapterListener.LoadMoreListener adapterListener = new ListAdapterListener.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            dataManager.loadMore();
        }
    };

    /**
     * Reloads the stored history. The empty view depends on the full count. With 13 or more
     * entries and the list not yet expanded, only the shortened list is shown and the footer
     * appears. Example: 15 entries show the limited list plus footer; after a footer tap,
     * historyFull is true and all 15 show without it. The null check covers calls made before the
     * adapter exists.
     */
    private void refreshHistory(){
        historyList = SearchHistoryManager.getInstance(this).getAll();
        if (historyList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

        if (historyFull) {
            historyFooterView.setVisibility(View.GONE);
        } else if (historyList.size() >= 13) {
            historyList = SearchHistoryManager.getInstance(this).getLimited();
            historyFooterView.setVisibility(View.VISIBLE);

        } else {
            historyFooterView.setVisibility(View.GONE);
        }
        if(historyAdapter!=null){
            historyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Inflated without a parent, because ListView.addFooterView supplies the layout parameters.
     */
    private View createFooterView() {
        View v = LayoutInflater.from(this).inflate(R.layout.search_bottom, null);
        TextView textView = (TextView) v.findViewById(R.id.text);
        ImageView imageView = (ImageView) v.findViewById(R.id.icon);
        textView.setText(this.getResources().getText(R.string.get_more_history));
        imageView.setImageResource(R.drawable.ic_histrory_more);
        textView.setTextColor(getResources().getColor(R.color.font_link_list_item_title_default));
        return v;
    }

    /**
     * Repeats the query with the stored keyword after a filter change, and reloads history as
     * doSearch does.
     */
    private void searchAgain(){
        showLoadingDialog();
        doSearch(getSearchState().getKeyword());
    }


    @Override
    public void onRequestSuccess(int type, Object result) {
        switch (type) {
            case 4:
                dismissLoadingDialog();
                ToastUtils.show(this,R.string.toast_favorites_add_favorites);
                break;
            case 5:
                dismissLoadingDialog();
                ToastUtils.show(this,R.string.toast_favorites_cancle_favorites);
                break;
        }
        linkAdapter.updateItems();
    }

    @Override
    public void onRequestFailed(int type, int resultFlag, String message) {
        userAdapter.refresh();
        switch (type) {
            case 2:
            case 3:
                boolean flag = handleResultCode(this, resultFlag);
                if (!flag) {
                    if (TextUtils.isEmpty(message)) {
                        if (type == 2) {
                            ToastUtils.show(this,R.string.toast_link_voted_fail,message);
                        } else {
                            ToastUtils.show(this,R.string.toast_link_remove_voted_fail,message);
                        }
                    } else {
                        ToastUtils.show(this,message);
                    }
                }
                break;
            case 4:
            case 5:
                flag = handleResultCode(this, resultFlag);
                if (!flag) {
                    if (TextUtils.isEmpty(message)) {
                        if (type == 4) {
                            ToastUtils.show(this,R.string.toast_favorites_add_fail);
                        } else {
                            ToastUtils.show(this,R.string.toast_favorites_cancle_fail);
                        }
                    } else {
                        ToastUtils.show(this,message);
                    }
                }
                break;
            default:
                ToastUtils.show(this,message);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        if(searchView.isListShown()){
            searchView.hideList();
        }else{
            if(viewState==2){
                showHistory();
            }else if(viewState ==1){
                finish();
            }
        }


    }


    @Override
    public void onClick(View v) {
        if (v.equals(historyFooterView)) {
            historyFull = true;
            refreshHistory();
        } else if (v.equals(deleteAllButton)) {
           showDialog(4);
        }else if(v.equals(hotOnlyButton)){
            toggleHotOnly();
            restartSearch();
        }else if(v.equals(timeSelectView)){
            showFilterPanel(1);
        }else if(v.equals(categorySelectView)){
            showFilterPanel(2);
        }else if(v.equals(maskLayout)||v.equals(tagLayout)){
            resetFilterPanel();
        }
    }


    /**
     * Searches again with the current state but does not reload history, unlike doSearch.
     */
    public void restartSearch(){
        showLoadingDialog();
        dataManager.search();
    }

    /**
     * Creates the data manager on first call and registers this activity for its callbacks. Every
     * read of the search state goes through here, so the manager exists before it is used.
     */
    public SearchState getSearchState(){
        if(dataManager==null){
            dataManager=new SearchDataManager(this);
            dataManager.setListener(this);
        }
        return dataManager.getSearchState();
    }

    ///////////////////////////////////////////////////////////////////////////
    // data operation listeners
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onLinksLoaded(int action, ArrayList<Link> links, int count) {

    }

    @Override
    public void onLinksRefreshed(ArrayList<Link> links) {

    }

    ///////////////////////////////////////////////////////////////////////////
    // dialogs
    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 4:
                dialog = new ConfirmDialog(SearchActivity_.this) {

                    @Override
                    public void onPositiveClick(ConfirmDialog dlg) {
                        dlg.cancel();
                        historyList = SearchHistoryManager.getInstance(SearchActivity_.this).clearAll();
                        if (historyList.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        historyFooterView.setVisibility(View.GONE);
                        historyAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNegativeClick(ConfirmDialog dlg) {
                        dlg.cancel();
                    }
                };
                ((ConfirmDialog) dialog).setTitle(R.string.dialog_setting_all_history);
                ((ConfirmDialog) dialog).setPositiveText(R.string.str_ok);
                ((ConfirmDialog) dialog).setNegativeText(R.string.str_cancle);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    ///////////////////////////////////////////////////////////////////////////
    // onEvents
    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getSearchState() runs first and creates the data manager, so its state is reset and set
        // to links before any view reads it. initViews must run before initData, which writes to
        // the filter views and the footer.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_);
        getSearchState().reset();
        recordKeyword("2");
        initViews();
        initData();
        searchView.editText.requestFocus();
        showHistory();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes any loading dialog left open before the other screen was started.
        dismissLoadingDialog();
        // Passes the result on only while the shared holder has a listener and is enabled, and
        // only when there is data.
        if(ActivityResultHolder.listener!=null && ActivityResultHolder.enabled && data!=null){
            ActivityResultHolder.listener.onActivityResult(requestCode, resultCode, data);
        }

        // copy the state of the link changed elsewhere into the listed link
        Link link = EvneNiaApp.currentLink;
        // Copies the votes, voted flag and saved flag of EvneNiaApp.currentLink into the listed
        // link with the same id. Only the first match is updated. An empty or null list returns
        // early.
        if (link != null) {
            int id = link.getId();
            List<Link> links = dataManager.getResult().getItems(getSearchState().getType());
            if (links == null || links.size() == 0)
                return;
            for (Link oldLink : links) {
                if (oldLink.getId() == id) {
                    oldLink.setUps(link.getUps());
                    oldLink.setUped(link.isUped());
                    oldLink.setSaved(link.isSaved());
                    break;
                }
            }
            // Redraws the link list so the copied votes and favorite state show up.
            if (linkAdapter != null) {
                linkAdapter.refresh();
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Closes the keyboard tied to the search box when the screen loses focus.
        InputMethodManager inputManager = (InputMethodManager)    getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow( searchView.editText.getWindowToken(), 0);


    }


    ///////////////////////////////////////////////////////////////////////////
    // SearchDataListener
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onSearchResult(SearchDataManager data) {
        if(currentSwipeLayout().isRefreshing()){
            currentSwipeLayout().finishRefresh();
        }
        searchView.hideList();
        dismissLoadingDialog();
        dataManager=data;
        if(data!=null){
            refreshResults();
            showResults();
        }
    }

    @Override
    public void onSearchError(int error, String message) {
        searchView.hideList();
        if(currentSwipeLayout().isRefreshing()){
            currentSwipeLayout().finishRefresh();
        }
        if(userAdapter.isLoadingMore()){userAdapter.finishLoadMore();}
        if(linkAdapter.isLoadingMore()){linkAdapter.finishLoadMore();}
        dismissLoadingDialog();
        ToastUtils.show(this,message);
        if(error ==1){
            refreshResults();
            showResults();
        }
    }

    @Override
    public void onKeywordChanged(int error, String message) {
        getSearchState().setKeyword(message);
        if(TextUtils.isEmpty(message)&&error==200){
            showHistory();
        }
    }

    @Override
    public void onSearch(String typeet) {
        showLoadingDialog();
        doSearch(typeet);
    }

    @Override
    public void onLinksInserted(ArrayList<Link> links, int postion, int length) {

    }
}
