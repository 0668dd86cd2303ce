/*
 * Shows a list of notice messages with pull-to-refresh at the top and load-more at the bottom, all
 * backed by the single notices list. On first focus the cached notices are loaded into that list
 * and a refresh starts 100 ms later. A refresh (type 1) sends the id of the first notice and puts
 * its results in front of the list. A load-more (type 2) sends the id of the last notice and adds
 * its results at the end. The list is saved back to the cache whenever the screen stops.
 */
package com.belvinia.evnenia.activity;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.LoadMoreAdapter;
import com.belvinia.evnenia.activity.adapter.NoticeAdapter;
import com.belvinia.evnenia.api.ApiResult;
import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.NoticeLoader;
import com.belvinia.evnenia.entity.NoticeMsg;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.customfont.TextView;

import java.util.ArrayList;

public class NoticeActivity extends BaseActivity{
	private TextView emptyView;
	private CTSwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView; 
	private LinearLayoutManager layoutManager; 
	private NoticeAdapter adapter; 
	
	private NoticeLoader dataLoader;
	/**
	 * The adapter gets this same instance at construction, so the list must only be changed in
	 * place and never reassigned, or the adapter would keep showing the old list.
	 */
	private ArrayList<NoticeMsg> notices= new ArrayList<NoticeMsg>();  
	
	private void initViews(){
		emptyView = (TextView) findViewById(R.id.tv_list_null);
		refreshLayout = (CTSwipeRefreshLayout) findViewById(R.id.ct_swipe_refresh);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new NoticeAdapter(activity, notices, recyclerView);
		recyclerView.setAdapter(adapter);
		// Any scroll state other than idle, such as dragging or settling, marks the adapter as
		// scrolling; only the idle state clears the mark.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				
				switch(newState){
				case RecyclerView.SCROLL_STATE_IDLE:
					adapter.setScrolling(false);
					break;
				default:
					adapter.setScrolling(true);
					break;
				}
			}

		});
		refreshLayout.setOnRefreshListener(new CTSwipeRefreshLayout.OnPullRefreshListener() {
			@Override
			public void onRefresh() {
				// With an empty list, for example on first launch with no cache, the refresh sends
				// 0; otherwise it sends the id of the notice at index 0. The empty view is hidden
				// while loading and shown again by the callback only if the list is still empty.
				long targetId = 0;
				if(notices.size() > 0){
					targetId = notices.get(0).getMsgId();
				}
				emptyView.setVisibility(View.GONE);
				dataLoader.loadNotices(1, targetId, false);				
			}
		});
		adapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
			@Override
			public void onLoadMore() {				
				// Load-more needs the last notice's id, so nothing is requested on an empty list,
				// and the adapter's load-more state is not reset here in that case.
				if(notices.size() > 0){
					long targetId = notices.get(notices.size()-1).getMsgId();
					dataLoader.loadNotices(2, targetId, true);
				}
			}
		});
	}
	/**
	 * A full notifyDataSetChanged is used because a refresh inserts at index 0 and shifts every
	 * existing position.
	 */
	private void refreshAdapter(){
		adapter.notifyDataSetChanged();
	}	
	
	@Override
	protected void applyStatusBarTint(FrameLayout container, int statusBarHeight){
		super.applyStatusBarTint(container, statusBarHeight);
		final View titleBar = findViewById(R.id.title_bar);
		LinearLayout.LayoutParams statusBarParams = (android.widget.LinearLayout.LayoutParams) titleBar.getLayoutParams();
		// The title bar grows by the status bar height and gets the same extra top padding, so its
		// content stays below the status bar; for example, a 48 px bar with a 24 px status bar
		// becomes 72 px tall with 24 px more top padding.
		statusBarParams.height += statusBarHeight;
		titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + statusBarHeight, titleBar.getPaddingRight(), titleBar.getPaddingBottom());
		titleBar.setLayoutParams(statusBarParams);
	}
	@Override
	protected void onFirstFocus() {
		// The cache is read into the shared list and shown before the network refresh. The refresh
		// is posted 100 ms later on the refresh layout rather than started right away.
		dataLoader.loadCache(notices);
		refreshAdapter();
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.autoRefresh();
			}
		}, 100);
		super.onFirstFocus();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		statusBarTint = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		dataLoader = new NoticeLoader(activity);
		initViews();
		
		dataLoader.setCallback(new ApiCallback() {
			// This helper only ever shows the empty view; hiding it happens when a refresh starts.
			private void showEmptyViewIfNeeded(){
				if(notices.size() <= 0){
					emptyView.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public <T> void onSuccess(int type, ApiResult<T> result) {
				// Type 1 results go in at index 0 in the order they were returned, so they come
				// before every existing notice; a null list leaves the list as it was but still
				// stops the refresh spinner.
				if(type == 1) {
					ArrayList<T> noticeResults = result.getList();
					if(noticeResults!=null){
						notices.addAll(0, (ArrayList<NoticeMsg>) noticeResults);
					}
					showEmptyViewIfNeeded();
					refreshLayout.finishRefresh();
					refreshAdapter();
				}else if(type == 2){
					// A null or empty type 2 result tells the adapter there is no more data. Any
					// non-empty result marks the load complete so that the next load-more can
					// fire.
					int size = 0;
					ArrayList<T> noticeResults = result.getList();
					if(noticeResults != null){
						size = noticeResults.size();
						notices.addAll((ArrayList<NoticeMsg>)noticeResults);
					}
					if(size <= 0){
						adapter.setNoMoreData();
					}else{
						adapter.loadMoreComplete();
					}
					refreshAdapter();
					showEmptyViewIfNeeded();
				}
			}

			@Override
			public <T> void onFailure(int type, ApiResult<T> result) {
				// Codes that handleSpecialCode takes care of show no toast here. Either way, the
				// list is left as it was and the same UI state as on success is reset for the
				// request type.
				int code = result.getCode();
				if(!handleSpecialCode(NoticeActivity.this, code)){
					ToastUtils.show(NoticeActivity.this, result.getMessage());
				}
								
				if(type == 1) {
					refreshLayout.finishRefresh();
					showEmptyViewIfNeeded();
				}else if(type == 2){
					showEmptyViewIfNeeded();
					adapter.loadMoreComplete();
				}
			}
		});
	}
	
	@Override
	protected void onStop() {
		// Saving in onStop means the cache read in onFirstFocus holds the list as it was when the
		// screen last stopped; 25 is passed along with the whole list.
		dataLoader.saveCache(notices, 25);
		super.onStop();
	}
	
	
}
