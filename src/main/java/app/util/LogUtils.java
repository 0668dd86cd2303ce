/*
 * Splits a long message into pieces of at most 2000 characters and logs each one at debug level.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * 打印日志
 */
public abstract class LogUtils {

    /**
     * 打印长字符串日志，按2000字符分段输出
     */
    public static void logChunked(String tag, String msg){
        if (TextUtils.isEmpty(tag)){
            tag = "logtag.example";
        }
        if (msg == null || "".equals(msg)){
            Log.e(tag, "msg == null");
            return;
        }
        long msgLength = msg.length();
        int maxDebugLength = 2000;
        int index = 0;
        // Up to 100 pieces are logged: earlier pieces use tag plus their index, and the last uses
        // the plain tag. For example, 4500 characters give tag+"0" [0,2000), tag+"1" [2000,4000)
        // and tag [4000,4500), and any text past 200,000 characters is not logged.
        for (int i = 0; i < 100; i++) {
            if (msgLength <= maxDebugLength) {
                Log.d(tag, msg.substring(index, (int) msgLength));
                break;
            } else {
                Log.d(tag+i, msg.substring(index, maxDebugLength));
                index = maxDebugLength;
                maxDebugLength += 2000;
            }
        }
    }
}
