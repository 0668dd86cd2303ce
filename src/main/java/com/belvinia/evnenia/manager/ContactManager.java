/*
 * Loads and removes the signed-in user's follow list through UserApi, with this object as the
 * API's result listener. Each request carries a code: 1 for the list, and a fresh code from 2
 * upward for each delete, mapped to its user until the answer comes. On success ContactDao is
 * updated first, then the callback is told.
 */
package com.belvinia.evnenia.manager;

import android.content.Context;

import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.dao.ContactDao;
import com.belvinia.evnenia.entity.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.chat.db.UserSettings;

/**
 * The contacts of the signed-in user: the users they follow, fetched from the server into
 * ContactDao; deleting a contact stops following them.
 */
public class ContactManager implements ResultCallback {
    private static final int REQUEST_CONTACTS = 1;
    private static final int REQUEST_DELETE = 2;

    public interface Callback {
        /** ContactDao holds the new list. */
        void onContactsLoaded();

        void onContactDeleted(User user);

        void onFailed(int code, String msg);
    }

    private final Context context;
    private final UserApi userApi;
    private Callback callback;
    private final Map<Integer, User> deletes = new HashMap<Integer, User>();
    /**
     * Counts up from REQUEST_DELETE so deletes in flight never share a code with each other or
     * with the list request.
     */
    private int nextDeleteCode = REQUEST_DELETE;

    public ContactManager(Context context) {
        this.context = context;
        userApi = new UserApi(context);
        userApi.setListener(this);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** All the users the signed-in user follows. */
    public void requestContacts() {
        User me = UserSettings.Companion.getInstanceLazy().getUserOrDefault();
        // With no user, a null id is passed on.
        userApi.getFollowingList(REQUEST_CONTACTS, me == null ? null : me.getJid(), 0L, false, -1);
    }

    public void deleteContact(User user) {
        int code = nextDeleteCode++;
        deletes.put(code, user);
        userApi.setAttention(code, user, false);
    }

    @Override
    public void onReturnSucceedResult(int requestCode, ApiResponse response) {
        if (requestCode == REQUEST_CONTACTS) {
            ArrayList<User> users = new ArrayList<User>();
            // A missing list is saved as an empty one.
            if (response.getList() != null) {
                users.addAll(response.getList());
            }
            ContactDao.saveContacts(context, users);
            if (callback != null) {
                callback.onContactsLoaded();
            }
        } else if (deletes.containsKey(requestCode)) {
            User user = deletes.remove(requestCode);
            ContactDao.deleteContact(context, user);
            if (callback != null) {
                callback.onContactDeleted(user);
            }
        }
    }

    @Override
    public void onReturnFailResult(int requestCode, ApiResponse response) {
        // The failed delete's mapping is dropped; for the list request this removes nothing. No
        // response gives code -1 and an empty message.
        deletes.remove(requestCode);
        if (callback != null) {
            callback.onFailed(response == null ? -1 : response.getTotal(), response == null ? "" : response.getMessage());
        }
    }
}
