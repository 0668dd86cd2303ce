/*
 * Finishes a wallpaper sync. On success, a non-empty server list replaces the stored one; on
 * failure or an empty reply, the stored list is kept. refreshWallpapers then drops leading expired
 * wallpapers and deletes their image files, saves the rest through WallpaperApi, and starts a
 * download thread for each day or night image that has no local file. downloadPic writes the
 * response to the path WallpaperApi.localFilePath gives for the URL, and deletes the file when its
 * size differs from the declared length.
 */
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

class WallpaperSyncCallback implements ResultCallback {
    /**
     * The same list that syncWallpapers loaded and sorted; it is edited in place and then saved.
     */
    final ArrayList wallpapers;
    final WallpaperApi wallpaperApi;

    WallpaperSyncCallback(ArrayList wallpapers, WallpaperApi wallpaperApi) {
        this.wallpapers = wallpapers;
        this.wallpaperApi = wallpaperApi;
    }

    @Override
    public void onReturnSucceedResult(int operationCode, ApiResponse receipt) {
        ArrayList fetched = (ArrayList) receipt.getList();
        if (fetched != null && !fetched.isEmpty()) {
            this.wallpapers.clear();
            this.wallpapers.addAll(fetched);
        }
        refreshWallpapers();
    }

    @Override
    public void onReturnFailResult(int operationCode, ApiResponse receipt) {
        // On failure, the stored wallpapers are kept. Refresh still runs so expired ones are pruned.
        refreshWallpapers();
    }

    /**
     * The expiry scan stops at the first wallpaper that is still valid, so only a run of expired
     * entries at the front is removed; an expired entry after a valid one is kept.
     */
    private void refreshWallpapers() {
        ArrayList expired = new ArrayList();
        int size = this.wallpapers.size();
        // end_time is compared in microseconds: a clock of 1,000 ms gives 1,000,000, so an
        // end_time of 999,999 is expired and one of 1,000,000 is kept.
        long nowMicros = System.currentTimeMillis() * 1000;
        for (int i = 0; i < size; i++) {
            Wallpaper wallpaper = (Wallpaper) this.wallpapers.get(i);
            if (wallpaper.getEnd_time() >= nowMicros) {
                break;
            }
            expired.add(wallpaper);
        }
        this.wallpapers.removeAll(expired);
        for (int i = 0; i < expired.size(); i++) {
            Wallpaper expiredWallpaper = (Wallpaper) expired.get(i);
            File dayFile = new File(WallpaperApi.localFilePath(expiredWallpaper.getDay_img_url()));
            if (dayFile.exists()) {
                dayFile.delete();
            }
            File nightFile = new File(WallpaperApi.localFilePath(expiredWallpaper.getNight_img_url()));
            if (nightFile.exists()) {
                nightFile.delete();
            }
        }
        this.wallpaperApi.saveWallpapers(this.wallpapers);
        for (int i = 0; i < this.wallpapers.size(); i++) {
            Wallpaper wallpaper = (Wallpaper) this.wallpapers.get(i);
            String day_img_url = wallpaper.getDay_img_url();
            String night_img_url;
            // A wallpaper with no night image uses its day image for both. For day "x" and no
            // night image, night becomes "x", the day branch is skipped because the URLs match,
            // and "x" is fetched once through the night branch.
            if (StringUtils.isNotEmpty(wallpaper.getNight_img_url())) {
                night_img_url = wallpaper.getNight_img_url();
            } else {
                night_img_url = day_img_url;
            }
            if (!day_img_url.equalsIgnoreCase(night_img_url) && !new File(WallpaperApi.localFilePath(day_img_url)).exists()) {
                downloadImage(day_img_url);
            }
            if (!new File(WallpaperApi.localFilePath(night_img_url)).exists()) {
                downloadImage(night_img_url);
            }
        }
    }

    /**
     * Each missing file gets its own thread, because downloadPic blocks on the network.
     */
    private void downloadImage(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WallpaperSyncCallback.this.downloadPic(url);
            }
        }).start();
    }

    /**
     * A null URL does nothing. Otherwise the response body is closed on every path, including an
     * early return when saving yields no file.
     */
    public void downloadPic(String url) {
        String localPath = WallpaperApi.localFilePath(url);
        if (url != null) {
            Logger.debug("EvneNiaApp", "down_url=" + url);
            ResponseBody responseBody = null;
            try {
                try {
                    responseBody = NetService.fetchBody(EvneNiaApp.appContext, url);
                    if (responseBody != null) {
                        InputStream byteStream = responseBody.byteStream();
                        long contentLength = responseBody.contentLength();
                        Logger.debug("EvneNiaApp", "contentLength=" + contentLength);
                        // Nothing is written unless external storage is mounted.
                        if (byteStream != null && UiUtils.isExternalStorageMounted()) {
                            File savedFile = FileUtils.saveStreamWithName(byteStream, localPath);
                            byteStream.close();
                            if (savedFile == null) {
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
                            // A known length (0 or more) that differs from the saved size means an
                            // incomplete file, so it is deleted; the next sync finds it missing
                            // and downloads it again.
                            if (contentLength >= 0 && contentLength != savedFile.length() && savedFile.exists()) {
                                savedFile.delete();
                            }
                        }
                    }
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
                // Throwables that are not Exceptions still close the body before being rethrown.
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
