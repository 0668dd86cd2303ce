// Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves here:
// a load error.
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceError {
    int getErrorCode();

    CharSequence getDescription();
}
