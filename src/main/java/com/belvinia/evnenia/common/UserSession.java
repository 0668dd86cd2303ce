package com.belvinia.evnenia.common;

import android.content.Context;
import android.text.TextUtils;

import app.chat.db.UserSettings;

import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.LoginDialogUtils;
import com.belvinia.evnenia.view.UserBanDialog;

/**
 * The signed-in account as the screens ask about it, over the stores UserSettings keeps.
 */
public class UserSession {

    /** The user last loaded from the server. */
    public static User currentUser;

    private final Context context;

    public UserSession(Context context) {
        this.context = context;
    }

    public static String getToken(Context context) {
        return UserSettings.Companion.getInstance().getAccessToken();
    }

    public static float getWalletBalance(Context context) {
        return UserSettings.Companion.getInstance().getWalletBalance();
    }

    /** True (and the login dialog shown) when nobody is signed in. */
    public static boolean isLoginRequired(Context context) {
        if (TextUtils.isEmpty(getToken(context))) {
            LoginDialogUtils.showLoginDialog(context);
            return true;
        }
        return false;
    }

    /** True when signed in; otherwise shows the login dialog. */
    public static boolean checkLogin(Context context) {
        return !isLoginRequired(context);
    }

    /** True (and the ban shown) when the signed-in user is banned. */
    public static boolean isForbidden(Context context) {
        if (TextUtils.isEmpty(getToken(context))) {
            return false;
        }
        User user = currentUser != null ? currentUser
                : UserSettings.Companion.getInstance().getUserOrDefault();
        if (user.getBanedRemainTime() > 0) {
            new UserBanDialog(context, user).show();
            return true;
        }
        return false;
    }

    /** The signed-in user, or null when nobody is signed in. */
    public User getUser() {
        if (TextUtils.isEmpty(getToken(context))) {
            return null;
        }
        User user = UserSettings.Companion.getInstance().getUserOrDefault();
        return TextUtils.isEmpty(user.getJid()) ? null : user;
    }

    /** 1 day, 2 night. */
    public int getNightMode(Context context) {
        return UserSettings.Companion.getInstance().getAppMode();
    }

    public void setNightMode(int mode) {
        UserSettings.Companion.getInstance().setAppMode(mode);
    }

    public void setFirstModeStart(boolean first) {
        UserSettings.Companion.getInstance().saveInt("first_mode_start", first ? 1 : 0, "setting");
    }
}
