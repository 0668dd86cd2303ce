package com.belvinia.evnenia.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.belvinia.evnenia.api.TencentShareApi;

/**
 * QQ and Qzone sharing from ShareEditActivity, through the QQ client (TencentShareApi). The
 * account is the one signed in to the client, so being bound means the client is installed.
 */
public class TencentShareManager {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static boolean isBound(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void bind(Activity activity, WeiboShareManager.BindCallback callback) {
        if (isBound(activity)) {
            callback.onBound();
        } else {
            callback.onFailed();
        }
    }

    public static void shareToQQ(Activity activity, String title, String url, String content, TencentShareApi.ShareListener listener) {
        TencentShareApi.shareLinkToQQ(activity, title, content, url, null, listener);
    }

    public static void shareToQzone(Activity activity, String title, String url, String content, TencentShareApi.ShareListener listener) {
        TencentShareApi.shareLinkToQzone(activity, title, url, null, listener);
    }
}
