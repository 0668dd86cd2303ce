/*
 * Close button handler: shows the activity's dialog 1 through Activity.showDialog, which builds it
 * via onCreateDialog on first use.
 */
package com.belvinia.evnenia.activity;

import android.view.View;

/** The close button asks first (dialog 1). */
class OfflineCloseClickListener implements View.OnClickListener {
	private final OfflineDownActivity activity;

	OfflineCloseClickListener(OfflineDownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showDialog(1);
	}
}
