/*
 * Shows the state of an offline download run by OfflineDownService, using that service's static
 * downloadState, tips and progress fields as shared state. On create it fills the tip, the bar and
 * the close button from those fields. It starts the service when the state is 0 and the screen was
 * not opened from the notification. It also registers a receiver for the
 * OfflineDownNotificationReceiver action, which onDestroy unregisters. stopDownload writes the
 * finished state back and stops the service, and dialog id 1 builds the close confirmation.
 */
package com.belvinia.evnenia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.service.OfflineDownService;
import com.belvinia.evnenia.view.customfont.TextView;

/**
 * 离线下载状态界面
 */
public class OfflineDownActivity extends BaseActivity {

	ImageButton closeButton;
	TextView tipsView;
	ProgressBar progressBar;
	private OfflineDownReceiver downloadReceiver;
	/**
	 * Set from the intent extra in onCreate, where a missing extra gives false.
	 */
	private boolean fromNotificationBar = false;
	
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
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		statusBarTint = true;
		setContentView(R.layout.offline_down);
		this.fromNotificationBar = this.getIntent().getBooleanExtra("fromNotificationBar", false);
		
		closeButton = (ImageButton) findViewById(R.id.btn_close);
		tipsView = (TextView) findViewById(R.id.tv_tips);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		// State 1 restores the running tip and progress and offers the close button. State 0
		// reached from the notification shows the finished tip with a full bar and no close
		// button. A normal open with state 0 keeps the layout defaults.
		if(OfflineDownService.downloadState == 1){
			tipsView.setText(OfflineDownService.tips);
			progressBar.setProgress(OfflineDownService.progress);
			closeButton.setVisibility(View.VISIBLE);
		}else if(this.fromNotificationBar && OfflineDownService.downloadState == 0){
			tipsView.setText(OfflineDownService.tips);
			progressBar.setProgress(100);
			closeButton.setVisibility(View.INVISIBLE);
		}
		
		closeButton.setOnClickListener(new OfflineCloseClickListener(this));
		
		// State 1 means the service is running, so it is started only from state 0 on a normal
		// open.
		if(!this.fromNotificationBar && OfflineDownService.downloadState == 0){
			//启动离线下载服务
			Intent intent = new Intent(this, OfflineDownService.class);
			startService(intent);
		}
		
		//构造广播接收器
		downloadReceiver = new OfflineDownReceiver(this);
		//注册接收器，接收特定的通知消息
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.OfflineDownNotificationReceiver");
		// Must stay paired with the unregister in onDestroy, because unregistering a receiver that
		// is not registered throws IllegalArgumentException.
		this.registerReceiver(downloadReceiver, intentFilter);
	}

	public final void stopDownload(){
		// The shared state is reset before stopService, so any later onCreate sees 0 with the
		// finish text.
		OfflineDownService.downloadState = 0;
		OfflineDownService.tips = getString(R.string.setting_item_offline_down_finish);
		Intent intent = new Intent(OfflineDownActivity.this, OfflineDownService.class);
		stopService(intent);
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, com.belvinia.evnenia.activity.MainActivity.class);
		// Without calling super this activity is not finished. REORDER_TO_FRONT brings an existing
		// MainActivity in the task forward instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch(id){
		case 1:
			dialog = new OfflineCloseDialog(this, this);
			((OfflineCloseDialog)dialog).setTitle(R.string.dialog_setting_offline_close_title);
			((OfflineCloseDialog)dialog).setPositiveButton(R.string.str_ok);
			((OfflineCloseDialog)dialog).setNegativeButton(R.string.str_cancle);
			break;
		default:
			// Any id other than 1 is left to the base class.
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//注销广播接收器
		this.unregisterReceiver(downloadReceiver);
	}
	
}
