/*
 * Settings screen for the app cache. A checkbox stores the auto-clear preference through
 * SettingApi, and a button clears all cached data after confirmation. Clearing runs in a
 * background task behind a non-cancelable loading dialog, and a toast is shown when it finishes.
 */
package com.belvinia.evnenia.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.SettingApi;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.util.manager.CacheManager;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.TitleView;
import com.belvinia.evnenia.view.customfont.CTTextView;
import com.belvinia.evnenia.view.dialog.CheckConfirmDialog;
import com.belvinia.evnenia.view.dialog.LoadingDialog;

import app.network.CompatAsyncTask;

public class CacheClearActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Ids for the activity-managed dialogs built in onCreateDialog; each is created once and
	 * reused by later showDialog calls.
	 */
	private final int DIALOG_CONFIRM = 1;
	private final int DIALOG_PROGRESS = 2;
	private CheckBox autoClearCheckBox;
	private RelativeLayout autoClearRow;
	private CTTextView clearCacheButton;
	private TitleView titleView;
	
	private void initViews() {
		titleView = (TitleView) findViewById(R.id.titleview);
		titleView.getLeftImg().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		autoClearCheckBox = (CheckBox) findViewById(R.id.check_auto_clear);
		autoClearRow = (RelativeLayout) findViewById(R.id.cache_text);
		clearCacheButton = (CTTextView) findViewById(R.id.btn_clear);
		// The checkbox is set from the stored value before its listener is attached, so the
		// initial setChecked does not write the setting back.
		boolean autoClear = SettingApi.getAutomaticClearCache(this);
		autoClearCheckBox.setChecked(autoClear);
		autoClearRow.setOnClickListener(this);
		clearCacheButton.setOnClickListener(this);
		
		// Every change is saved at once, whether it comes from the checkbox or from a tap on its
		// row.
		autoClearCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SettingApi.setAutomaticClearCache(CacheClearActivity.this, isChecked);
			}
		});
	}
	
	protected void clearCacheInBackground() {
		// The loading dialog cannot be cancelled, so the screen stays covered until handleResult
		// dismisses it.
		showDialog(DIALOG_PROGRESS);
		(new CompatAsyncTask() {
			
			// Runs off the main thread; the returned 0 is only passed on to handleResult.
			protected Integer runInBackground(Integer... params) {
				CacheManager.clearAllCache();
				return 0;
			}

			// Runs on the main thread after clearing, closes the loading dialog and confirms with
			// a toast.
			protected void handleResult(Integer result) {
				dismissDialog(DIALOG_PROGRESS);
				ToastUtils.showActivityToast(CacheClearActivity.this, R.string.cache_clear_done);
				super.onPostExecute(result);
			}

			@Override
			protected Object doInBackground(Object[] params) {
				// The task's generic entry points only cast and forward to the typed helpers
				// above.
				return runInBackground((Integer[]) params);
			}

			@Override
			protected void onPostExecute(Object result) {
				handleResult((Integer) result);
			}
			
			
		}).executeCompat(new Integer[]{0});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cache_text:
			// Tapping the row flips the checkbox, which triggers the listener that saves the new
			// value.
			autoClearCheckBox.setChecked(!autoClearCheckBox.isChecked());
			break;
			
		case R.id.btn_clear:
			showDialog(DIALOG_CONFIRM);
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cache_clear);
		initViews();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog ;
		switch(id){
		case DIALOG_CONFIRM:
			CheckConfirmDialog checkDialog = new CheckConfirmDialog(this){

				@Override
				public void onPositiveClick(CheckConfirmDialog dialog) {
					// The confirmation dialog is closed before clearing starts, so only the
					// loading dialog stays on screen.
					dialog.cancel();
					clearCacheInBackground();
				}
				@Override
				public void onNegativeClick(CheckConfirmDialog dialog) {
					dialog.cancel();
				}
			};
			checkDialog.setTitle(R.string.confirm_to_clear_cache);
			checkDialog.setPositiveText(R.string.but_confirmation);
			checkDialog.setNegativeText(R.string.btn_cancel);
			dialog = checkDialog;
			break;
		case DIALOG_PROGRESS:
			dialog = new LoadingDialog(this);
			dialog.setCancelable(false);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsUtils.Instance.onActivityPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.Instance.onActivityResume(this);
	}

}
