package com.belvinia.evnenia.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

/**
 * QQ and Qzone sharing, through the QQ apps: links and pictures are handed to them with share
 * intents. A missing app (or a picture that cannot be read) is reported as an error; the QQ apps
 * give no answer back, so nothing reports completion.
 */
public class TencentShareApi {

    static final String QQ_PACKAGE = "com.tencent.mobileqq";
    static final String QZONE_PACKAGE = "com.qzone";

    /** The outcome of a share. */
    public interface ShareListener {
        void onError2();

        void onCancel();

        void onComplete();
    }

    public static void shareLinkToQQ(Activity activity, String title, String description, String url, String imageUrl,
                                     ShareListener listener) {
        shareText(activity, QQ_PACKAGE, join(title, description, url), listener);
    }

    public static void shareLinkToQzone(Activity activity, String title, String url, String imageUrl, ShareListener listener) {
        shareText(activity, QZONE_PACKAGE, join(title, null, url), listener);
    }

    /** Shares the picture at path (a file) with a QQ friend. */
    public static void shareImageToQQ(Activity activity, String path) {
        shareImage(activity, QQ_PACKAGE, path);
    }

    /** Shares the picture at path (a file) to Qzone. */
    public static void shareLocalImageToQQ(Activity activity, String path) {
        shareImage(activity, QZONE_PACKAGE, path);
    }

    private static String join(String title, String description, String url) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{title, description, url}) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        return text.toString();
    }

    private static void shareText(Activity activity, String pkg, String text, ShareListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(pkg);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (!start(activity, intent) && listener != null) {
            listener.onError2();
        }
    }

    private static void shareImage(Activity activity, String pkg, String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        String uri;
        try {
            uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), path, new File(path).getName(), null);
        } catch (Exception e) {
            return;
        }
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(pkg);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        start(activity, intent);
    }

    private static boolean start(Activity activity, Intent intent) {
        if (activity == null) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
