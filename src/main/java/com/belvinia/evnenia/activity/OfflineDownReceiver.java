package com.belvinia.evnenia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.belvinia.evnenia.service.OfflineDownService;

/** The download service's progress broadcasts: tips and progress on the screen. */
class OfflineDownReceiver extends BroadcastReceiver {
	private final OfflineDownActivity activity;

	OfflineDownReceiver(OfflineDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.tipsView.setText(intent.getStringExtra("tips"));
		activity.progressBar.setProgress(intent.getIntExtra("progress", 0));
		// The close button is offered only while the download runs.
		activity.closeButton.setVisibility(OfflineDownService.downloadState == 1 ? View.VISIBLE : View.INVISIBLE);
	}
}
