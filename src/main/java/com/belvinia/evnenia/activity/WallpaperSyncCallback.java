package com.belvinia.evnenia.activity;

import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.WallpaperApi;
import com.belvinia.evnenia.entity.Wallpaper;
import com.belvinia.evnenia.util.FileUtils;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.UiUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import app.logging.Logger;

import okhttp3.ResponseBody;

import app.network.NetService;

/**
 * Callback for WallpaperApi.fetchWallpapers. It shares the list that syncWallpapers loaded from
 * storage and sorted by start time.
 */
class WallpaperSyncCallback implements ResultCallback {
    final ArrayList val$wallpapers;
    final WallpaperApi val$wallpapersClient;

    WallpaperSyncCallback(ArrayList arrayList, WallpaperApi wallpaperApi) {
        this.val$wallpapers = arrayList;
        this.val$wallpapersClient = wallpaperApi;
    }

    @Override
    public void onReturnSucceedResult(int i, ApiResponse receipt) {
        ArrayList arrayList = (ArrayList) receipt.getList();
        // A null or empty server list keeps the stored wallpapers. Refresh still runs so expired
        // ones are pruned.
        if (arrayList != null && !arrayList.isEmpty()) {
            this.val$wallpapers.clear();
            this.val$wallpapers.addAll(arrayList);
        }
        refreshWallpapers();
    }

    @Override
    public void onReturnFailResult(int i, ApiResponse receipt) {
        // On failure, the stored wallpapers are kept. Refresh still runs so expired ones are pruned.
        refreshWallpapers();
    }

    private void refreshWallpapers() {
        int i;
        ArrayList arrayList = new ArrayList();
        int size = this.val$wallpapers.size();
        // Milliseconds times 1000 gives microseconds, the unit end_time is compared in. For
        // example, 1,700,000,000,000 ms becomes 1,700,000,000,000,000.
        long currentTimeMillis = System.currentTimeMillis() * 1000;
        // Only leading entries are pruned. The loop stops at the first wallpaper whose end time
        // has not passed, so later expired entries stay.
        for (int i2 = 0; i2 < size; i2++) {
            Wallpaper wallpaper = (Wallpaper) this.val$wallpapers.get(i2);
            if (wallpaper.getEnd_time() >= currentTimeMillis) {
                break;
            }
            arrayList.add(wallpaper);
        }
        this.val$wallpapers.removeAll(arrayList);
        // The local day and night files of pruned wallpapers are deleted before the remaining list
        // is saved.
        for (int i3 = 0; i3 < arrayList.size(); i3++) {
            Wallpaper wallpaper2 = (Wallpaper) arrayList.get(i3);
            File file = new File(WallpaperApi.readStoredValue(wallpaper2.getDay_img_url()));
            if (file.exists()) {
                file.delete();
            }
            File file2 = new File(WallpaperApi.readStoredValue(wallpaper2.getNight_img_url()));
            if (file2.exists()) {
                file2.delete();
            }
        }
        this.val$wallpapersClient.saveWallpapers(this.val$wallpapers);
        for (i = 0; i < this.val$wallpapers.size(); i++) {
            Wallpaper wallpaper3 = (Wallpaper) this.val$wallpapers.get(i);
            String day_img_url = wallpaper3.getDay_img_url();
            String night_img_url;
            // Night falls back to the day image. Day is fetched separately only when it differs
            // from night, otherwise the night download covers it.
            if (StringUtils.isNotEmpty(wallpaper3.getNight_img_url())) {
                night_img_url = wallpaper3.getNight_img_url();
            } else {
                night_img_url = day_img_url;
            }
            if (!day_img_url.equalsIgnoreCase(night_img_url) && !new File(WallpaperApi.readStoredValue(day_img_url)).exists()) {
                downloadImage(day_img_url);
            }
            if (!new File(WallpaperApi.readStoredValue(night_img_url)).exists()) {
                downloadImage(night_img_url);
            }
        }
    }

    /**
     * Each image is downloaded on its own thread.
     */
    private void downloadImage(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WallpaperSyncCallback.this.downloadPic(url);
            }
        }).start();
    }

    public void downloadPic(String str) {
        String readStoredValue = WallpaperApi.readStoredValue(str);
        if (str != null) {
            Logger.debug("EvneNiaApp", "down_url=" + str);
            ResponseBody responseBody = null;
            try {
                try {
                    responseBody = NetService.fetchBody(EvneNiaApp.appContext, str);
                    if (responseBody != null) {
                        InputStream byteStream = responseBody.byteStream();
                        long contentLength = responseBody.contentLength();
                        Logger.debug("EvneNiaApp", "contentLength=" + contentLength);
                        // Nothing is written when external storage is not mounted.
                        if (byteStream != null && UiUtils.isExternalStorageMounted()) {
                            File saveStreamWithName = FileUtils.saveStreamWithName(byteStream, readStoredValue);
                            byteStream.close();
                            if (saveStreamWithName == null) {
                                if (responseBody != null) {
                                    try {
                                        responseBody.close();
                                        return;
                                    } catch (Exception unused) {
                                        return;
                                    }
                                }
                                return;
                            }
                            // A file whose length differs from the reported content length is
                            // deleted. Refresh only downloads missing files, so the next sync
                            // fetches it again.
                            if (contentLength >= 0 && contentLength != saveStreamWithName.length() && saveStreamWithName.exists()) {
                                saveStreamWithName.delete();
                            }
                        }
                    }
                    // The response body is closed on every path, including after errors, and close
                    // failures are ignored.
                    if (responseBody != null) {
                        try {
                            responseBody.close();
                        } catch (Exception unused2) {
                        }
                    }
                } catch (Exception e) {
                    Logger.error("EvneNiaApp", e);
                    if (responseBody != null) {
                        try {
                            responseBody.close();
                        } catch (Exception unused4) {
                        }
                    }
                }
            } catch (Throwable th) {
                if (responseBody != null) {
                    try {
                        responseBody.close();
                    } catch (Exception unused5) {
                    }
                }
                throw th;
            }
        }
    }
}
