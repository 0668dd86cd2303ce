/*
 * Deletes one contact through the activity when the first item of its action list is tapped; any
 * other position does nothing.
 */
package com.belvinia.evnenia.activity;

import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.view.ListDialog;

/** The contact's action list: its only item (0) deletes the contact. */
class ContactDeleteListener implements ListDialog.ItemListener {
	private final ContactActivity activity;
	/**
	 * The contact the list was opened for.
	 */
	private final User user;

	ContactDeleteListener(ContactActivity activity, User user) {
		this.activity = activity;
		this.user = user;
	}

	@Override
	public void onItemClick(int position) {
		if (position == 0) {
			activity.deleteUser(user);
		}
	}
}
