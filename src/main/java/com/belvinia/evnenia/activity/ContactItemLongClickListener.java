/*
 * Opens the activity's dialog 1 for a long-pressed contact, passing the User in a Bundle under the
 * key "item"; the position is not used.
 */
package com.belvinia.evnenia.activity;

import android.os.Bundle;

import com.belvinia.evnenia.activity.adapter.UserListAdapter;
import com.belvinia.evnenia.entity.User;

/** A long press on a contact offers its actions (dialog 1). */
class ContactItemLongClickListener implements UserListAdapter.ItemLongClickListener {
	private final ContactActivity activity;

	ContactItemLongClickListener(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemLongClick(int position, User user) {
		Bundle args = new Bundle();
		args.putSerializable("item", user);
		activity.showDialog(1, args);
	}
}
