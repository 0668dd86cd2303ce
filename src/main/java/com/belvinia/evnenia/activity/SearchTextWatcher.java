package com.belvinia.evnenia.activity;

import android.text.Editable;
import android.text.TextWatcher;

/** Each change of the search text filters all contacts again; an empty text shows them all. */
class SearchTextWatcher implements TextWatcher {
	private final ContactActivity activity;

	SearchTextWatcher(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.reloadContacts();
		activity.filterContacts(s.toString());
		activity.adapter.notifyDataSetChanged();
	}
}
