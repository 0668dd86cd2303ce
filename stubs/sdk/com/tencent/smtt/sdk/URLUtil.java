// Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves here:
// URL checks, by Android's own android.webkit.URLUtil.
package com.tencent.smtt.sdk;

public class URLUtil {
    public static boolean isNetworkUrl(String url) {
        return android.webkit.URLUtil.isNetworkUrl(url);
    }
}
