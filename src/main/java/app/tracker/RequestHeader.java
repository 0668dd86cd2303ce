/*
 * Lazily built singleton holding the request "head" object: a fixed client version, model plus
 * brand, OS version, an os code of 2, a device id and the username. getHeader builds it once, and
 * later calls return the same object; reset discards it and rebuilds it, so changed privacy or
 * login state is picked up. toJson returns that shared instance, which EventQueue also writes its
 * upload body into.
 */
package app.tracker;

import android.text.TextUtils;

import com.belvinia.evnenia.util.DeviceInfo;

import app.chat.db.UserSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HEAD信息
 */
public class RequestHeader extends BaseEvent {

    private static String HEAD_KEY = "head";

    private static RequestHeader instance = null;

    private RequestHeader() {
        super();
    }

    public static RequestHeader getHeader() {
        if (instance == null) {
            instance = new RequestHeader();
            JSONObject head = new JSONObject();
            try {
                head.put("ver", "4.2.7");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // model and sys share one try, so a failure while adding model also drops sys.
            try {
                String version = DeviceInfo.Instance.getModel();
                String brand = DeviceInfo.Instance.getBrand();
                head.put("model", version + "  " + brand);

                String sys = DeviceInfo.Instance.getOsVersion();
                head.put("sys", sys);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                head.put("os", 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                String deviceId;
                // Until isPrivacyReaded is true, the current millisecond time is sent as deviceId
                // instead of DeviceInfo's getOaid value, so the id changes on each rebuild.
                if (!UserSettings.Companion.getInstance().isPrivacyReaded()) {
                    deviceId= String.valueOf(System.currentTimeMillis());//强制使用时间戳
                }else {
                    deviceId= DeviceInfo.Instance.getOaid();
                }

                // An empty or null id leaves deviceId out of the head.
                if (!TextUtils.isEmpty(deviceId)) {
                    head.put("deviceId", deviceId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                String userName = UserSettings.Companion.getInstance().getUsername();
                if (!TextUtils.isEmpty(userName)) {
                    head.put("jid", userName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                instance.put(HEAD_KEY, head);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return instance;
    }

    @Override
    public JSONObject toJson() {
        return instance;
    }

    public void reset() {
        instance = null;
        instance = getHeader();
    }
}
