package com.belvinia.evnenia.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.MsgNotificationAdapter;
import com.belvinia.evnenia.manager.UserPrefs;
import com.belvinia.evnenia.manager.MessageCallback;
import com.belvinia.evnenia.manager.MessageStore;
import com.belvinia.evnenia.manager.MsgBadgeUtil;
import com.belvinia.evnenia.manager.MsgStoreListener;
import com.belvinia.evnenia.entity.MsgNotification;
import com.belvinia.evnenia.view.CheckTextGroup;
import com.belvinia.evnenia.view.PullRefreshListView;
import com.belvinia.evnenia.view.TabContent;
import com.belvinia.evnenia.view.customfont.Button;
import com.belvinia.evnenia.view.customfont.TextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 消息通知界面
 */
public class MsgNotificationActivity extends BaseActivity implements OnClickListener{

	private TextView titleView;
	Button allReadButton;
	private ImageButton backTopButton;
	boolean firstUnreadLoad = true;
	boolean firstReadedLoad = true;
	CheckTextGroup tabGroup;
	TabContent tabContent;
	PullRefreshListView unreadListView;
	PullRefreshListView readedListView;
	MessageStore notificationStore;
	static String cachePrefix = "preloadtime_";
	ArrayList unreadList = new ArrayList();
	ArrayList readedList = new ArrayList();
	/**
	 * Both listeners are created with the activity at field initialisation, before onCreate runs.
	 */
	MsgStoreListener storeListener = new StoreListenerImpl(this);
	MessageCallback notifyListener = new NotifyCallbackImpl(this);
	
	private boolean backToMain = false;
	
	@Override
	protected final void applyStatusBarTint(FrameLayout main, int inset) {
		super.applyStatusBarTint(main, inset);
		View titleBar = this.findViewById(R.id.layout_title_bar);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleBar
				.getLayoutParams();
		params.height += inset;
		titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop()
				+ inset, titleBar.getPaddingRight(), titleBar.getPaddingBottom());
		titleBar.setLayoutParams(params);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		statusBarTint = true;
		setContentView(R.layout.msg_notification);
		
		this.backToMain = this.getIntent().getBooleanExtra("backToMain", false);
		// The user id is put in front of the prefix, e.g. id 42 gives "42_preloadtime_", so the
		// last-update keys below become per user, such as "42_preloadtime_notification_unread".
		// The field is static and shared by every instance.
		cachePrefix = UserPrefs.getUserId(this) + "_" + cachePrefix;
		
		titleView = (TextView) findViewById(R.id.tv_title);
		allReadButton = (Button) findViewById(R.id.btn_all_read);
		allReadButton.setOnClickListener(this);
		backTopButton = (ImageButton) findViewById(R.id.btn_back_top);
		backTopButton.setOnClickListener(this);
		
		// The count comes from MessageStore, so the title can be set before the lists exist.
		updateTitleCount();
		
		//未读通知列表
		unreadListView = (PullRefreshListView) findViewById(R.id.listview_unread_notification);
		unreadListView.setLastUpdateKey(cachePrefix + "notification_unread");
		MsgNotificationAdapter unreadAdapter = new MsgNotificationAdapter(this);
		// The adapter keeps this same list object. Items that are restored into it or moved by the
		// sync methods appear after notifyDataSetChanged, without calling setData again.
		unreadAdapter.setData(unreadList);
		unreadListView.setAdapter(unreadAdapter);
		unreadAdapter.setListener(new UnreadAdapterListener(this, unreadAdapter));
		unreadListView.setScrollListener(new UnreadScrollListener(this));
		unreadListView.setRefreshListener(new UnreadRefreshListener(this));
		unreadListView.setStateListener(new UnreadLoadListener(this));
		
		//已读通知列表
		readedListView = (PullRefreshListView) findViewById(R.id.listview_readed_notification);
		readedListView.setLastUpdateKey(cachePrefix + "notification_readed");
		MsgNotificationAdapter readedAdapter = new MsgNotificationAdapter(this);
		readedAdapter.setData(readedList);
		readedListView.setAdapter(readedAdapter);
		readedListView.setScrollListener(new ReadedScrollListener(this));
		readedListView.setRefreshListener(new ReadedRefreshListener(this));
		readedListView.setStateListener(new ReadedLoadListener(this));
		
		tabGroup = (CheckTextGroup) this.findViewById(R.id.msg_notification_tab);
		tabContent = (TabContent) this.findViewById(R.id.msg_notification_tab_content);
		tabGroup.setOnTabSelectListener(new TabSelectListener(this));
		tabContent.setContentListener(new TabContentListener(this));
		
		//初始化存储模块
		notificationStore = new MessageStore(this);
		// The store listener is registered before start(), and restore runs only after the
		// callback is set.
		MessageStore.setStoreListener(this, storeListener);
		notificationStore.start();
		//设置通知回调
		notificationStore.setCallback(notifyListener);
		notificationStore.restoreReadedList(readedList);
		// These fill the lists the adapters already hold, so they must follow setData.
		notificationStore.restoreUnreadList(unreadList);
		
