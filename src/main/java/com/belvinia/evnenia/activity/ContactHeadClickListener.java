package com.belvinia.evnenia.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** A tap on the list's head puts the cursor in the search box and opens the keyboard. */
class ContactHeadClickListener implements View.OnClickListener {
	private final ContactActivity activity;

	ContactHeadClickListener(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.searchEdit.requestFocus();
		activity.inputMethodManager.showSoftInput(activity.searchEdit, InputMethodManager.SHOW_IMPLICIT);
	}
}
