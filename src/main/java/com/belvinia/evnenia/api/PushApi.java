package com.belvinia.evnenia.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.gpns.android.service.PushSDKService;
import com.belvinia.im.IMPush;
import com.xiaomi.mipush.sdk.MiPushClient;

import app.chat.db.UserSettings;
import app.config.LinkConfig;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Push: the IM push client, the Xiaomi registration and the user's push settings on the server.
 */
public class PushApi extends ApiBase {

    public PushApi(Context context) {
        super(context);
    }

    /**
     * Starts the IM push client, with the saved login when there is one, and registers push: with
     * Xiaomi, and with the app's own push service, which answers on "<package>.registration".
     */
    public void startPush() {
        IMPush imPush = IMPush.getInstance(context);
        String token = UserSettings.Companion.getInstance().getAccessToken();
        if (ApiTask.isLoggedIn()) {
            imPush.setToken(token);
        }
        imPush.start();
        registerPush();
        context.startService(new Intent(context, PushSDKService.class));
        context.sendBroadcast(new Intent("com.belvinia.gpns.android.intent.register").setPackage(context.getPackageName())
                .putExtra("app_id", LinkConfig.APP_KEY)
                .putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE)));
    }

    /** Stops the IM push client and the Xiaomi registration. */
    public void unregisterPush() {
        IMPush.getInstance(context).end();
        MiPushClient.unregisterPush(context);
    }

    /**
     * Registers with Xiaomi push, then follows the news channel when news push is on and leaves it
     * when it is off.
     */
    public void registerPush() {
        MiPushClient.registerPush(context, LinkConfig.XIAOMI_APP_ID, LinkConfig.APP_KEY);
        if (SettingApi.getNewsPush(context)) {
            MiPushClient.subscribe(context, LinkConfig.getNewsChannelName(), null);
        } else {
            MiPushClient.unsubscribe(context, LinkConfig.getNewsChannelName(), null);
        }
    }

    /** This device's push registration id; "" before registration. */
    public static String getRegId() {
        String regId = MiPushClient.getRegId(EvneNiaApp.appContext);
        return regId == null ? "" : regId;
    }

    /** Tells the server this device's push registration id for the logged-in user. */
    public void uploadRegId(final String regId) {
        new ApiTask(this, 0) {
            @Override
            protected ApiResult request() {
                if (!isLoggedIn()) {
                    return notLogin();
                }
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("regId", regId));
                params.add(new BasicNameValuePair("deviceOS", "2"));
                return post(context, "push/uploadRegId.json", params, null);
            }
        }.start();
    }

    /**
     * Loads the user's push settings and stores them: message notices, sound and vibration.
     */
    public void getPushSetting(final int requestId) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                if (!isLoggedIn()) {
                    return notLogin();
                }
                return ApiTask.get(context, "push/setting.json", params(), (json, result) -> {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        SettingApi.setMessageNotifyOpen(context, data.optBoolean("message", SettingApi.getMsgNotify(context)));
                        SettingApi.setPushRing(context, data.optBoolean("sound", SettingApi.getPushRing(context)));
                        SettingApi.setVibrateOpen(context, data.optBoolean("vibrate", SettingApi.isVibrateOpen(context)));
                    }
                });
            }
        }.start();
    }

    public void loadSetting(int requestId) {
        getPushSetting(requestId);
    }

    /** Saves the user's push settings on the server. */
    public void updatePushSetting(final int requestId, final boolean sound, final boolean message, final boolean vibrate) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                if (!isLoggedIn()) {
                    return notLogin();
                }
                List<BasicNameValuePair> params = params();
                params.add(new BasicNameValuePair("sound", sound ? "1" : "0"));
                params.add(new BasicNameValuePair("message", message ? "1" : "0"));
                params.add(new BasicNameValuePair("vibrate", vibrate ? "1" : "0"));
                return post(context, "push/setting/update.json", params, null);
            }
        }.start();
    }

    /**
     * Loads a pushed link, waiting for the answer (at most 10 s); null when it cannot be had. On
     * the main thread the request runs on a thread of its own.
     */
    public Link fetchLink(final int linkId) {
        Callable<Link> load = new Callable<Link>() {
            @Override
            public Link call() {
                List<BasicNameValuePair> params = ApiTask.params();
                params.add(new BasicNameValuePair("id", String.valueOf(linkId)));
                final Link[] link = new Link[1];
                ApiResult result = ApiTask.get(context, "links/show.json", params, (json, r) -> {
                    if (!json.isNull("link")) {
                        link[0] = new Link(linkId);
                        link[0].parseJson(json.optJSONObject("link"));
                    }
                });
                return result.getCode() == 1 ? link[0] : null;
            }
        };
        try {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                return load.call();
            }
            ExecutorService executor = Executors.newSingleThreadExecutor();
            try {
                return executor.submit(load).get(10, TimeUnit.SECONDS);
            } finally {
                executor.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
