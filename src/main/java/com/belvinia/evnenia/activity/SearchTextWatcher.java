package com.belvinia.evnenia.activity;

import android.text.Editable;

import com.belvinia.evnenia.util.SimpleTextWatcher;

/** Each change of the search text filters all contacts again; an empty text shows them all. */
class SearchTextWatcher extends SimpleTextWatcher {
	private final ContactActivity activity;

	SearchTextWatcher(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.reloadContacts();
		activity.filterContacts(s.toString());
		activity.adapter.notifyDataSetChanged();
	}
}
