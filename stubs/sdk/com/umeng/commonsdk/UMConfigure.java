// Stand-in for the Umeng common SDK (com.umeng.umsdk:common), which no registry serves here:
// keeps the configuration the app passes; it sends nothing anywhere.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    private static final String TAG = "UMConfigure";
    private static String appKey;
    private static String channel;
    private static int deviceType;
    private static boolean preInited;
    private static boolean inited;
    private static boolean processEvent;

    /** Records the key and channel before the user has agreed to the privacy notice. */
    public static void preInit(Context context, String key, String channelName) {
        appKey = key;
        channel = channelName;
        preInited = true;
    }

    /** Starts the SDK after the privacy notice was read. */
    public static void init(Context context, String key, String channelName, int type, String pushSecret) {
        appKey = key;
        channel = channelName;
        deviceType = type;
        inited = true;
        Log.i(TAG, "init channel=" + channelName + " deviceType=" + type);
    }

    public static void setProcessEvent(boolean enabled) {
        processEvent = enabled;
    }

    public static boolean isInit() {
        return inited;
    }
}
