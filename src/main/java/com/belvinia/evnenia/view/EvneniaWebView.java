/*
 * A WebView that applies fixed settings in both constructors: JavaScript, DOM storage, zoom
 * without on-screen controls, no caching, a custom user agent, and remote debugging only in
 * debuggable builds. It also reports scrolling: onScrollChanged records the vertical offset and
 * tells a registered listener whether the view is at the bottom, at the top or in between. isUrl
 * checks a string against a fixed list of schemes.
 */
package com.belvinia.evnenia.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.Locale;

public class EvneniaWebView extends WebView {
    public static final String userAgent;
    private OnScrollChangeListener scrollListener;
    private int currentY = 0;

    static {
        // Built once per process from the system http.agent property with a fixed browser suffix
        // appended; every instance uses it.
        userAgent = System.getProperty("http.agent") + " AppleWebKit/537.36 (KHTML, like Gecko) Chrome/55.0.2883.75 Mobile Safari/537.36";
    }

    public EvneniaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EvneniaWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        configureSettings();
    }

    private void configureSettings() {
        // True only when the app is built with the debuggable flag, so other builds get debugging
        // turned off.
        boolean debuggable = (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        WebView.setWebContentsDebuggingEnabled(debuggable);

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        //zoom control
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        Method meth;
        try {
            // Repeats the call above through reflection. Any failure is ignored, and the setting
            // from the direct call stays in place.
            meth = WebView.class.getMethod("setWebContentsDebuggingEnabled", boolean.class);
            if (meth != null) {
                meth.setAccessible(true);
                meth.invoke(null,debuggable);
            }
        } catch (Exception e) {
        }
        settings.setUseWideViewPort(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setUserAgentString(userAgent);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setAppCacheEnabled(false);

        // With LOAD_NO_CACHE, every load goes to the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /**
     * The prefixes isUrl checks; a string matches when it starts with any one of them.
     */
    String []schemes = {"http://","https://", "ftp://", "mms://", "evnenia://", "qingchifan://" };

    public boolean isUrl(String linkUrl){
        if (null == linkUrl) {
            return false;
        }
        boolean isUrl = false;
        linkUrl = linkUrl.toLowerCase(Locale.getDefault());
        for (String scheme : schemes) {
            isUrl = linkUrl.startsWith(scheme);
            if (isUrl) {
                break;
            }
        }
        return isUrl;
    }

    public int getCurrentY(){
        return this.currentY;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Recorded before the listener check, so getCurrentY stays current even when no listener
        // is set.
        this.currentY = t;
        // Content height is scaled by the zoom so it can be compared with scroll positions in view
        // pixels.
        float height = getContentHeight() * getScale();
        float webViewYposition = getHeight() + getScrollY();
        if(this.scrollListener == null){
            return;
        }
        float bottomDistance = height - webViewYposition;

        // Bottom is checked first, with a 5 px tolerance. With a rendered height of 1000, a view
        // height of 600 and scrollY 397, the distance is 3, so onScrollToBottom fires. A page no
        // taller than the view reports bottom, not top, at scrollY 0.
        if (Math.abs(bottomDistance) < 5) {
            this.scrollListener.onScrollToBottom(l, t, oldl, oldt);
        } else if (getScrollY() == 0) {
            this.scrollListener.onScrollToTop(l, t, oldl, oldt);
        } else {
            // The remaining distance to the bottom is always passed as a positive value.
            this.scrollListener.onScrolling(Math.abs(bottomDistance), l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangeListener(OnScrollChangeListener l) {
        this.scrollListener = l;
    }

    public interface OnScrollChangeListener {
        void onScrollToTop(int l, int t, int oldl, int oldt);

        void onScrollToBottom(int l, int t, int oldl, int oldt);

        void onScrolling(float bottomDistance, int l, int t, int oldl, int oldt);
    }

}
