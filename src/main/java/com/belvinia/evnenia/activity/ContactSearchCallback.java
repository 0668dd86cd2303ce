/*
 * Turns the contact manager's answers into screen updates. A load or a deletion reloads the list
 * from the activity. A failure ends both the pull refresh and the loading dialog before any
 * message shows.
 */
package com.belvinia.evnenia.activity;

import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.manager.ContactManager;
import com.belvinia.evnenia.util.manager.ToastUtils;

/** The contact manager's answers: the list is reloaded from the store, failures show the message. */
class ContactSearchCallback implements ContactManager.Callback {
	private final ContactActivity activity;

	ContactSearchCallback(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onContactsLoaded() {
		activity.listView.finishRefresh();
		activity.reloadContacts();
	}

	@Override
	public void onContactDeleted(User user) {
		activity.dismissLoadingDialog();
		activity.reloadContacts();
	}

	@Override
	public void onFailed(int code, String msg) {
		activity.listView.finishRefresh();
		activity.dismissLoadingDialog();
		// Codes that handleSpecialCode takes are not toasted.
		if (!activity.handleSpecialCode(activity, code)) {
			ToastUtils.showToast(activity, msg);
		}
	}
}
