/*
 * Forwards a pull on the contact list to the contact manager. Its answer arrives in
 * ContactManager.Callback, where onContactsLoaded ends the refresh.
 */
package com.belvinia.evnenia.activity;

import com.belvinia.evnenia.view.PullRefreshListener;

/** Pulling the list fetches the contacts again. */
class ContactRefreshListener implements PullRefreshListener {
	private final ContactActivity activity;

	ContactRefreshListener(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.contactManager.requestContacts();
	}
}
