/*
 * Keeps the app's user settings as static setters and getters over one private SharedPreferences
 * file, whose handle and single Editor are cached in static fields. Setters write through
 * getEditor and commit straight away; getters read through getSettingsPrefs with a per-key
 * default. Some keys carry the access token as a prefix so each logged-in account has its own
 * value, and a few setters also change push subscriptions, push registration or the typeface.
 */
package com.belvinia.evnenia.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import app.chat.db.UserSettings;
import app.config.LinkConfig;

import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.util.DeviceInfo;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.UiUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class SettingApi {
    /**
     * Both are filled lazily on first use and then shared by every method, so the Context passed
     * to later calls has no effect once they are set.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    /**
     * These hold preference key names, not values; lastWatchId, sectionLastWatchId and
     * firstRefreshId are the keys the watch-ID methods below read and write.
     */
    public static String lastWatchId = "last_watch_id";
    public static String sectionLastWatchId = "section_last_watch_id";

    public static String firstRefreshId = "first_refresh_id";
    public static String firstReadMore = "first_read_more";
    public static String readLaterList = "readed_later_list";
    public static String lastMainTabIndex = "last_main_tab_index";

    /**
     * Writes through the app context rather than the one passed in; the key field it uses is
     * declared just below, which works because it is read only when the method runs.
     */
    public static void setLastTimeIntoPool(Context context, String time) {
        Editor editor = SettingApi.getEditor(EvneNiaApp.appContext);
        editor.putString(lastTimeIntoPool, time);
        editor.commit();
    }

    public static String lastTimeIntoPool = "last_time_into_pool";


    public static void setPreIgnoreAppUpdateVersionTimes(Context context,
                                                         int times) {
        Editor editor = getEditor(context);
        editor.putInt("pre_ignore_app_update_version_times", times);
        editor.commit();
    }

    public static void setPreIgnoreAppUpdateVersion(Context context,
                                                    String version) {
        Editor editor = getEditor(context);
        editor.putString("pre_ignore_app_update_version", version);
        editor.commit();
    }

    /**
     * The key spelling here must stay the same as in getAutomaticClearCache, which reads it with a
     * default of true.
     */
    public static void setAutomaticClearCache(Context context, boolean isClear) {
        Editor editor = getEditor(context);
        editor.putBoolean("setting_automatic_clear_cahce", isClear);
        editor.commit();
    }

    public static void setDebug(Context context, boolean isDebug) {
        Editor editor = getEditor(context);
        editor.putBoolean("setting_is_debug", isDebug);
        editor.commit();
    }

    /**
     * Stored only when a non-blank access token exists, under the token followed by the suffix, so
     * each account keeps its own value; with no token the call changes nothing.
     */
    public static void setMsgPush(Context context, boolean push) {
        if (StringUtils.isNotBlank(UserSettings.Companion.getInstance().getAccessToken())) {
            Editor editor = getEditor(context);
            editor.putBoolean(UserSettings.Companion.getInstance().getAccessToken() + "setting_msg_push", push);
            editor.commit();
        }
    }

    /**
     * The key joins the prefix with the enum constant's name, so HelpType.WEB is stored as
     * need_show_help_WEB; needShowHelp builds the same key.
     */
    public static void setNeedShowHelp(Context context, HelpType type,
                                       boolean needShowHelp) {
        Editor editor = getEditor(context);
        editor.putBoolean("need_show_help_" + type.toString(), needShowHelp);
        editor.commit();
    }

    /**
     * 设置推送 登录用户与未登录用户使用不同的key
     *
     * @param pushEnabled
     */
    public static void setPushNotifyEnabled(Context context,
                                            boolean pushEnabled) {
        // A logged-in user's choice goes to the same key that setNewsPush and getNewsPush use,
        // while a logged-out user's goes to the key setMessageNotifyOpen writes.
        if (StringUtils.isNotBlank(UserSettings.Companion.getInstance().getAccessToken())) {
            Editor editor = getEditor(context);
            editor.putBoolean("setting_news_push", pushEnabled);
            editor.commit();
        } else {
            Editor editor = SettingApi.getEditor(context);
            editor.putBoolean("setting_msg_notify", pushEnabled);
            editor.commit();
        }

        // Push registration is redone in both cases, after the choice has been committed.
        PushApi pushApi = new PushApi(context);
        pushApi.registerPush();
    }

    public static void setNewsPush(Context context, boolean push) {
        Editor editor = SettingApi.getEditor(context);
        editor.putBoolean("setting_news_push", push);
        editor.commit();
        // The MiPush topic subscription follows the stored value: false unsubscribes from the news
        // channel, true subscribes to it.
        if (!push) {
            MiPushClient.unsubscribe(context,
                    LinkConfig.getNewsChannelName(), null);
        } else {
            MiPushClient.subscribe(context,
                    LinkConfig.getNewsChannelName(), null);
        }
    }

    public static void setNightPush(Context context, boolean push) {
        // Like setMsgPush, this is kept per account under a token-prefixed key and skipped with no
        // token; getNightPush reads the same key spelling.
        if (StringUtils.isNotBlank(UserSettings.Companion.getInstance().getAccessToken())) {
            Editor editor = getEditor(context);
            editor.putBoolean(UserSettings.Companion.getInstance().getAccessToken() + "setting_nigth_push", push);
            editor.commit();
        }
    }

    public static void setBrowser(Context context, boolean browser) {
        Editor editor = SettingApi.getEditor(context);
        editor.putBoolean("setting_browser", browser);
        editor.commit();
    }

    public static void setFont(Context context, boolean font) {
        Editor editor = SettingApi.getEditor(context);
        editor.putBoolean("setting_font", font);
        editor.commit();
        // Runs only after the commit, so the stored font choice is already written when the
        // typeface is loaded.
        UiUtils.loadTypeface(context, true);
    }

    public static void setPushRing(Context context, boolean isRing) {
        Editor editor = SettingApi.getEditor(context);
        editor.putBoolean("setting_push_ring", isRing);
        editor.commit();
    }

    /** Message notices on or off, the value getMsgNotify reads. */
    public static void setMessageNotifyOpen(Context context, boolean open) {
        Editor editor = SettingApi.getEditor(context);
        editor.putBoolean("setting_msg_notify", open);
        editor.commit();
    }

    /** The push sound of a logged-out user, kept apart from the account's setting. */
    public static boolean isLocalSoundOpen(Context context) {
        return getSettingsPrefs(context).getBoolean("setting_local_push_ring", true);
    }

    public static void setLocalSoundOpen(Context context, boolean open) {
        Editor editor = SettingApi.getEditor(context);
        editor.putBoolean("setting_local_push_ring", open);
        editor.commit();
    }

    public static boolean isVibrateOpen(Context context) {
        return getSettingsPrefs(context).getBoolean("setting_push_vibrate", true);
    }

    public static void setVibrateOpen(Context context, boolean open) {
        Editor editor = SettingApi.getEditor(context);
        editor.putBoolean("setting_push_vibrate", open);
        editor.commit();
    }

    public static int getPreIgnoreAppUpdateVersionTimes(Context context) {
        return getSettingsPrefs(context).getInt(
                "pre_ignore_app_update_version_times", 1);

    }

    public static String getPreIgnoreAppUpdateVersion(Context context) {
        // Uses the current activity instead of the passed context; that matters only before prefs
        // is cached, and a null activity falls back to the app context. Returns null when nothing
        // is stored.
        return getSettingsPrefs(EvneNiaApp.getCurrentActivity()).getString("pre_ignore_app_update_version", null);
    }

    /**
     * Creates the Editor once and hands every caller the same instance, so each setter's puts go
     * into one shared batch that its own commit writes out.
     */
    private static Editor getEditor(Context context) {
        if (editor != null) {
            return editor;
        } else {
            editor = getSettingsPrefs(context).edit();
            return editor;
        }
    }

    private static SharedPreferences getSettingsPrefs(Context context) {
        if (prefs != null) {
            return prefs;
        } else {
            // A null context falls back to the app context; if that is null too, prefs stays null
            // and null is returned, and the next call tries again.
            if (context == null) {
                context = EvneNiaApp.appContext;
            }
            if (context != null) {
                prefs = context
                        .getSharedPreferences("shared_prefs_name_setting",
                                Activity.MODE_PRIVATE);
            }
            return prefs;
        }
    }

    /**
     * Ignores its context argument and returns -1 when the key is absent, which updateLastWatchId
     * treats as never stored.
     */
    public static int getIntValue(Context context, String key) {
        return getSettingsPrefs(EvneNiaApp.appContext).getInt(key, -1);
    }

    public static String getLastTimeIntoPool(Context context) {
        return getSettingsPrefs(EvneNiaApp.appContext).getString(lastTimeIntoPool, "");
    }

    public enum HelpType {
        WEB, COMMENT, MAIN, MODE, ABOUNT, USERS, LASTWATCH, AUDITION, HOT, RECOMMEND
    }

    /**
     * 重置评论与网页help页面为第一次浏览
     *
     * @param context
     */
    public static void resetHelp(Context context) {
        setNeedShowHelp(context, HelpType.COMMENT, true);
        setNeedShowHelp(context, HelpType.WEB, true);

    }

    /**
     * 自动清理内存缓存状态
     *
     * @param context
     * @return FALSE:不清理　TRUE:清理
     */
    public static boolean getAutomaticClearCache(Context context) {
        return getSettingsPrefs(context).getBoolean(
                "setting_automatic_clear_cahce", true);
    }

    /**
     * 获取lastwatch设置状态
     *
     * @param context
     * @return
     */
    public static Boolean isLastWatch(Context context) {
        return getSettingsPrefs(context).getBoolean("setting_is_lastwatch",
                true);
    }

    /**
     * 新消息推送
     *
     * @param context
     * @return
     */
    public static Boolean getMsgPush(Context context) {
        // With no token this gives true without reading storage, while getNightPush gives false in
        // the same case.
        if (StringUtils.isNotBlank(UserSettings.Companion.getInstance().getAccessToken())) {
            return getSettingsPrefs(context).getBoolean(
                    UserSettings.Companion.getInstance().getAccessToken() + "setting_msg_push", true);
        } else {
            return true;
        }
    }

    /**
     * 获得出通知
     *
     * @param context
     * @return
     */
    public static Boolean getMsgNotify(Context context) {
        return getSettingsPrefs(context).getBoolean("setting_msg_notify", true);
    }

    /**
     * 获得消息推送
     *
     * @param context
     * @return
     */
    public static boolean getNewsPush(Context context) {
        return getSettingsPrefs(context).getBoolean("setting_news_push", true);
    }

    /**
     * 夜间推送
     *
     * @param context
     * @return
     */
    public static Boolean getNightPush(Context context) {
        if (StringUtils.isNotBlank(UserSettings.Companion.getInstance().getAccessToken())) {
            return getSettingsPrefs(context).getBoolean(
                    UserSettings.Companion.getInstance().getAccessToken() + "setting_nigth_push", true);
        } else {
            return false;
        }
    }

    /**
     * 应用内浏览链接
     *
     * @param context
     * @return
     */
    public static boolean getBrowser(Context context) {
        return getSettingsPrefs(context)
                .getBoolean("setting_browser", false);
    }

    /** Pictures in a link's content load only when tapped. */
    public static boolean isManualImageLoad(Context context) {
        return getSettingsPrefs(context).getBoolean("setting_manual_image_load", false);
    }

    public static boolean isDebug(Context context) {
        return getSettingsPrefs(context).getBoolean("setting_is_debug", false);
    }

    /**
     * 字体
     *
     * @param context
     * @return
     */
    public static boolean getFont(Context context) {
        return getSettingsPrefs(context).getBoolean("setting_font", false);
    }

    public static Boolean getPushRing(Context context) {
        return getSettingsPrefs(context).getBoolean("setting_push_ring", true);
    }

    public static boolean checkVersionUpdated(Context context) {
        // The stored name defaults to 1.0. On a mismatch the current name is saved and true
        // returned, so only the first call after a change reports it: stored 1.0 and current 2.3
        // give true and save 2.3, and the next call gives false. A first install whose version is
        // 1.0 gives false.
        String currentVersion = getSettingsPrefs(context).getString(
                "evnenia-versionName", "1.0");
        String newVersion = DeviceInfo.Instance.getAppVersion();
        if (!currentVersion.equals(newVersion)) {
            Editor editor = getEditor(context);
            editor.putString("evnenia-versionName", newVersion);
            editor.commit();
            return true;
        } else {
            return false;
        }
    }

    public static boolean needShowHelp(Context context, HelpType type) {
        // Defaults to true, so each help type shows until setNeedShowHelp stores false for it.
        String key = "need_show_help_" + type.toString();
        return getSettingsPrefs(context).getBoolean(key, true);
    }

    public static String getStringValue(Context context, String key) {
        return getSettingsPrefs(context).getString(key, "");
    }

    //处理保存最后一次刷新的ID
    public static void updateWatchIds(Context context, List<Link> links, List<Link> refreshlinks) {
        // Both start from stored values, or -1 when never written.
        int lastWatchID = getIntValue(context, sectionLastWatchId);
        int firstRefresh = getIntValue(context, firstRefreshId);
        // With links present, the first link flagged isFirst supplies the ID; if none is flagged,
        // the stored value stays. With no links, the previously stored refresh ID is used instead.
        if (links.size() > 0) {
            for (int i = 0; i < links.size(); i++) {
                if (links.get(i).isFirst()) {
                    lastWatchID = links.get(i).getId();
                    break;

                }
            }
        } else {
            lastWatchID = firstRefresh;
        }

        // The first flagged link of the refresh becomes the new refresh ID and is saved at once;
        // if none is flagged, the old one is kept and not rewritten.
        for (int j = 0; j < refreshlinks.size(); j++) {
            if (refreshlinks.get(j).isFirst()) {
                firstRefresh = refreshlinks.get(j).getId();
                setIntValue(context, firstRefreshId, firstRefresh);
                break;
            }
        }


        // The section ID is written only when it differs from the new refresh ID, or when links
        // was empty. Example: links gives 7 and the refresh gives 7, so nothing is written; if the
        // refresh gives 9 instead, 7 is written. With no links, stored refresh 5 and new refresh
        // 9, 5 is written.
        if (lastWatchID != firstRefresh || links.size() == 0) {
            setIntValue(context, sectionLastWatchId, lastWatchID);
        }

    }

    public static void setStringValue(Context context, String key, String value) {
        Editor editor = getEditor(context);
        editor.putString(key, value);
        editor.commit();
    }

    public static void clearIgnoreAppUpdate(Context context) {
        // Removing both keys makes the getters fall back on null and 1 again.
        Editor editor = getEditor(context);
        editor.remove("pre_ignore_app_update_version");
        editor.remove("pre_ignore_app_update_version_times");
        editor.commit();
    }

    public static void setLastWatch(Context context, boolean isLastWatch) {
        Editor editor = getEditor(context);
        editor.putBoolean("setting_is_lastwatch", isLastWatch);
        editor.commit();
    }

    /** Whether videos and other media play on a mobile (4G) network, not only on Wi-Fi. */
    public static void setRunMediaOn4G(Context context, boolean run) {
        Editor editor = getEditor(context);
        editor.putBoolean("setting_run_media_on_4g", run);
        editor.commit();
    }

    public static boolean isRunMediaOn4G(Context context) {
        return getSettingsPrefs(context).getBoolean("setting_run_media_on_4g", false);
    }


    public static void updateLastWatchId(Context context, List<Link> links, List<Link> refreshlinks) {
        // An absent ID reads as -1. Once an ID is stored, an empty links list leaves it untouched
        // and returns early; otherwise the first flagged link in links replaces it.
        int lastWatchID = getIntValue(context, lastWatchId);
        if (lastWatchID != -1) {
            if (links.size() <= 0) {
                return;
            }
            for (Link link : links) {
                if (link.isFirst()) {
                    lastWatchID = link.getId();
                    break;
                }
            }
        } else {
            for (Link link : refreshlinks) {
                if (link.isFirst()) {
                    lastWatchID = link.getId();
                    break;
                }
            }
        }
        setIntValue(context, lastWatchId, lastWatchID);
    }


    public static void setIntValue(Context context, String key, int value) {
        // Writes through the app context whatever context is passed, matching getIntValue.
        Editor editor = getEditor(EvneNiaApp.appContext);
        editor.putInt(key, value);
        editor.commit();
    }


}
