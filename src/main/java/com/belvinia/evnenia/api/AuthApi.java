package com.belvinia.evnenia.api;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import app.config.LinkConfig;

/**
 * The web sign-in session: the cookies the site's pages hold. After a login in the app the old web
 * session is dropped, so that web pages sign in again with the new account.
 */
public class AuthApi extends ApiBase {

    public AuthApi(Context context) {
        super(context);
    }

    /** The cookies of the site's web session; null when there are none. */
    public static String getSession() {
        try {
            return CookieManager.getInstance().getCookie(LinkConfig.getWebBaseUrl());
        } catch (Exception e) {
            return null;
        }
    }

    /** Drops the web session's cookies, when there is a session. */
    public void clearSession(String session) {
        if (TextUtils.isEmpty(session)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookies(null);
        cookieManager.flush();
    }
}
