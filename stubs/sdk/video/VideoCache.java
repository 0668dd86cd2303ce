// Stand-in for AndroidVideoCache (com.danikula:videocache, HttpProxyCacheServer), which no registry
// serves here. getProxyUrl gives the local file of a video once it is cached; the first request
// for a url downloads it in the background into the app's cache folder, which keeps at most
// maxCacheCount files (the least recently used go first).
package video;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoCache {
    private static final String TAG = "VideoCache";
    private final File cacheDir;
    private final int maxCacheCount;
    private final ExecutorService downloader = Executors.newSingleThreadExecutor();
    private final Set<String> pending = Collections.synchronizedSet(new HashSet<>());

    private VideoCache(File cacheDir, int maxCacheCount) {
        this.cacheDir = cacheDir;
        this.maxCacheCount = maxCacheCount;
        cacheDir.mkdirs();
    }

    /** The cached file's url when the video is cached, else the url itself while it is fetched. */
    public String getProxyUrl(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        File file = fileFor(url);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        if (pending.add(url)) {
            downloader.execute(() -> {
                try {
                    download(url, file);
                    trim();
                } catch (IOException e) {
                    Log.w(TAG, "caching " + url + " failed: " + e.getMessage());
                } finally {
                    pending.remove(url);
                }
            });
        }
        // Until the file is cached, this hands back the remote url itself, so the player streams
        // straight from the network while the background download runs. HttpProxyCacheServer
        // instead returns a local proxy address that plays and caches in one pass.
        return url;
    }

    private void download(String url, File target) throws IOException {
        File part = new File(target.getPath() + ".download");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        if (!part.renameTo(target)) {
            part.delete();
            throw new IOException("cannot store " + target);
        }
    }

    private void trim() {
        File[] files = cacheDir.listFiles((dir, name) -> !name.endsWith(".download"));
        if (files == null || files.length <= maxCacheCount) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (int i = 0; i < files.length - maxCacheCount; i++) {
            files[i].delete();
        }
    }

    private File fileFor(String url) {
        String name;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            name = sb.toString();
        } catch (Exception e) {
            name = Integer.toHexString(url.hashCode());
        }
        String path = Uri.parse(url).getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot >= 0 && path.length() - dot <= 5) {
            name += path.substring(dot);
        }
        return new File(cacheDir, name);
    }

    public static class Builder {
        private final Context context;
        /**
         * This cache is bounded only by file count, with 10 as the default. HttpProxyCacheServer
         * by default caps the total size at 512 MB instead.
         */
        private int maxCacheCount = 10;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder maxCacheCount(int count) {
            this.maxCacheCount = count;
            return this;
        }

        public VideoCache build() {
            return new VideoCache(new File(context.getCacheDir(), "video-cache"), maxCacheCount);
        }
    }
}
