// Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves here:
// a request the page makes, as the WebViewClient sees it.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

import java.util.Map;

public interface WebResourceRequest {
    Uri getUrl();

    boolean isForMainFrame();

    String getMethod();

    Map<String, String> getRequestHeaders();
}
