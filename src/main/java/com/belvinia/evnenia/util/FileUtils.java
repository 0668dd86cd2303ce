/*
 * Static file helpers: copying a file, naming, creating files and folders, resolving a content Uri
 * to a file path, and writing an InputStream to disk. The Uri resolver falls back to
 * writeStreamToFile, copying the content into a temp file when the media store gives no path. The
 * two saveStream methods write into a temp file beside the target and rename it to the target path
 * only once the whole stream has been written. Their only difference is that
 * saveStreamWithProgress reports a percentage after each chunk.
 */
package com.belvinia.evnenia.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import app.logging.Logger;

import app.config.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public abstract class FileUtils {

    /**
     * Returns true only after the whole stream is copied; any IO error, including a missing
     * source, is swallowed and gives false, and both streams are closed in every case. An existing
     * target is overwritten.
     */
    public static boolean copyFile(File src, File target) {
        FileInputStream fileInputStream = null;
        FileOutputStream outputStream = null;
        long startTime = System.currentTimeMillis();
        try {
            fileInputStream = new FileInputStream(src);
            outputStream = new FileOutputStream(target);
            // Copies in 1 MB chunks and flushes after each one.
            byte[] buffer = new byte[1024 * 1024 * 1];
            int read;
            while ((read = fileInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
                outputStream.flush();
            }
            Logger.info("IOUtils", "copy time =" + (System.currentTimeMillis() - startTime));
            return true;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e1) {
                    // do nothing
                }
            }
        }
        return false;
    }

    /**
     * A new file name made of a random UUID and the file's own extension, e.g. "…-….jpg".
     */
    public static String getNewFileName(File file) {
        String name = file.getName();
        // lastIndexOf keeps only the last extension, so "x.tar.gz" gives ".gz"; with no dot there
        // is no extension.
        int dot = name.lastIndexOf('.');
        return UUID.randomUUID() + (dot >= 0 ? name.substring(dot) : "");
    }

    /**
     * Creates the file's folders and an empty file at the path if none is there yet.
     */
    public static boolean prepareFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // A bare name has no parent, so no folder is created; a failed mkdirs gives false.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            // Returns true if the file already exists, without touching it.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 从Uri获取文件路径，取不到时把内容复制到临时文件并返回其路径
     */
    @SuppressWarnings("deprecation")
    public static String getFilePathFromUri(Activity activity, Uri uri) {
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            // Asks the media store for the DATA column of the row behind the Uri; a null cursor or
            // missing column throws and ends in the catch, which returns null.
            Cursor cursor = activity.managedQuery(uri, proj, null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            String scres = cursor.getString(column_index);
            // With no stored path, the content is copied to a temp file with a random name; the
            // temp dir string is joined with no separator, so it must already end with one.
            if (StringUtils.isBlank(scres)) {
                ContentResolver resolver = activity.getContentResolver();
                File targeFile = new File(StoragePaths.getTempDir()
                        + UUID.randomUUID() + ".temp");
                InputStream inputStream = resolver.openInputStream(uri);
                FileUtils.writeStreamToFile(inputStream, targeFile);
                // Success is judged by whether the file exists, not by the boolean returned from
                // writeStreamToFile.
                if (targeFile.exists()) {
                    scres = targeFile.getAbsolutePath();
                }
            }
            return scres;
        } catch (Throwable e) {
            Logger.error("IOUtils", e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Takes ownership of inputStream and closes it along with the output, whatever the outcome.
     * Returns true on a full copy and false after logging an IOException.
     */
    public static boolean writeStreamToFile(InputStream inputStream,
                                            File targeFile) {
        FileOutputStream outStream = null;
        long startTime = System.currentTimeMillis();
        try {
            outStream = new FileOutputStream(targeFile);
            byte[] buffer = new byte[1024 * 1024 * 1];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, read);
                outStream.flush();
            }

            Log.i("IOUtils",
                    "outFile time =" + (System.currentTimeMillis() - startTime));
            return true;
        } catch (IOException e) {
            Logger.error("IOUtils", e);
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }

        return false;
    }

    /**
     * @param targetPath
     *            包含文件名在内的完整文件路径
     */
    public static File saveStreamWithName(InputStream inputStream,
                                          String targetPath) throws IOException {
        FileOutputStream fileOutputStream;
        File downloadFile = null;

        // A blank path, or one whose last '/' is at index 0 (e.g. "/a.jpg"), writes nothing and
        // returns null without reading the stream.
        if (!StringUtils.isBlank(targetPath) && targetPath.lastIndexOf("/") >= 1) {
            // 缩短字符串
            targetPath = StringUtils.abbreviateLongText(targetPath);
            // 先保存到同目录下的临时文件中。
            String originPath = targetPath.substring(0,
                    targetPath.lastIndexOf("/"));
            // The temp file sits in the same folder as the target, e.g. "/dl/a.jpg" gives
            // "/dl/ct_temp_<uuid>", so the final rename stays within that folder.
            String temp = originPath + "/" + "ct_temp_" + UUID.randomUUID().toString();
            File tempFile = new File(temp);
            try {
                // A failed create is only logged; opening the stream on the next line then throws
                // if the file cannot be written.
                tempFile.createNewFile();
            } catch (IOException e) {
                Logger.error("IOUtils", e);
            }
            fileOutputStream = new FileOutputStream(tempFile);
            try {
            byte[] buf = new byte[1024];
            int ch;
            do {
                ch = inputStream.read(buf);
                if (ch == -1) {
                    break;
                }
                fileOutputStream.write(buf, 0, ch);
            } while (true);
            } catch (IOException e) {
                // On a read or write error the partial temp file is removed before the exception
                // goes on to the caller; the input stream is never closed here.
                tempFile.delete();
                throw e;
            } finally {
                fileOutputStream.close();
            }
            // The returned File is built from the shortened path and is returned even if the
            // rename has not moved the data.
            downloadFile = new File(targetPath);
            tempFile.renameTo(downloadFile);
            Logger.debug("Downloader",
                    "file size is " + downloadFile.length());
        }
        return downloadFile;
    }


    /**
     * Gets an integer percent of streamLength received so far.
     */
    public interface ProgressListener {
        void onProgress(int pct);
    }

    public static File saveStreamWithProgress(InputStream inputStream,
            String targetPath, int streamLength, ProgressListener listener)
            throws IOException {
        FileOutputStream fileOutputStream;
        File downloadFile = null;

        if (!StringUtils.isBlank(targetPath) && targetPath.lastIndexOf("/") >= 1) {
            // 缩短字符串
            targetPath = StringUtils.abbreviateLongText(targetPath);
            // 先保存到同目录下的临时文件中。
            String originPath = targetPath.substring(0,
                    targetPath.lastIndexOf("/"));
            String temp = originPath + "/" + "ct_temp_"
                    + UUID.randomUUID().toString();
            File tempFile = new File(temp);
            try {
                tempFile.createNewFile();
            } catch (IOException e) {
                Logger.error("IOUtils", e);
            }
            fileOutputStream = new FileOutputStream(tempFile);
            try {
            byte[] buf = new byte[1024];
            int ch;
            int recv = 0;

            do {
                ch = inputStream.read(buf);
                if (ch == -1) {
                    break;
                }
                fileOutputStream.write(buf, 0, ch);
                recv += ch;
                // Progress is reported only with a listener and a positive length; e.g. 512 of
                // 2048 bytes gives (int)(512*100.0/2048) = 25. Each 1 KB chunk makes a call, so
                // the same percent can repeat.
                if (listener != null && streamLength > 0) {
                    int pct = (int) (recv * 100.0f / streamLength);
                    listener.onProgress(pct);
                }
            } while (true);
            } catch (IOException e) {
                tempFile.delete();
                throw e;
            } finally {
                fileOutputStream.close();
            }
            // As in saveStreamWithName, the temp file is renamed over the target path and that
            // File is returned.
            downloadFile = new File(targetPath);
            tempFile.renameTo(downloadFile);
            Logger.debug("Downloader", "file size is " + downloadFile.length());
        }
        return downloadFile;
    }
}
