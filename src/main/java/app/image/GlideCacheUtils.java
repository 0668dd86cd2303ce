/*
 * Finds the file Glide's disk cache holds for an image URL by rebuilding its safe key from a
 * DataCacheKey, opening the cache directory directly and closing it again. A second helper clears
 * Glide's in-memory cache.
 */
package app.image;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.signature.EmptySignature;

import com.bumptech.glide.load.engine.cache.SafeKeyGenerator;

import java.io.File;

public abstract class GlideCacheUtils {

    protected static final String INTERNAL_CACHE_DIR = "image_manager_disk_cache";

    public static File getCachedFile(Context context, String imageUrl) {
        DiskLruCache cache = null;
        try {
            // Passed as the cache size limit: 262144000 bytes is 250 × 1024 × 1024.
            final int maxFileSize = 262144000;
            final GlideUrl glideUrl = new GlideUrl(imageUrl);
            final DataCacheKey key = new DataCacheKey(glideUrl, EmptySignature.obtain());
            final String safeKey = new SafeKeyGenerator().getSafeKey(key);
            cache = DiskLruCache.open(new File(context.getCacheDir(),
                    INTERNAL_CACHE_DIR), 1, 1, maxFileSize);
            final DiskLruCache.Value result = cache.get(safeKey);
            if (result != null) {
                // the cache is opened with a single value per entry: the image data
                return result.getFile(0);
            }
        } catch (Exception e) {
            // Any failure, including an unreadable cache, falls through to the null result below.
            e.printStackTrace();
        } finally {
            if (cache != null) {
                try {
                    cache.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
    public static void clearGlideMemory(Activity activity) {
        // Uses the application context, so the Glide instance is looked up without holding on to
        // the activity.
        Glide.get(activity.getApplicationContext()).clearMemory();
    }
}
