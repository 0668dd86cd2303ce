/*
 * Hides the keyboard when the contacts search box loses focus.
 */
package com.belvinia.evnenia.activity;

import android.view.View;

/** The search box lost focus: the keyboard closes. */
class SearchFocusListener implements View.OnFocusChangeListener {
	private final ContactActivity activity;

	SearchFocusListener(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			// Uses the box's own window token; flags 0 means no extra hide options.
			activity.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}
