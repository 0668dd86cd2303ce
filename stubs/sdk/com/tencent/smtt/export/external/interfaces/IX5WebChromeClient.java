// Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves here:
// the chrome client's types.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {

    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
