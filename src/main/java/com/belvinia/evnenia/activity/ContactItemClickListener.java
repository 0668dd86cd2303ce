package com.belvinia.evnenia.activity;

import com.belvinia.evnenia.activity.adapter.UserListAdapter;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.manager.ChatLauncher;

/** A tapped contact opens the chat with them (through the chat gate). */
class ContactItemClickListener implements UserListAdapter.ItemClickListener {
	private final ContactActivity activity;

	ContactItemClickListener(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(int position, User user) {
		new ChatLauncher(activity).startChat(user);
	}
}
