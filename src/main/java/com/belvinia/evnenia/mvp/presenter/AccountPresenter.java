package com.belvinia.evnenia.mvp.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belvinia.evnenia.activity.EditUserInfoActivity;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.view.dialog.LoginDialog;

import app.chat.db.UserSettings;

public abstract class AccountPresenter {
    Context context;
    UserSettings preferences;

    AccountPresenter(Context context) {
        this.context = context;
        this.preferences = UserSettings.Companion.getInstanceLazy();
    }

    public void setUser(User user) {
        preferences.saveUser(user);
    }

    public String getToken() {
        return preferences.getAccessToken();
    }

    public User getUser() {
        return preferences.getUserOrDefault();
    }

    /**
     * Logged in means the stored access token is non-empty. A token of only whitespace still
     * counts as logged in.
     */
    public boolean isLoggedIn() {
        return !preferences.getAccessToken().isEmpty();
    }

    public void logout() {
        preferences.clearAll();
    }

    /**
     * Returns true only for the two codes handled here, so a caller can fall back to its own
     * handling on false.
     */
    public boolean handleRequestCode(int requestCode) {
        switch (requestCode) {
            case 22157:
                // The cast below requires the presenter's context to be an Activity.
                Intent intent = new Intent(context, EditUserInfoActivity.class);
                ((Activity) context).startActivityForResult(intent, 0);
                return true;
            case -61439:
                LoginDialog.newInstance(context);
                return true;
            default:
                return false;
        }
    }
}
