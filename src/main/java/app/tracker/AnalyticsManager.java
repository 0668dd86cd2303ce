package app.tracker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.belvinia.evnenia.analytics.evnenia.AlarmReceiver;

/**
 * Tracks how long the app is in the foreground and gets the tracker queue uploaded: when the app
 * goes to the background, and every 15 minutes through the "repeating" alarm that AlarmReceiver
 * handles (it reports the time counted here, flushes the queue and resets the count).
 * init runs from EvneNiaApp.initServices, so only after the privacy notice is read.
 */
public class AnalyticsManager {

    public static final String ACTION_REPEATING = "repeating";

    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    private boolean foreground;
    /** When the current foreground period began (ms since the epoch). */
    private long startTime;
    /** Foreground time counted since the last reset, without the period still running. */
    private long interval;

    private AnalyticsManager() {
    }

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Context appContext = context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent intent = new Intent(appContext, AlarmReceiver.class).setAction(ACTION_REPEATING);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, flags);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
    }

    public synchronized void onForeground() {
        foreground = true;
        startTime = System.currentTimeMillis();
    }

    public void onBackground() {
        synchronized (this) {
            if (foreground) {
                interval += System.currentTimeMillis() - startTime;
            }
            foreground = false;
        }
        flush();
    }

    /**
     * Foreground time in milliseconds since the last reset, including the running period.
     */
    public synchronized long getInterval() {
        return interval + (foreground ? System.currentTimeMillis() - startTime : 0);
    }

    public synchronized long getStartTime() {
        return startTime;
    }

    /**
     * Starts a new count; a running foreground period restarts now.
     */
    public synchronized void reset() {
        interval = 0;
        if (foreground) {
            startTime = System.currentTimeMillis();
        }
    }

    public void flush() {
        EventQueue.getInstance().flush();
    }
}
