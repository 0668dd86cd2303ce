package com.belvinia.evnenia.api;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.entity.Wallpaper;
import com.belvinia.evnenia.util.Md5Utils;

import app.chat.db.UserSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 启动页壁纸: the list from the server, kept in the settings, and the downloaded images, kept
 * under the app's files directory by the MD5 of their URL.
 */
public class WallpaperApi extends ApiBase {

    private static final String KEY_WALLPAPERS = "wallpapers";

    public WallpaperApi(Context context) {
        super(context);
    }

    /**
     * Loads the wallpaper list. On success the list, sorted by start time, is the result's list.
     */
    public void fetchWallpapers(final int requestId) {
        new ApiTask(this, requestId) {
            @Override
            protected ApiResult request() {
                return ApiTask.get(context, "wallpaper/list.json", params(), new Reply() {
                    @Override
                    public void read(org.json.JSONObject json, ApiResult result) {
                        ArrayList<Wallpaper> list = new ArrayList<Wallpaper>();
                        if (!json.isNull("data")) {
                            list = new Gson().fromJson(json.optString("data"),
                                    new TypeToken<ArrayList<Wallpaper>>() {
                                    }.getType());
                        }
                        sortByStartTime(list);
                        result.setList(list);
                    }
                });
            }
        }.start();
    }

    /** Adds the stored wallpapers to list. */
    public void loadWallpapers(List list) {
        String json = SettingApi.getStringValue(context, KEY_WALLPAPERS);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            ArrayList<Wallpaper> stored = new Gson().fromJson(json, new TypeToken<ArrayList<Wallpaper>>() {
            }.getType());
            if (stored != null) {
                list.addAll(stored);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Stores list in place of the stored wallpapers. */
    public void saveWallpapers(List list) {
        SettingApi.setStringValue(context, KEY_WALLPAPERS, new Gson().toJson(list));
    }

    /** Orders wallpapers by start time, earliest first. */
    public static void sortByStartTime(List list) {
        Collections.sort(list, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                return Long.compare(((Wallpaper) o1).getStart_time(), ((Wallpaper) o2).getStart_time());
            }
        });
    }

    /**
     * The stored wallpaper to show now: the first whose time span holds the present and whose image
     * is downloaded; null when there is none.
     */
    public Wallpaper pickWallpaper() {
        ArrayList<Wallpaper> list = new ArrayList<Wallpaper>();
        loadWallpapers(list);
        long now = System.currentTimeMillis() * 1000;
        for (Wallpaper wallpaper : list) {
            if (wallpaper.getStart_time() <= now && now <= wallpaper.getEnd_time()
                    && !TextUtils.isEmpty(getImageUrl(wallpaper))) {
                return wallpaper;
            }
        }
        return null;
    }

    /**
     * The URL of the wallpaper's image for the current day or night mode (night falls back to
     * day), when it is downloaded; "" otherwise.
     */
    public String getImageUrl(Wallpaper wallpaper) {
        if (wallpaper == null) {
            return "";
        }
        String url = wallpaper.getDay_img_url();
        boolean night = UserSettings.Companion.getInstance().getAppMode() == AppCompatDelegate.MODE_NIGHT_YES;
        if (night && !TextUtils.isEmpty(wallpaper.getNight_img_url())) {
            url = wallpaper.getNight_img_url();
        }
        if (TextUtils.isEmpty(url) || !new File(localFilePath(url)).exists()) {
            return "";
        }
        return url;
    }

    /** The local file of a downloaded wallpaper image; its directory is created. */
    public static String localFilePath(String url) {
        File dir = new File(EvneNiaApp.appContext.getFilesDir(), "wallpaper");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = TextUtils.isEmpty(url) ? "none" : Md5Utils.md5(url);
        if (url != null && url.toLowerCase().endsWith(".mp4")) {
            name += ".mp4";
        }
        return new File(dir, name).getAbsolutePath();
    }
}
