// Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves here:
// answers a page's HTTP authentication request.
package com.tencent.smtt.export.external.interfaces;

public interface HttpAuthHandler {
    void proceed(String username, String password);

    void cancel();

    boolean useHttpAuthUsernamePassword();
}
