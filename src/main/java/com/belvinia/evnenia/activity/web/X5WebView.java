/*
 * A Tencent X5 WebView that configures itself when constructed. It installs a client that keeps
 * every navigation inside this view and sets zoom, DOM storage, app cache, geolocation, the text
 * encoding and a user agent extended with a fixed suffix. It then passes video playback parameters
 * through the X5 extension. isSupportedScheme checks a URL against a fixed list of scheme prefixes
 * without regard to case.
 */
package com.belvinia.evnenia.activity.web;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.belvinia.evnenia.activity.EvneNiaApp;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5WebView extends WebView {
    /**
     * Built once, when the class loads; if the http.agent property is unset, string concatenation
     * makes the suffix start with "null".
     */
    public static final String USER_AGENT_SUFFIX = System.getProperty("http.agent") + " google " +
            "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/55.0.2883.75 Mobile Safari/537.36";
    /**
     * Loads each requested URL in this same view and returns true, so the SDK does not pass the
     * link to another handler.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(webViewClient);
        // initSettings reads EvneNiaApp.appContext, so that must be set before any X5WebView is
        // built from a layout.
        initSettings();
        getView().setClickable(true);
    }

    private void initSettings() {
        WebSettings webSetting = getSettings();
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setBlockNetworkImage(false);
        webSetting.setBlockNetworkLoads(false);
        webSetting.setDomStorageEnabled(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setGeolocationEnabled(true);
        webSetting.setSupportZoom(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // getDir creates these private app directories if they do not exist yet.
        webSetting.setAppCachePath(EvneNiaApp.appContext.getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(EvneNiaApp.appContext.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSetting.setCacheMode(2);
        // Appends the suffix to the SDK's existing user agent rather than replacing it.
        webSetting.setUserAgentString(webSetting.getUserAgentString() + USER_AGENT_SUFFIX);
        webSetting.setDefaultTextEncodingName("UTF-8");
        initVideoParams();
    }

    protected void initVideoParams() {
        Bundle videoParams = new Bundle();
        videoParams.putBoolean("standardFullScreen", false);
        videoParams.putBoolean("supportLiteWnd", true);
        videoParams.putInt("DefaultVideoScreen", 1);
        // The parameters are looked up by string key, so these names must match what the X5
        // extension reads.
        getX5WebViewExtension().invokeMiscMethod("setVideoParams", videoParams);
    }

    /**
     * Each prefix includes "://", so a bare "http" or "evnenia:" without the slashes does not
     * match.
     */
    String[] supportedSchemes = {"http://", "https://", "ftp://", "mms://", "evnenia://", "qingchifan://"};

    public boolean isSupportedScheme(final String url) {
        if (url == null) return false;

        String lowerUrl = url.toLowerCase();
        boolean isSupported;
        for (String scheme : supportedSchemes) {
            isSupported = lowerUrl.startsWith(scheme);
            if (isSupported) return isSupported;
        }
        return false;
    }
}
