/*
 * Shows one tab of search results in a list and, for some search types, a filter panel of tappable
 * tags for section type and category. The search type is passed in the arguments by newInstance
 * and read in onCreate; onCreateView then builds the views and the adapter. Results arrive from
 * the host SearchActivity's SearchManager on first visibility or from a SEARCH_SUCCESS event, and
 * refreshResults loads the matching list into the adapter and switches between the list and the
 * empty layout. Collect, comment and like actions go through MyActionPresenter, which reports back
 * through onActionResult and onActionError, while comment selection and the hot toggle are passed
 * to the host's CommentCallback.
 */
package com.belvinia.evnenia.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.ActionListAdapter;
import com.belvinia.evnenia.callback.ActionCallback;
import com.belvinia.evnenia.callback.listener.LinkEventListener;
import com.belvinia.evnenia.entity.PersonComment;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.frament.BaseFrament;
import com.belvinia.evnenia.mine.util.CommentCallback;
import com.belvinia.evnenia.mine.util.MyEvent;
import com.belvinia.evnenia.mvp.presenter.MyActionPresenter;
import com.belvinia.evnenia.search.SearchAdapter;
import com.belvinia.evnenia.search.SearchManager;
import com.belvinia.evnenia.search.SearchResultAdapter;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.util.TypeUtil.PageType;
import com.belvinia.evnenia.view.AutoLinefeedLayout;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.customfont.SearchTextView;
import com.belvinia.evnenia.view.customfont.TextView;
import com.belvinia.evnenia.mine.view.LoadingView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class SearchFragment extends BaseFrament implements View.OnClickListener, ActionCallback{

	private String searchType;
	
	private View rootView ;
	
	private LinearLayout searchTypeLayout;
	
	TextView category;
	
	private TextView hotTextView;
	
	private LinearLayout filterLayout;
	
	private FrameLayout resultContainer;
	
	
	private TextView emptyTextView;
	
	private AutoLinefeedLayout tagLayout;

	boolean seeHot = false;

	/**
	 * Static, so its value is shared by every instance of this fragment: togglePanel compares
	 * against the panel last opened in any instance, where 1 is the type panel and 2 the category
	 * panel.
	 */
	static int selectedType = 0;
	
	/**
	 * categoryNames and categoryValues are parallel arrays, so the name at index i maps to the key
	 * at the same index; typeNames and typeValues pair the same way.
	 */
	private String[] categoryNames;

	private String[] typeNames;

	private String[] typeValues;

	private String[] categoryValues;


	private LinearLayoutManager layoutManager;
	
	private boolean hidden;
	
	
	CommentCallback callback;
	
	TextView typeTextView;

	private HashMap<String, LinearLayoutManager> layoutManagers = new HashMap<>();

	ActionListAdapter.AdapterListener adapterListener = new SearchAdapterListener(this);
	
	LinkEventListener searchListener = new SearchResultListener(this);
	
	SearchAdapter adapter;
	
	private RecyclerView recyclerView;

	private CTSwipeRefreshLayout swipeRefreshLayout;

	LoadingView popupMenu;
	
	MyActionPresenter actionPresenter;
	
    private SearchManager searchManager;
	
    private LinearLayout emptyLayout;

	/**
	 * The type is stored under "param1" and read back in onCreate; the values "2" and "5" turn on
	 * the type and tag selectors in refreshResults.
	 */
	public static SearchFragment newInstance(String searchType){
		SearchFragment fragment = new SearchFragment();
		Bundle args = new Bundle();
		args.putString("param1", searchType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// If the host activity does not implement CommentCallback, the cast throws, the exception
		// is caught, and callback stays null.
		try {
			callback = (CommentCallback) activity;
		} catch (ClassCastException e) {
			// host does not provide comment callbacks
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			searchType = getArguments().getString("param1");
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// onEvent reads this flag and drops events while the fragment is hidden.
		this.hidden = hidden ;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated tree is kept across view recreation and reused, but initViews and initData
		// still run every time, so they rebind listeners and build a new presenter and adapter on
		// the same views.
		if (rootView == null){
			rootView = inflater.inflate(R.layout.fragment_search_result, container, false);
		}
		initViews();
		initData();
		return rootView;
	}
	

	private void initViews() {
		actionPresenter = new MyActionPresenter(getActivity(),this);
		popupMenu = new LoadingView(getActivity());
		searchTypeLayout = (LinearLayout)rootView.findViewById(R.id.layout_search_type);
		category = (TextView)rootView.findViewById(R.id.txt_category);
		hotTextView = (TextView)rootView.findViewById(R.id.txt_wantsee);
		hotTextView.setOnClickListener(this);
		swipeRefreshLayout = (CTSwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);
		recyclerView = (RecyclerView)rootView.findViewById(R.id.result_list);
		layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		emptyLayout = (LinearLayout)rootView.findViewById(R.id.empty_layout);
		emptyLayout.setVisibility(View.GONE);
		emptyTextView = (TextView)rootView.findViewById(R.id.txt_empty_info);
		resultContainer = (FrameLayout)rootView.findViewById(R.id.frame_main_container);
		tagLayout = (AutoLinefeedLayout)rootView.findViewById(R.id.tag_layout);
		tagLayout.setOnClickListener(this);
		filterLayout = (LinearLayout)rootView.findViewById(R.id.popup_filter_layout);
		filterLayout.setOnClickListener(this);
		recyclerView.setHasFixedSize(true);
		// Clearing first keeps repeated onCreateView calls on the reused RecyclerView from
		// stacking several ScrollListener instances.
		recyclerView.clearOnScrollListeners();
		recyclerView.addOnScrollListener(new ScrollListener(this));
		swipeRefreshLayout.setOnRefreshListener(new RefreshListener(this));
		typeTextView = (TextView)rootView.findViewById(R.id.txt_show_type);
		typeTextView.setOnClickListener(this);
		category = (TextView)rootView.findViewById(R.id.txt_category);
		category.setOnClickListener(this);
		// searchType must be non-null here. Only "2" shows the selector at this point;
		// refreshResults later shows it for "5" as well.
		if (searchType.equals("2")){
			searchTypeLayout.setVisibility(View.VISIBLE);
			
		}
		else{
			searchTypeLayout.setVisibility(View.GONE);
		}
	}

	private void initData() {
		
		Resources resources = getResources();
		typeNames = resources.getStringArray(R.array.search_section_type_array);
		typeValues = resources.getStringArray(R.array.search_type_array);
		// The loop works on a shallow copy of the app-wide subject map, and the category order
		// follows that HashMap's iteration order.
		HashMap<String, Subject> subjects =  (HashMap<String, Subject>) EvneNiaApp.subjectMap.clone();
		// Slot 0 holds the fixed "all" label with a null value, so subjects fill from index 1;
		// with 3 subjects both arrays have length 4 and indexes 1 to 3 hold the subjects.
		int index = 1;
		categoryNames = new String[subjects.size() + 1];
		categoryValues = new String[subjects.size() + 1];
		categoryNames[0] = "全部分类";
		categoryValues[0] = null;
		for(Map.Entry<String, Subject> entry : subjects.entrySet()){
			String key = entry.getKey();
			Subject subject = entry.getValue();
			categoryNames[index] = subject.getName_cn();
			categoryValues[index] = key;
			index ++;
		}
		typeTextView.setText(typeNames[0]);
		category.setText(categoryNames[0]);

		// The field is typed as SearchAdapter, so the cast is needed to reach setPageType on
		// SearchResultAdapter.
		adapter = new SearchResultAdapter(getActivity(), recyclerView, searchListener);
		((SearchResultAdapter) adapter).setPageType(PageType.OTHER);
		adapter.setAdapterListener(adapterListener);
		adapter.setLoadingView(popupMenu);
		recyclerView.setAdapter(adapter);
	}
	
	@Subscribe
	public void onEvent(MyEvent event){
		// Only SEARCH_SUCCESS events are handled, and their data must be a SearchManager, or the
		// cast below throws.
		if(hidden){
			return ;
		}
		else if (event.type == MyEvent.EventType.SEARCH_SUCCESS){
			searchManager = (SearchManager)event.data;
			refreshResults();
		}
	}
	
	/**
	 * The tag whose text equals the current tab label gets the selected style, and each tag's
	 * click goes to a TagClickListener holding its own text.
	 */
	private View createTagView(String tag, String current){
		SearchTextView textView = new SearchTextView(getActivity());
		textView.setText(tag);
		if (tag.equals(current)){
			textView.setSelectedStyle();
		}
		else{
			textView.setNormalStyle();
		}
		textView.setOnClickListener(new TagClickListener(this, tag));
		return textView;
	}
	
	private void updateTabStyle(TextView textView, boolean on){
		if (on){
			// setCompoundDrawables uses the drawable's existing bounds, so they are set to its
			// minimum size first. The up arrow and the selected color mark the open tab.
			Drawable upDrawable = getResources().getDrawable(R.drawable.expand_up);
			upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
			textView.setCompoundDrawables(null, null, upDrawable, null);
			textView.setTextColor(getResources().getColor(R.color.switch_text_selected));
		}
		else{
			Drawable downDrawable = getResources().getDrawable(R.drawable.expand_down);
			downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
			textView.setCompoundDrawables(null, null, downDrawable, null);
			textView.setTextColor(getResources().getColor(R.color.switch_text_unselected));
		}
	}
	
	private void addTags(String[] tags, String current){
		for (int i = 0; i < tags.length; i++) {
			tagLayout.addView(createTagView(tags[i], current));
		}
	}
	
	/**
	 * A linear search by display text that returns the value at the same index; it returns null
	 * both for the "all" entry and for text that is not in the list.
	 */
	final String getCategoryValue(String text){
		for (int i = 0; i <categoryNames.length; i++) {
			if (text.equals(categoryNames[i])){
				return categoryValues[i];
			}
		}
		return null;
	}

	private String getTypeValue(String text){
		for (int i = 0; i <typeNames.length; i++) {
			if (text.equals(typeNames[i])){
				return typeValues[i];
			}
		}
		return null;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_show_type:
			togglePanel(1);
			break;
		case R.id.txt_category:
			togglePanel(2);
			break;
		case R.id.popup_filter_layout:
			hidePanels();
			break;
		case R.id.txt_wantsee:
			toggleSeeHot();
			// By this point the new seeHot value has already been written to the activity's search
			// parameters.
			callback.onSeeHotChanged();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Collapses both tabs, drops the tag views and hides the panel, which leaves it ready for the
	 * next togglePanel.
	 */
	final void hidePanels() {
		updateTabStyle(typeTextView, false);
		updateTabStyle(category, false);
		tagLayout.removeAllViews();
		filterLayout.setVisibility(View.GONE);
	}

	private void toggleSeeHot(){
		if (seeHot){
			seeHot = false;
			hotTextView.setTextColor(getResources().getColor(R.color.switch_text_unselected));
		}
		else {
			seeHot = true;
			hotTextView.setTextColor(getResources().getColor(R.color.switch_text_selected));
		}
		((SearchActivity)getActivity()).getSearchParams().setSeeHot(seeHot);
	}
	
	/**
	 * Tags and tab styles are reset first so that only one tab is ever highlighted. For example,
	 * with the type panel open (selectedType 1), tapping type again hides it, while tapping
	 * category keeps the panel visible, sets selectedType to 2 and rebuilds it with the category
	 * tags.
	 */
	private void togglePanel(int type) {
		tagLayout.removeAllViews();
		updateTabStyle(typeTextView, false);
		updateTabStyle(category, false);
		if (filterLayout.isShown() && selectedType == type){
			filterLayout.setVisibility(View.GONE);
		}
		else {
			filterLayout.setVisibility(View.VISIBLE);
			selectedType = type;
			if (type == 1){
				updateTabStyle(typeTextView, true);
				addTags(typeNames, typeTextView.getText().toString());
			}
			else{
				updateTabStyle(category, true);
				addTags(categoryNames, category.getText().toString());
			}
		}
	}

	@Override
	public void onActionResult(int requestCode, Object result) {
		switch (requestCode) {
		case 7:
			dismissDialog();
			ToastUtils.show(getActivity(), R.string.cancel_collection_success);
			break;
		case 8:
			dismissDialog();
			ToastUtils.show(getActivity(), R.string.link_collection_success);
			break;
		case 14:
		case 15:
			ToastUtils.show(getActivity(), result.toString());
			break;
		default:
			break;
		}
		adapter.refreshItems();
	}

	@Override
	public void onActionError(int requestCode, int errorCode, String errorMsg) {
		// The switch is on errorCode, not requestCode. A true result from checkPermission
		// suppresses the toast, and an empty message falls back to a fixed string resource in
		// cases 7 to 10.
		switch (errorCode) {
		case 6:
			dismissDialog();
			if (!checkPermission(errorCode)){
				ToastUtils.show(getActivity(), errorMsg);
			}
			break;
		case 7:
			if (!checkPermission(errorCode)) {
				if (!TextUtils.isEmpty(errorMsg)) {
					ToastUtils.show(getActivity(), errorMsg);
				} else {
					ToastUtils.show(getActivity(), R.string.toast_favorites_cancle_fail);
				}
			}
			break;
		case 8:
			// Code 8 refreshes the list before any message is shown.
			adapter.refreshItems();
			if (!checkPermission(errorCode)){
				if (!TextUtils.isEmpty(errorMsg)) {
					ToastUtils.show(getActivity(), errorMsg);
				} else {
					ToastUtils.show(getActivity(), R.string.send_comment_failed);
				}
			}
			break;
		case 9:
			if (!checkPermission(errorCode)) {
				if (!TextUtils.isEmpty(errorMsg)) {
					ToastUtils.show(getActivity(), errorMsg);
				} else {
					ToastUtils.show(getActivity(), R.string.atn_like_failed);
				}
			}
			break;
		case 10:
			if (!checkPermission(errorCode)) {
				if (!TextUtils.isEmpty(errorMsg)) {
					ToastUtils.show(getActivity(), errorMsg);
				} else {
					ToastUtils.show(getActivity(), R.string.atn_like_cancel_failed);
				}
			}
			break;
		case 11:
		case 12:
			if (!checkPermission(errorCode)) {
				ToastUtils.show(getActivity(), errorMsg);
			}
			break;
		default:
			if (!checkPermission(errorCode)) {
				// The application context is used for the toast here rather than the activity.
				ToastUtils.show(EvneNiaApp.appContext, errorMsg);
			}
			break;
		}
	}

	@Override
	public void onCommentSelected(PersonComment comment) {
		callback.onCommentSelected(comment);
	}

	public void sendComment(PersonComment comment, String content, String imgUrl) {
		actionPresenter.sendComment(comment,content,imgUrl);
	}
	
	@Override
	public void onItemChanged(int position, int count) {
		
	}

	@Override
	public void onItemMoved(int fromPosition, int toPosition) {
		
	}

	@Override
	public void onItemRemoved(int position, int count) {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The adapter is null until initData has run.
		if (adapter != null){
			adapter.refreshData();
		}
	}

	@Override
	protected void onFirstVisible() {
		super.onFirstVisible();
		// The first load pulls the manager straight from the host, while later results arrive
		// through onEvent.
		searchManager = ((SearchActivity)getActivity()).getSearchManager();
		refreshResults();
	}
	
	private void refreshResults(){
		// A null here means the views have not been built yet, so there is nothing to refresh.
		if (swipeRefreshLayout ==null){
			return ;
		}
		if (swipeRefreshLayout.isRefreshing()){
			swipeRefreshLayout.stopRefresh();
		}
		
		// For types other than "2" and "5", the list is chosen by this fragment's own type and the
		// selectors are hidden. For "2" and "5", the list follows the type currently chosen in the
		// activity's search parameters.
		if (!"2".equals(searchType) && !"5".equals(searchType)) {
			tagLayout.setVisibility(View.GONE);
			searchTypeLayout.setVisibility(View.GONE);
			adapter.setDataList(searchManager.getSearchResult().getTypeList(searchType));
		}
		else {
			searchTypeLayout.setVisibility(View.VISIBLE);
			tagLayout.setVisibility(View.VISIBLE);
			adapter.setDataList(searchManager.getSearchResult().getTypeList(((SearchActivity)getActivity()).getSearchParams().getSearchType()));
		}
		adapter.refreshData();
		// A pending load-more is completed without moving the scroll position; a fresh result set
		// scrolls back to the top.
		if (adapter.isLoadingMore()){
			adapter.loadMoreComplete();
		}
		else{
			layoutManager.scrollToPosition(0);
		}
		// A null or empty list shows the empty layout in place of the result container.
		if (adapter.getDataList()== null || adapter.getDataList().size() == 0){
			emptyLayout.setVisibility(View.VISIBLE);
			emptyTextView.setText(getString(R.string.empty_info));
			resultContainer.setVisibility(View.GONE);
		}else {
			resultContainer.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			emptyTextView.setText(getString(R.string.empty_info));
		}
	}
}
