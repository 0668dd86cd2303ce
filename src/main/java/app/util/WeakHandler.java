/*
 * Handler on the constructing thread's Looper that passes each message to a callback held only
 * weakly, so the handler does not keep the callback reachable.
 */
package app.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Handler that forwards messages to a weakly referenced callback.
 */
public class WeakHandler extends Handler {
  WeakReference callbackRef;

  public WeakHandler(Handler.Callback callback) {
    super();
    this.callbackRef = new WeakReference<>(callback);
  }

  @Override public void handleMessage(Message msg) {
    // Once the callback has been collected, messages are dropped without notice.
    if (callbackRef != null && callbackRef.get() != null) {
      ((Callback) callbackRef.get()).handleMessage(msg);
    }
  }
}
