// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves here:
// sign-in through the Weibo client. authorize opens the client's sign-in screen for a result;
// the activity hands that result back with authorizeCallBack, and the listener gets the token.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public class SsoHandler {
    public static final int REQUEST_CODE = 32973;
    static final String WEIBO_PACKAGE = "com.sina.weibo";
    static final String SSO_ACTIVITY = "com.sina.weibo.SSOActivity";

    /** The outcome of a sign-in. */
    public interface AuthListener {
        void onSuccess(String accessToken);

        void onFailure();
    }

    private final Activity activity;
    private AuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(AuthListener listener) {
        this.listener = listener;
        Intent intent = new Intent();
        intent.setClassName(WEIBO_PACKAGE, SSO_ACTIVITY);
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            listener.onFailure();
            return;
        }
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            listener.onFailure();
        }
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode == Activity.RESULT_OK && token != null && token.length() > 0) {
            listener.onSuccess(token);
        } else {
            listener.onFailure();
        }
    }
}
