/*
 * Static entry points that send analytics events through EventLogger: a link-view event carrying
 * the link id, and a device report sent only while UserApi reports a first install. Nothing here
 * goes through EventQueue. appContext is read from EvneNiaApp when the class is first loaded.
 */
package app.tracker;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.util.DeviceInfo;

import app.analytics.EventLogger;
import app.chat.db.UserSettings;
import app.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TrackerReporter {

    private static Context appContext = EvneNiaApp.getAppContext();

    /**
     * 打开新闻详情页面
     *
     * @param link
     */
    public static void reportLinkView(Link link) {

        // A null link sends nothing.
        if (link == null) {
            return;
        }
        TrackerReporter.sendLinkEvent("03000001", link);

    }
    /**
     * 上传 deviceId
     */
    public static void reportDeviceId() {
        if (UserApi.isFirstInstall(appContext)) {
            String accessToken = UserSettings.Companion.getInstance().getAccessToken();
            try {
                JSONObject jsonObject = new JSONObject();
                // jid is added only for a non-empty access token, and carries the username.
                if (!TextUtils.isEmpty(accessToken)) {
                    jsonObject.put("jid", UserSettings.Companion.getInstance().getUsername());
                }

                // model joins Build.MANUFACTURER, MODEL and BRAND with " /" separators, and
                // deviceId is DeviceInfo's getOaid value.
                jsonObject.put("model", Build.MANUFACTURER + " /" + Build.MODEL + " /" + Build.BRAND);
                jsonObject.put("deviceId", DeviceInfo.Instance.getOaid());

                String json = jsonObject.toString();
                EventLogger.logEvent("DeviceIdStatistics", json);
                Logger.log("Tracker" + "DeviceIdStatistics", json);
            } catch (JSONException e) {
                // If building the JSON fails, only the model string is logged, under the same
                // event name.
                e.printStackTrace();
                EventLogger.logEvent("DeviceIdStatistics", Build.MANUFACTURER + " /" + Build.MODEL + " /" + Build.BRAND);

            } catch (Exception e) {

            }
        }


    }

    /**
     * 发送链接事件
     *
     * @param eventName
     * @param link
     */
    private static void sendLinkEvent(String eventName, Link link) {
        // The link id is sent as a string under the given event name.
        String jid = UserSettings.Companion.getInstance().getAccessToken();
        String id = "" + link.getId();
        if (!TextUtils.isEmpty(jid)) {
            EventLogger.logEvent(eventName, id);
        } else {
            EventLogger.logEvent(eventName, id);
        }
    }
}
