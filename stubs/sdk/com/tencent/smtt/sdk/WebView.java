// Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves here: a
// WebView that holds the system android.webkit.WebView (as X5 does when its own engine is absent)
// and passes calls and callbacks between the two, so pages really load.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.util.Map;

public class WebView extends FrameLayout {
    private final android.webkit.WebView webView;
    private WebSettings settings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        webView = new android.webkit.WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }

    /** The view that draws the page. */
    public View getView() {
        return webView;
    }

    public WebSettings getSettings() {
        if (settings == null) {
            settings = new WebSettings(webView.getSettings());
        }
        return settings;
    }

    public IX5WebViewExtension getX5WebViewExtension() {
        // Never null here, and every call gives null. X5 gives null from getX5WebViewExtension
        // when it runs on the system engine, so a null test meant to pick X5-only paths takes them
        // here.
        return (method, args) -> null;
    }

    public void setWebViewClient(final WebViewClient client) {
        if (client == null) {
            webView.setWebViewClient(new android.webkit.WebViewClient());
            return;
        }
        // Only the events below reach the client. The rest, such as SSL errors, keep the system
        // WebViewClient's defaults, under which an SSL error cancels the load, whereas X5 passes
        // onReceivedSslError to its client.
        webView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, android.webkit.WebResourceRequest request) {
                return client.shouldOverrideUrlLoading(WebView.this, wrap(request));
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }

            @Override
            public void onLoadResource(android.webkit.WebView view, String url) {
                client.onLoadResource(WebView.this, url);
            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view,
                                                                             android.webkit.WebResourceRequest request) {
                WebResourceResponse response = client.shouldInterceptRequest(WebView.this, wrap(request));
                if (response == null) {
                    return null;
                }
                return new android.webkit.WebResourceResponse(response.getMimeType(), response.getEncoding(),
                        response.getStatusCode(), response.getReasonPhrase(), response.getResponseHeaders(),
                        response.getData());
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(WebView.this, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
                                        final android.webkit.WebResourceError error) {
                client.onReceivedError(WebView.this, wrap(request), new WebResourceError() {
                    @Override
                    public int getErrorCode() {
                        return error.getErrorCode();
                    }

                    @Override
                    public CharSequence getDescription() {
                        return error.getDescription();
                    }
                });
            }

            @Override
            public void onReceivedHttpError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
                                            android.webkit.WebResourceResponse r) {
                client.onReceivedHttpError(WebView.this, wrap(request), new WebResourceResponse(r.getMimeType(),
                        r.getEncoding(), r.getStatusCode(), r.getReasonPhrase(), r.getResponseHeaders(), r.getData()));
            }

            @Override
            public void onReceivedHttpAuthRequest(android.webkit.WebView view, final android.webkit.HttpAuthHandler handler,
                                                  String host, String realm) {
                client.onReceivedHttpAuthRequest(WebView.this, new HttpAuthHandler() {
                    @Override
                    public void proceed(String username, String password) {
                        handler.proceed(username, password);
                    }

                    @Override
                    public void cancel() {
                        handler.cancel();
                    }

                    @Override
                    public boolean useHttpAuthUsernamePassword() {
                        return handler.useHttpAuthUsernamePassword();
                    }
                }, host, realm);
            }

            @Override
            public void onFormResubmission(android.webkit.WebView view, Message dontResend, Message resend) {
                client.onFormResubmission(WebView.this, dontResend, resend);
            }

            @Override
            public void onReceivedLoginRequest(android.webkit.WebView view, String realm, String account, String args) {
                client.onReceivedLoginRequest(WebView.this, realm, account, args);
            }

            @Override
            public void doUpdateVisitedHistory(android.webkit.WebView view, String url, boolean isReload) {
                client.doUpdateVisitedHistory(WebView.this, url, isReload);
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        if (client == null) {
            webView.setWebChromeClient(null);
            return;
        }
        // Only these five chrome events reach the client. JavaScript dialogs, file choosers,
        // geolocation prompts and the rest get the system WebChromeClient's defaults, where X5's
        // WebChromeClient lets an app override them.
        webView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(WebView.this, newProgress);
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                client.onReceivedTitle(WebView.this, title);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                client.onShowCustomView(view, callback::onCustomViewHidden);
            }

            @Override
            public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
                client.onShowCustomView(view, requestedOrientation, callback::onCustomViewHidden);
            }

            @Override
            public void onHideCustomView() {
                client.onHideCustomView();
            }
        });
    }

    private static WebResourceRequest wrap(final android.webkit.WebResourceRequest request) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return request.getUrl();
            }

            @Override
            public boolean isForMainFrame() {
                return request.isForMainFrame();
            }

            @Override
            public String getMethod() {
                return request.getMethod();
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return request.getRequestHeaders();
            }
        };
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> headers) {
        webView.loadUrl(url, headers);
    }

    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        webView.evaluateJavascript(script, resultCallback);
    }

    public void addJavascriptInterface(Object object, String name) {
        if (object == null) {
            webView.removeJavascriptInterface(name);
        } else {
            webView.addJavascriptInterface(object, name);
        }
    }

    public void reload() {
        webView.reload();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    public void requestImageRef(Message msg) {
        webView.requestImageRef(msg);
    }

    @Override
    public void setScrollBarStyle(int style) {
        super.setScrollBarStyle(style);
        if (webView != null) {
            webView.setScrollBarStyle(style);
        }
    }

    /** Removes the page's own child views, not the page. */
    @Override
    public void removeAllViews() {
        webView.removeAllViews();
    }

    public void freeMemory() {
        webView.freeMemory();
    }

    public void destroy() {
        webView.destroy();
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    public void pauseTimers() {
        webView.pauseTimers();
    }

    public void resumeTimers() {
        webView.resumeTimers();
    }
}
