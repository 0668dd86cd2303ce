/*
 * Binds and shares to Weibo through static state shared by every screen. init must run first: it
 * prepares SinaShareApi and creates the weiboShareApi that screens use to forward the client's
 * result intent. bind runs SSO through a new SsoHandler and keeps the returned token in private
 * preferences, and isBound then reads only that token. share sends the text through SinaShareApi
 * once the client is found installed.
 */
package com.belvinia.evnenia.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belvinia.evnenia.api.SinaShareApi;
import com.belvinia.evnenia.entity.Link;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

/**
 * Weibo sharing from ShareEditActivity, through the Weibo client (SinaShareApi): the account is
 * bound once by signing in through the client (SSO); the token is kept where SinaShareApi.clearToken
 * forgets it.
 */
public class WeiboShareManager {
    /**
     * One preferences file holds a single key, and a bound account is simply a non-empty value
     * under it.
     */
    private static final String PREFS = "weibo_share";
    private static final String KEY_TOKEN = "weibo_access_token";

    /** Told whether binding the account went through. */
    public interface BindCallback {
        void onBound();

        void onFailed();
    }

    /** Hands the Weibo client's answer to a share on to the screen that asked. */
    public static class WeiboShareApi {
        /**
         * Turns the client's answer into a BaseResponse for the caller: completion gives code 0,
         * cancel 1, and an error 2 with the error's message. SinaShareApi.weiboApi is used without
         * a check, so init must have run first.
         */
        public void handleWeiboResponse(Intent intent, final IWeiboHandler.Response response) {
            SinaShareApi.weiboApi.doResultIntent(intent, new WbShareCallback() {
                @Override
                public void onComplete() {
                    respond(response, 0, null);
                }

                @Override
                public void onError(UiError error) {
                    respond(response, 2, error.errorMessage);
                }

                @Override
                public void onCancel() {
                    respond(response, 1, null);
                }
            });
        }

        private static void respond(IWeiboHandler.Response response, int code, String message) {
            BaseResponse baseResponse = new BaseResponse();
            baseResponse.errCode = code;
            baseResponse.errMsg = message;
            response.onResponse(baseResponse);
        }
    }

    /**
     * Shared by every caller. Each init or bind replaces the object held here. ssoAuthorizing
     * stays true from the start of bind until either listener method runs.
     */
    public static WeiboShareApi weiboShareApi;
    public static SsoHandler ssoHandler;
    public static boolean ssoAuthorizing;

    public static void init(Activity activity) {
        SinaShareApi.initWeiboApi(activity);
        weiboShareApi = new WeiboShareApi();
    }

    /**
     * A missing key reads as "", so nothing stored means not bound.
     */
    public static boolean isBound(Context context) {
        return prefs(context).getString(KEY_TOKEN, "").length() > 0;
    }

    public static void bind(final Activity activity, final BindCallback callback) {
        ssoHandler = new SsoHandler(activity);
        ssoAuthorizing = true;
        ssoHandler.authorize(new SsoHandler.AuthListener() {
            @Override
            public void onSuccess(String accessToken) {
                ssoAuthorizing = false;
                // commit writes before onBound runs, so a callback that checks isBound already
                // sees true.
                prefs(activity).edit().putString(KEY_TOKEN, accessToken).commit();
                callback.onBound();
            }

            @Override
            public void onFailure() {
                ssoAuthorizing = false;
                callback.onFailed();
            }
        });
    }

    /** Shares text (the link travels in it) through the client; without the client, callback.onError. */
    public static void share(Activity activity, String text, Link link, WbShareCallback callback) {
        // The null check comes first, so isWBAppInstalled is never called before init has set up
        // the client API.
        if (SinaShareApi.weiboApi == null || !SinaShareApi.weiboApi.isWBAppInstalled()) {
            callback.onError(new UiError(-1, "no weibo client", ""));
            return;
        }
        SinaShareApi.shareWeibo(text, null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
