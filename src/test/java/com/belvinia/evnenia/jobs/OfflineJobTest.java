/*
 * Covers scheduled offline download: a time is set on the schedule screen, and then the download
 * screen starts OfflineDownService, which fetches feeds and page files on Wi-Fi. Off Wi-Fi it
 * downloads nothing and posts a notice instead. setUp resets the stub server and the install
 * state, reports external storage as mounted, and sets the service's static downloadState to 0, so
 * each test starts from that state. Each test fakes the network type through the connectivity
 * shadow before any screen is built. startDownload opens the download screen and runs the service
 * it asked for by hand, because Robolectric only records started services.
 */
package com.belvinia.evnenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.TestServer;
import com.belvinia.evnenia.activity.OfflineDownActivity;
import com.belvinia.evnenia.activity.OfflineSettingActivity;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.manager.OfflineCache;
import com.belvinia.evnenia.service.OfflineDownService;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.AppServer;

/** J34 offline download: a time set on the schedule screen, then the download screen's service fetching feeds and pages. */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobTest {
    private AppServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestServer.reset();
        UserScreens.freshInstall();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The static downloadState is reset by hand. The mobile-data test waits for it to read 0
        // once the service has run.
        OfflineDownService.downloadState = 0;
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Installs a connected, available active network of the given type, such as TYPE_WIFI or
        // TYPE_MOBILE, with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The download screen opened as a user does, with the service its start asks for running. */
    private OfflineDownActivity startDownload() {
        // The screen is opened with an explicit intent, as a user would open it. Opening it must
        // request OfflineDownService; the recorded intent is then used to create the service and
        // give it start id 1.
        OfflineDownActivity down = Robolectric.buildActivity(OfflineDownActivity.class, new Intent(app, OfflineDownActivity.class)).setup().get();
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull(start);
        Robolectric.buildService(OfflineDownService.class, start).create().startCommand(0, 1);
        return down;
    }

    private static File page(int linkId) {
        // The path comes from the app's own OfflineCache for a link that has only its id set. The
        // checks therefore find the file the service wrote for that link id.
        Link link = new Link(linkId);
        return new File(new OfflineCache(RuntimeEnvironment.getApplication()).getPagePath(link));
    }

    @Test
    public void aScheduledTimeIsKeptAndOnWifiTheFeedsAndPagesAreDownloadedWithProgress() {
        network(ConnectivityManager.TYPE_WIFI);
        OfflineSettingActivity setting = Robolectric.buildActivity(OfflineSettingActivity.class).setup().get();
        // Switching the schedule on and tapping add opens the time picker. Confirming 7:30 must
        // show in the list and register an alarm.
        setting.findViewById(R.id.btn_time_switch).performClick();
        setting.findViewById(R.id.btn_add).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Screens.texts(setting.findViewById(R.id.listview)).stream().anyMatch(t -> t.contains("7") && t.contains("30")));
        assertFalse(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        // A freshly built schedule screen lists more than one row, which shows the added time
        // survived the screen being rebuilt.
        OfflineSettingActivity again = Robolectric.buildActivity(OfflineSettingActivity.class).setup().get();
        assertTrue(((ListView) again.findViewById(R.id.listview)).getAdapter().getCount() > 1);

        OfflineDownActivity down = startDownload();
        TextView tips = down.findViewById(R.id.tv_tips);
        // Waits for the finished tip. Progress must then read 100, and at least one v2/ feed
        // request must be in the server's log.
        Screens.await(() -> down.getString(R.string.setting_item_offline_down_finish).equals(tips.getText().toString()));
        assertEquals(100, ((ProgressBar) down.findViewById(R.id.progressBar)).getProgress());
        assertTrue(server.log.stream().anyMatch(l -> l.startsWith("GET v2/")));
        for (int id : new int[]{105, 106}) { // the links of the built-in subjects' feeds
            assertTrue("page " + id, page(id).length() > 0);
        }
    }

    @Test
    public void offWifiNothingIsDownloadedAndTheCancelNoticeShows() {
        network(ConnectivityManager.TYPE_MOBILE);
        startDownload();
        // On mobile data the test waits for downloadState to be 0 again. After that, no page file
        // for link 105 exists, no page/ request reached the server, and the notification with id
        // 20001 must be posted.
        Screens.await(() -> OfflineDownService.downloadState == 0);
        assertFalse(page(105).exists());
        assertFalse(server.log.stream().anyMatch(l -> l.startsWith("GET page/")));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(20001));
    }
}
