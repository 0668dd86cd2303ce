// Stand-in for Baidu mobile statistics (com.baidu.mobstat), which no registry serves here:
// measures how long each page stays resumed and logs it locally; nothing is uploaded.
package com.baidu.mobstat;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StatService {
    private static final String TAG = "StatService";
    private static final Map<String, Long> resumedAt = new HashMap<>();

    public static synchronized void onResume(Context context) {
        resumedAt.put(context.getClass().getName(), SystemClock.elapsedRealtime());
    }

    public static synchronized void onPause(Context context) {
        String page = context.getClass().getName();
        Long start = resumedAt.remove(page);
        if (start != null) {
            Log.d(TAG, page + " shown " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
