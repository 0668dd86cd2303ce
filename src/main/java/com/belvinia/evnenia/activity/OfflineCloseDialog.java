/*
 * AlertDialog that confirms stopping the offline download. Its buttons are set through
 * setPositiveButton and setNegativeButton with string resource ids.
 */
package com.belvinia.evnenia.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.belvinia.evnenia.service.OfflineDownService;

/** Asks whether to stop the offline download; yes stops it and shows its end. */
class OfflineCloseDialog extends AlertDialog {
	private final OfflineDownActivity activity;

	OfflineCloseDialog(Context context, OfflineDownActivity activity) {
		super(context);
		this.activity = activity;
	}

	void setPositiveButton(int textId) {
		setButton(BUTTON_POSITIVE, getContext().getString(textId), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// After the stop, the service's static tips text is shown and the close button is
				// hidden; INVISIBLE keeps the button's space in the layout.
				activity.stopDownload();
				activity.tipsView.setText(OfflineDownService.tips);
				activity.closeButton.setVisibility(View.INVISIBLE);
			}
		});
	}

	void setNegativeButton(int textId) {
		// With no listener, a tap just closes the dialog.
		setButton(BUTTON_NEGATIVE, getContext().getString(textId), (DialogInterface.OnClickListener) null);
	}
}
