/*
 * Shows short toasts from any thread by posting them to the main looper, through a lazily created
 * singleton.
 */
package toolkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /**
     * The holder class, and so the instance, is initialized on the first getInstance call.
     */
    private static abstract class InstanceHolder {
        private static ToastUtils instance = new ToastUtils();
    }

    public static ToastUtils getInstance() {
        return InstanceHolder.instance;
    }
    /**
     * 主线程Handler
     * */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());


    public void showToast(Context context, String message) {
        // Posting defers the toast even when called on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context.getApplicationContext(), null, Toast.LENGTH_SHORT);
                toast.setText(message);
                toast.show();
            }
        });
    }
}