		//刷新消息通知角标
		MsgBadgeUtil.refresh(this);
	}
	
	@Override
	protected void onStart() {
		//把最新消息同步到界面
		syncReadedList();
		syncUnreadList();
		
		
		// Tab index 1 is the read list. Any other index means the unread list.
		if(tabGroup.getCheckedIndex() == 1){
			refreshListView(readedListView);
		}else{
			refreshListView(unreadListView);
		}
		updateTitleCount();
		super.onStart();
	}
	
	@Override
	protected void onStop() {
	    //保存消息到本地
	    notificationStore.persistReadedList(readedList);
	    notificationStore.persistUnreadList(unreadList);
		super.onStop();
	}
	
	@Override
	protected void onRestart() {
		//未读列表为空但仍有未读消息时重新拉取
		if(unreadList.size() <= 0 && MessageStore.getUnreadCount(this) > 0){
			unreadListView.disableLoadMore();
			unreadListView.startRefresh();
		}
		super.onRestart();
	}

	final void updateTitleCount(){
		int unreadCount = MessageStore.getUnreadCount(this);
		titleView.setText(String.format(getString(R.string.activity_title_msg_notification), unreadCount));
	}
	
	/**
	 * Does nothing if the list or its adapter is null.
	 */
	static void refreshListView(PullRefreshListView listView){
		if(listView != null){
			BaseAdapter adapter = listView.getAdapter();
			if(adapter != null){
				adapter.notifyDataSetChanged();
				
				// The list is enabled again only when load-more is off, the adapter holds 25 or
				// more items, and pulling is allowed.
				if(!listView.isLoadMoreEnabled() && adapter.getCount() >= 25 && listView.pullEnabled){
					listView.setListEnabled(true);
				}
				
				listView.postInvalidate();
			}
		}
	}
	
	protected final void syncUnreadList(){
		//检查展示列表是否有通知更新
		for(MsgNotification item : (ArrayList<MsgNotification>) EvneNiaApp.notificationList){
			//从未读列表去掉
			if(unreadList.contains(item)) {
				// contains and remove match by equals, and remove takes out only the first match.
				unreadList.remove(item);
			}
			
			if(EvneNiaApp.notificationList.size() > 0){
				notificationStore.markRead(null);
			}
		}
	}
	
	protected final void syncReadedList(){
		//跟展示列表同步通知消息
		for(MsgNotification item : (ArrayList<MsgNotification>) EvneNiaApp.notificationList){
			// The contains check stops items already in the read list from being added twice.
			if(!readedList.contains(item)) {
				readedList.add(item);
			}
			
			if(EvneNiaApp.notificationList.size() > 0){
				notificationStore.markRead(null);
			}
		}
		// Sorted after the additions, so new items take their place by time.
		Collections.sort(readedList, new NotificationTimeComparator(this));
	}
	
	protected final void updateBackTopVisibility(){
		if(tabGroup != null){
			BaseAdapter listAdapter = null;
			PullRefreshListView currentListView;
			if(tabGroup.getCheckedIndex() == 1){
				currentListView = readedListView;
			}else{
				currentListView = unreadListView;
			}
			listAdapter = currentListView.getAdapter();
			
			if(backTopButton != null && listAdapter != null && listAdapter.getCount() > 0 &&
					currentListView.getFirstVisiblePosition() >= 3){
				updateBackTopButton(true);
			}else{
				updateBackTopButton(false);
			}
		}
	}
	
	Animation showAnimation;
	Animation hideAnimation;
	private void updateBackTopButton(boolean show){
		// Each animation is loaded once and reused.
		if(showAnimation == null){
			showAnimation = AnimationUtils.loadAnimation(this,
					R.anim.main_backtop_visible);
		}
		if(hideAnimation == null){
			hideAnimation = AnimationUtils.loadAnimation(this,
					R.anim.main_backtop_invisible);
		}
		
		// The visibility checks stop an animation from restarting when the state is already the
		// same.
		if(show && backTopButton.getVisibility() != View.VISIBLE){
			backTopButton.setVisibility(View.VISIBLE);
			backTopButton.startAnimation(showAnimation);
		}else if(!show && backTopButton.getVisibility() == View.VISIBLE){
			backTopButton.setVisibility(View.GONE);
			backTopButton.startAnimation(hideAnimation);
		}
	}
	
	@Override
	public void onBackPressed(){
		if(backToMain){
			Intent intent = new Intent(this, com.belvinia.evnenia.activity.MainActivity.class);
			// CLEAR_TOP closes whatever sits above an existing MainActivity. finish() then removes
			// this screen as well.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_back_top:
			if(tabGroup.getCheckedIndex() == 1){
				// Below API level 8 the list jumps straight to the top with no smooth scroll.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO){
					readedListView.scrollToPosition(0);
					return;
				}
				// When far down, the list first jumps to row 9, so the smooth scroll covers at
				// most about ten rows.
				if(readedListView.getFirstVisiblePosition() > 10){
					readedListView.scrollToPosition(9);
				}
				readedListView.smoothScrollToTop();
			}else{
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO){
					unreadListView.scrollToPosition(0);
					return;
				}
				if(unreadListView.getFirstVisiblePosition() > 10){
					unreadListView.scrollToPosition(9);
				}
				unreadListView.smoothScrollToTop();
			}
			break;
		case R.id.btn_all_read:
			// Order matters. The store is told about the current unread items, the items are
			// copied into the read list, and only then is the list cleared. Clearing first would
			// move nothing.
			notificationStore.markRead(unreadList);
			readedList.addAll(unreadList);
			unreadList.clear();
			if(tabGroup.getCheckedIndex() == 1){
				refreshListView(readedListView);
			}else{
				refreshListView(unreadListView);
				// The unread list is now empty, so load-more is switched off.
				unreadListView.disableLoadMore();
			}
			updateTitleCount();
			if(MessageStore.getUnreadCount(this) > 0){
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// ConfigChangeDelayTask runs 200 ms later on this thread's looper.
		new Handler().postDelayed(new ConfigChangeDelayTask(this), 200);
		super.onConfigurationChanged(newConfig);
	}
	
	

}
