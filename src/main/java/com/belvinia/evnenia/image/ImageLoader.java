/*
 * Gets a picture's file and, for loads into a view, a decoded bitmap. load first tries the shared
 * memory cache; otherwise start submits a task to a three-thread pool. The task runs download (a
 * local path, the cached file, or a fetch written to a temp file and then renamed) and decode
 * (sampled toward the requested width, then cached in memory). It then posts the listener and
 * callback calls to the handler. cancelAll raises a generation counter that each task compares
 * with the one it started under, so older tasks stop copying and their pending reports are
 * dropped.
 */
package com.belvinia.evnenia.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.LruCache;
import android.widget.ImageView;

import app.network.NetService;

import com.belvinia.evnenia.common.AppSession;
import com.belvinia.evnenia.download.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.ResponseBody;

/**
 * Downloads pictures into a cache folder (one file per url, see ImageCache) on a background
 * thread, reports progress and results on the handler's thread, and shows them in image views.
 * Decoded bitmaps are kept in a memory cache shared by all loaders.
 */
public class ImageLoader {

    /** Told once a picture's file is ready (onLoaded with its path) or can't be had (onFailed). */
    public interface LoadCallback {
        void onFailed();

        void onLoaded(String filePath);
    }

    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Capacity 8 * 1024 with sizes counted in KB, so about 8 MB of bitmaps across every loader,
     * least recently used first out; a 1000 x 1000 ARGB_8888 bitmap counts as 3906.
     */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount() / 1024;
        }
    };

    /** Largest bitmap, in KB, kept in the memory cache; 0 keeps any size. */
    public int cacheSize;
    /** Sample size for decoding when no target size is given. */
    public int sampleSize = 1;

    private final Context context;
    private final Handler handler;
    private final ArrayList<Future<?>> tasks = new ArrayList<>();
    /**
     * Set by cancelAll and cleared again by the next start; while true, download stops and post
     * drops reports.
     */
    private volatile boolean cancelled;
    private volatile int generation;
    /**
     * Per pool thread, the generation the current task started under; a thread that never ran a
     * task, such as a caller of loadBitmap, is never stale.
     */
    private final ThreadLocal<Integer> taskGeneration = new ThreadLocal<>();
    private Object tag;

    public ImageLoader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** The bitmap of url already decoded by some loader, or null. */
    public static Bitmap getCachedBitmap(String url) {
        return url == null ? null : memoryCache.get(url);
    }

    /** Pictures are shown only in views whose tag is this one (when set). */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Downloads url into cacheDir (kept if already there). */
    public void fetch(String url, String cacheDir, DownloadListener listener, LoadCallback callback) {
        start(url, 0, null, cacheDir, listener, callback);
    }

    public void loadGif(String url, String cacheDir, DownloadListener listener, LoadCallback callback) {
        fetch(url, cacheDir, listener, callback);
    }

    public void loadGifVideo(String url, String cacheDir, DownloadListener listener, LoadCallback callback) {
        fetch(url, cacheDir, listener, callback);
    }

    public void load(String url, int size, ImageView view) {
        load(url, size, view, AppSession.getCacheDir(), null, null);
    }

    /** Downloads url and shows it in view, scaled down to about size pixels wide when size > 0. */
    public void load(String url, int size, ImageView view, String cacheDir, DownloadListener listener, LoadCallback callback) {
        Bitmap cached = getCachedBitmap(url);
        // A memory hit is used only when no listener is given, so a listener always sees onStart,
        // progress and onFinish through the task path.
        if (cached != null && listener == null) {
            show(view, cached);
            if (callback != null) {
                callback.onLoaded(ImageCache.getFilePath(cacheDir, url));
            }
            return;
        }
        start(url, size, view, cacheDir, listener, callback);
    }

    public void loadImage(String url, int size, ImageView view, String cacheDir, DownloadListener listener, LoadCallback callback) {
        load(url, size, view, cacheDir, listener, callback);
    }

    public void display(String url, int size, ImageView view) {
        load(url, size, view);
    }

    public void display(String url, int size, ImageView view, String cacheDir) {
        load(url, size, view, cacheDir, null, null);
    }

    /** Blocking: the bitmap of url (downloaded first if needed), or null. */
    public Bitmap loadBitmap(String url, int size) {
        Bitmap cached = getCachedBitmap(url);
        if (cached != null) {
            return cached;
        }
        // Uses the session cache folder and no listener; the file is downloaded and decoded on
        // this same thread.
        String path = download(url, AppSession.getCacheDir(), null);
        return path == null ? null : decode(url, path, size);
    }

    /** Stops this loader's pending work; nothing more is reported. */
    public void cancelAll() {
        cancelled = true;
        // Raising the generation keeps tasks already running stale even after a later start clears
        // cancelled.
        generation++;
        synchronized (tasks) {
            for (Future<?> task : tasks) {
                // true interrupts tasks already running; queued ones never start.
                task.cancel(true);
            }
            tasks.clear();
        }
    }

    public void release() {
        cancelAll();
    }

    private void start(final String url, final int size, final ImageView view, final String cacheDir,
                       final DownloadListener listener, final LoadCallback callback) {
        // A null or empty url fails at once, on the caller's thread, without a task.
        if (url == null || url.length() == 0) {
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }
        // A new request re-enables reporting after cancelAll; gen records which cancelAll round
        // this task belongs to.
        cancelled = false;
        final int gen = generation;
        Future<?> task = executor.submit(new Runnable() {
            @Override
            public void run() {
                taskGeneration.set(gen);
                final String path = download(url, cacheDir, listener);
                // fetch passes no view, so the file is downloaded but not decoded.
                final Bitmap bitmap = path != null && view != null ? decode(url, path, size) : null;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFinish();
                        }
                        if (view != null && bitmap != null) {
                            show(view, bitmap);
                        }
                        if (callback != null) {
                            // With a view, success needs a decoded bitmap; without one, the file
                            // path is enough.
                            if (path != null && (view == null || bitmap != null)) {
                                callback.onLoaded(path);
                            } else {
                                callback.onFailed();
                            }
                        }
                    }
                });
            }
        });
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** The cached file of url, downloaded first when missing; null on failure. */
    private String download(String url, String cacheDir, final DownloadListener listener) {
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                }
            });
        }
        // A url not starting with http is taken as a local file path and used as is when that file
        // exists.
        if (!url.startsWith("http")) {
            return new File(url).exists() ? url : null;
        }
        File file = new File(ImageCache.getFilePath(cacheDir, url));
        // An empty cached file counts as missing and is downloaded again.
        if (file.exists() && file.length() > 0) {
            reportProgress(listener, 100);
            return file.getAbsolutePath();
        }
        // Bytes go to a .tmp file that is renamed into place only when complete, so the cache name
        // never holds a partial picture.
        File temp = new File(file.getPath() + ".tmp");
        try {
            file.getParentFile().mkdirs();
            ResponseBody body = NetService.fetchBody(context, url);
            if (body == null) {
                return null;
            }
            long total = body.contentLength();
            long read = 0;
            int lastProgress = -1;
            InputStream in = body.byteStream();
            OutputStream out = null;
            try {
                out = new FileOutputStream(temp);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked once per read of up to 8 KB, so a cancelled or stale task stops
                    // within one read and returns null without renaming the temp file into place.
                    if (cancelled || isStale()) {
                        return null;
                    }
                    out.write(buffer, 0, n);
                    read += n;
                    // Reported only when the percent changes. With a total of 20000 bytes and full
                    // 8192-byte reads, 8192 gives 40, 16384 gives 81 and 20000 gives 100. An
                    // unknown length (total not above 0) reports 0 once.
                    int progress = total > 0 ? (int) (read * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        reportProgress(listener, progress);
                    }
                }
            } finally {
                if (out != null) {
                    out.close();
                }
                body.close();
            }
            return temp.renameTo(file) ? file.getAbsolutePath() : null;
        } catch (Exception e) {
            e.printStackTrace();
            temp.delete();
            return null;
        }
    }

    private Bitmap decode(String url, String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the size is read into options and no pixels, so the
        // sample can be chosen before the real decode.
        BitmapFactory.decodeFile(path, options);
        int sample = Math.max(1, sampleSize);
        if (size > 0) {
            // Doubles the sample while the halved width would still be at least size. For width
            // 1000, size 200 and sampleSize 1: 500 >= 200 gives 2, 250 >= 200 gives 4, and 125
            // stops, so the bitmap is about 250 wide.
            while (options.outWidth / (sample * 2) >= size) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A bitmap over the limit is still returned to the caller, only not cached.
        if (bitmap != null && (cacheSize <= 0 || bitmap.getByteCount() / 1024 <= cacheSize)) {
            memoryCache.put(url, bitmap);
        }
        return bitmap;
    }

    private void show(ImageView view, Bitmap bitmap) {
        // Compared by identity: with a tag set, a view that was reused for another item and given
        // another tag is left alone.
        if (tag == null || tag == view.getTag()) {
            view.setImageBitmap(bitmap);
        }
    }

    private void reportProgress(final DownloadListener listener, final int progress) {
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(progress);
            }
        });
    }

    private boolean isStale() {
        Integer gen = taskGeneration.get();
        return gen != null && gen != generation;
    }

    private void post(Runnable runnable) {
        // Reports of a cancelled loader, or of a task from before the last cancelAll, are dropped
        // here; this covers a task's onStart, its progress and its final results.
        if (cancelled || isStale()) {
            return;
        }
        // Without a handler the runnable runs at once on the calling thread, which is the pool
        // thread for task reports.
        if (handler != null) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
