/*
 * Keeps the contact list as one Gson-encoded JSON string in the "contacts" preferences file, under
 * a key built from the current user id, so each account has its own list. Each read decodes the
 * whole list and each write replaces it. deleteContact reads, removes and writes back, in that
 * order.
 */
package com.belvinia.evnenia.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.manager.UserPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/** The signed-in user's contacts (the users they follow), kept on the device per account. */
public class ContactDao {
    private static final String PREFS = "contacts";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(Context context) {
        // The key follows UserPrefs.getUserId at call time, so switching accounts switches lists;
        // for user id 42 the key is "42_contacts".
        return UserPrefs.getUserId(context) + "_contacts";
    }

    public static ArrayList<User> getContacts(Context context) {
        ArrayList<User> list = null;
        try {
            list = new Gson().fromJson(prefs(context).getString(key(context), null),
                    new TypeToken<ArrayList<User>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing key decodes to null and a broken string is caught above, so callers get an
        // empty list in both cases, not null.
        return list == null ? new ArrayList<User>() : list;
    }

    public static void saveContacts(Context context, List<User> users) {
        prefs(context).edit().putString(key(context), new Gson().toJson(users)).apply();
    }

    public static void deleteContact(Context context, User user) {
        ArrayList<User> list = getContacts(context);
        // Removes the first entry equal to user under User.equals; if none matches, the list is
        // written back unchanged.
        list.remove(user);
        saveContacts(context, list);
    }
}
