package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The thumbnails shown in the picture lists, kept in memory by key (a MediaStore image id as text).
 */
public final class BitmapCache {
    public static final BitmapCache INSTANCE = new BitmapCache();

    public final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
}
