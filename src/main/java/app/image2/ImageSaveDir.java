/*
 * Chooses the directory where downloaded images are saved and remembers it in the private
 * "SAVE_DIR" preferences. getSaveDir first reads the stored path; if there is none, it inserts a
 * temporary image row into MediaStore, reads that row's file path to find the gallery folder,
 * stores that folder plus "newsapp/" and deletes the row. Any exception during this probe, or a
 * path of the wrong shape, leads to a fixed folder under external storage instead. The chosen
 * directory is created when missing and returned with a trailing slash.
 */
package app.image2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;

public abstract class ImageSaveDir {

    /**
     * Fallback root, used only when no stored or probed directory is available.
     */
    private static final String ROOT_DIR = Environment.getExternalStorageDirectory() + "/newsapp/";

    private static final String IMAGE_DIR = ROOT_DIR + "save_img/";

    /**
     * 下载图片保存目录
     *
     * @return String
     */
    public static String getSaveDir(@NonNull Context context) {
        String dir = "";
        try {
            // Once a directory is stored, MediaStore is not queried again and the stored path is
            // used as is.
            dir = getSavedDirPref(context);
            if (TextUtils.isEmpty(dir)) {
                // 向 MediaStore 插入一条图片记录，取其所在目录，并在其下使用 newsapp 子目录
                ContentValues value = new ContentValues();
                value.put(MediaStore.Images.Media.TITLE, "");
                value.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                ContentResolver resolver = context.getContentResolver();
                // If insert returns null, the query below throws and the outer catch leaves dir
                // empty, so the fallback is used.
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
                Cursor cursor = null;
                try {
                    cursor = resolver.query(uri, null, null, null, null);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String imageDir = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        if (!TextUtils.isEmpty(imageDir)) {
                            // For a DATA value "/storage/emulated/0/Pictures/123.jpg", baseDir
                            // becomes "/storage/emulated/0/Pictures/" and dir
                            // "/storage/emulated/0/Pictures/newsapp/".
                            int i = imageDir.lastIndexOf("/");
                            String baseDir = imageDir.substring(0, i + 1);
                            if (baseDir != null && baseDir.startsWith("/") && baseDir.endsWith("/")) {
                                dir = baseDir + "newsapp/";
                                // 把这个目录保存起来，避免重复从 MediaStore 获取
                                setSavedDirPref(context, dir);
                            }
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // The inserted row exists only to learn the path, so it is removed here, even
                    // when reading the cursor threw.
                    if (uri != null) {
                        resolver.delete(uri, null, null);
                    }
                }
            }
        } catch (Exception ignored) {
        }

        if (TextUtils.isEmpty(dir)) {
            dir = IMAGE_DIR;
        }

        File imageDir = new File(dir);
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        // getAbsolutePath drops the trailing slash, so it is added back for callers that append a
        // file name.
        return imageDir.getAbsolutePath() + "/";
    }

    public static String getSavedDirPref(@NonNull Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SAVE_DIR", Context.MODE_PRIVATE);
        // Returns null when nothing is stored; the key must match the one written by
        // setSavedDirPref.
        return preferences.getString("image_savr_dir", null);
    }

    public static void setSavedDirPref(@NonNull Context context, @NonNull String dir) {
        // Empty values are never stored, so a failed probe is retried on the next call.
        if (TextUtils.isEmpty(dir)) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences("SAVE_DIR", Context.MODE_PRIVATE);
        // apply writes to disk in the background; later reads in this process see the new value at
        // once.
        preferences.edit().putString("image_savr_dir", dir).apply();
    }
}
