/*
 * Checks the app's background receivers under Robolectric by sending each one the intent it
 * listens for. It then reads the effect: events uploaded to the server, alarms held by the shadow
 * AlarmManager, or client ids the push server knows. setUp initialises user settings and resets
 * the server for each test. Helpers list scheduled alarms, filter them, and poll the uploaded
 * events table.
 */
package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belvinia.android.AutoSendEnableReceiver;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.MainActivity;
import com.belvinia.evnenia.activity.StartupActivity;
import com.belvinia.evnenia.api.PushApi;
import com.belvinia.evnenia.service.OfflineDownService;
import com.belvinia.gpns.android.service.PushSDKService;

import app.analytics.EventLogger;
import app.chat.db.UserSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.AppServer;
import stubserver.ImRoutes;
import stubserver.PushServer;

/** J41: the background receivers, each on the intent that reaches it. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversJobTest {
    private AppServer server;
    private Application app;

    @Before
    public void setUp() {
        // Settings are initialised before any test changes the privacy flag through them.
        UserSettings.Companion.getInstance().initPreferences();
        server = TestServer.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private List<ScheduledAlarm> alarms() {
        // Returns every alarm the shadow AlarmManager holds; callers tell them apart by each
        // alarm's saved intent.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Whether an uploaded event's JSON holds the text. */
    private boolean uploaded(String text) {
        try {
            // Matches on the table's JSON text, so an event label or a field name such as
            // intervalTime both count.
            return server.state.table("statEvents").toString().contains(text);
        } catch (java.util.ConcurrentModificationException e) {
            return false; // the stand-in is adding rows: look again
        }
    }

    @Test
    public void repeatingAlarmSetAtStartFlushesTheTrackerQueueToTheServer() throws Exception {
        // The package manager's launch intent starts the app as the launcher would.
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        ShadowLooper.idleMainLooper();
        // The dialog's confirm and then text_item2 are tapped, each followed by idling, to reach
        // MainActivity; the alarm is looked up only after it is built.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        ShadowLooper.idleMainLooper();
        startup.findViewById(R.id.text_item2).performClick();
        Robolectric.buildActivity(MainActivity.class, shadowOf(startup).getNextStartedActivity()).setup();
        EventLogger.logEvent("shareClick", "alarm-flushed");
        PendingIntent repeating = null;
        // Keeps the alarm whose PendingIntent carries the action "repeating"; if several match,
        // the last one wins.
        for (ScheduledAlarm alarm : alarms()) {
            Intent target = shadowOf(alarm.operation).getSavedIntent();
            if ("repeating".equals(target.getAction())) {
                repeating = alarm.operation;
            }
        }
        Thread.sleep(5); // some time in the foreground to report
        // Sending the PendingIntent delivers what the alarm would; the upload must then hold both
        // the logged event and an intervalTime field.
        repeating.send();
        TestServer.await(() -> uploaded("alarm-flushed") && uploaded("intervalTime"));
    }

    @Test
    public void autoSendUploadsTheQueueOnlyOnceThePrivacyNoticeIsRead() throws Exception {
        // The event is logged while the notice counts as read, then the flag is cleared, so only
        // the receiver's check decides whether it is sent.
        UserSettings.Companion.getInstance().setPrivacyReaded(true);
        EventLogger.logEvent("shareClick", "auto-sent");
        UserSettings.Companion.getInstance().setPrivacyReaded(false);
        app.sendBroadcast(new Intent(app, AutoSendEnableReceiver.class));
        ShadowLooper.idleMainLooper();
        Thread.sleep(300); // an upload would have reached the stand-in by now
        // With the flag off, no row may reach the server's table.
        assertEquals(0, server.state.table("statEvents").size());

        UserSettings.Companion.getInstance().setPrivacyReaded(true);
        app.sendBroadcast(new Intent(app, AutoSendEnableReceiver.class));
        TestServer.await(() -> uploaded("auto-sent"));
    }

    @Test
    public void bootSetsTheOfflineDownloadAlarmsAgainOnlyWhenTheSwitchIsOn() {
        // Two daily times are saved with the switch off; commit() writes synchronously, so the
        // receiver reads these values.
        app.getSharedPreferences("shared_prefs_name_setting", 0).edit()
                .putString("offline_times", "07:30,18:00").putBoolean("offline_time_switch", false).commit();
        // setPackage limits the boot broadcast to this app's receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals(0, offlineAlarms().size());

        app.getSharedPreferences("shared_prefs_name_setting", 0).edit().putBoolean("offline_time_switch", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        List<ScheduledAlarm> set = offlineAlarms();
        // One alarm per saved time, each repeating daily; only the first one's interval is
        // checked.
        assertEquals(2, set.size());
        assertEquals(AlarmManager.INTERVAL_DAY, set.get(0).getIntervalMs());
    }

    private List<ScheduledAlarm> offlineAlarms() {
        List<ScheduledAlarm> out = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms()) {
            Intent target = shadowOf(alarm.operation).getSavedIntent();
            // Alarms whose saved intent has no component are skipped, and only ones aimed at
            // OfflineDownService count.
            if (target.getComponent() != null && OfflineDownService.class.getName().equals(target.getComponent().getClassName())) {
                out.add(alarm);
            }
        }
        return out;
    }

    @Test
    public void pushServiceReceiversSendTheHeartbeatAndCancelTheRegistration() {
        PushServer push = ImRoutes.of(server).push;
        // The push service is created and started before startPush.
        Robolectric.buildService(PushSDKService.class).create().startCommand(0, 1);
        new PushApi(app).startPush();
        // Registration counts as done once a non-empty client id is saved in the msg_badge
        // preferences.
        TestServer.await(() -> !app.getSharedPreferences("msg_badge", 0).getString("client_id", "").isEmpty());
        String clientId = app.getSharedPreferences("msg_badge", 0).getString("client_id", "");
        assertTrue(push.clientIds().contains(clientId));

        app.sendBroadcast(new Intent("com.belvinia.gpns.android.intent.action.HEARTBEAT_CHECK").setPackage(app.getPackageName()));
        TestServer.await(() -> server.log.contains("push command 3"));

        // The destroy broadcast carries the client id and an immutable PendingIntent as app;
        // afterwards the server must no longer list that id.
        app.sendBroadcast(new Intent("com.belvinia.gpns.android.intent.destory").setPackage(app.getPackageName())
                .putExtra("client_id", clientId)
                .putExtra("app", PendingIntent.getBroadcast(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE)));
        TestServer.await(() -> !push.clientIds().contains(clientId));
    }
}
