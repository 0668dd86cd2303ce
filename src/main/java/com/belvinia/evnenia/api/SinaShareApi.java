package com.belvinia.evnenia.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.lang.ref.WeakReference;

/**
 * 新浪微博分享, through the Weibo client: the text and picture are handed to it with a share
 * intent, and its answer comes back to the activity's onNewIntent (doResultIntent).
 */
public class SinaShareApi {

    static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final String KEY_TOKEN = "weibo_access_token";
    /** The result code the Weibo client puts in its answer: 0 done, 1 cancelled, else failed. */
    private static final String EXTRA_RESULT_CODE = "_weibo_resp_errcode";
    private static final String EXTRA_RESULT_MESSAGE = "_weibo_resp_errstr";

    public static WeiboApi weiboApi;

    /** The client side of the Weibo app for one activity. */
    public static class WeiboApi {
        private final WeakReference<Activity> activity;

        WeiboApi(Activity activity) {
            this.activity = new WeakReference<Activity>(activity);
        }

        public boolean isWBAppInstalled() {
            Activity a = activity.get();
            if (a == null) {
                return false;
            }
            try {
                a.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /** Hands the Weibo client's answer in intent (if it is one) to callback. */
        public void doResultIntent(Intent intent, WbShareCallback callback) {
            if (intent == null || callback == null || !intent.hasExtra(EXTRA_RESULT_CODE)) {
                return;
            }
            int code = intent.getIntExtra(EXTRA_RESULT_CODE, -1);
            if (code == 0) {
                callback.onComplete();
            } else if (code == 1) {
                callback.onCancel();
            } else {
                callback.onError(new UiError(code, intent.getStringExtra(EXTRA_RESULT_MESSAGE), ""));
            }
        }

        Activity getActivity() {
            return activity.get();
        }
    }

    public static void initWeiboApi(Activity activity) {
        weiboApi = new WeiboApi(activity);
    }

    /** Forgets the Weibo login kept for sharing. */
    public static void clearToken(Context context) {
        context.getSharedPreferences("weibo_share", Context.MODE_PRIVATE).edit().remove(KEY_TOKEN).commit();
    }

    /** Shares text and (when not null) a picture through the Weibo client. */
    public static void shareWeibo(String text, Bitmap bitmap) {
        Activity activity = weiboApi == null ? null : weiboApi.getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        if (bitmap != null) {
            String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, text, null);
            if (path != null) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                intent.setType("image/*");
            }
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
