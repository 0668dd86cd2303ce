package com.belvinia.evnenia.account;

import android.content.Context;

import app.chat.db.UserSettings;

import com.belvinia.evnenia.common.UserSession;
import com.belvinia.evnenia.util.manager.MyEvent;
import com.belvinia.evnenia.util.manager.UserManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Sign-in and sign-out of the account, over the stores UserSettings keeps.
 */
public class AccountManager {

    private static AccountManager instance;

    private final Context context;

    public AccountManager(Context context) {
        this.context = context;
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager(null);
        }
        return instance;
    }

    /** Forgets the signed-in user and tells the screens (LOG_OUT). */
    public static void logout() {
        UserSettings.Companion.getInstance().clearAll();
        EventBus.getDefault().post(new MyEvent(MyEvent.EventType.LOG_OUT));
    }

    /** True (and the login dialog shown) when nobody is signed in. */
    public static boolean requireLogin(Context context) {
        return UserSession.isLoginRequired(context);
    }

    /** The signed-in user's jid; empty when nobody is signed in. */
    public static String getJid(Context context) {
        return UserSettings.Companion.getInstance().getUsername();
    }

    /** 1 day, 2 night. */
    public int getDayNightMode(Context context) {
        return UserSettings.Companion.getInstance().getAppMode();
    }

    /** Called once a login has gone through. */
    public void notifyLogin() {
        UserManager.Companion.getInstance().updateUser();
    }
}
