// Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves here:
// the X5 engine's extension calls. The system engine under this stand-in has none of them.
package com.tencent.smtt.export.external.extension.interfaces;

import android.os.Bundle;

public interface IX5WebViewExtension {
    /** Calls an engine-specific method; null when the engine has no such method. */
    Object invokeMiscMethod(String method, Bundle args);
}
