package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.collection.LruCache;

/**
 * The file-type icon registry: one shared instance (under the names INSTANCE, instance, DEFAULT
 * and Resolver) with one icon cache keyed by extension (also named builtIn and registry).
 * DBInitializer registers the txt/png/jpg/mp3/mp4 defaults; the get* methods build and cache an
 * icon for any other extension.
 */
public final class IconProvider {
    public static final IconProvider INSTANCE = new IconProvider();
    public static final IconProvider instance = INSTANCE;
    public static final IconProvider DEFAULT = INSTANCE;
    public static final IconProvider Resolver = INSTANCE;

    public final LruCache<String, Drawable> cache = new LruCache<>(256);
    public final LruCache<String, Drawable> builtIn = cache;
    public final LruCache<String, Drawable> registry = cache;

    private IconProvider() {
    }

    private static String key(String kind, String ext) {
        return kind + ":" + (ext == null ? "" : ext.toLowerCase());
    }

    public Drawable getAudioIcon(Context context, String ext) {
        String key = key("audio", ext);
        Drawable d = cache.get(key);
        if (d == null) {
            d = new AudioIcon(context, ext);
            cache.put(key, d);
        }
        return d;
    }

    public Drawable getVideoIcon(Context context, String ext) {
        String key = key("video", ext);
        Drawable d = cache.get(key);
        if (d == null) {
            d = new VideoIcon(context, ext);
            cache.put(key, d);
        }
        return d;
    }

    /** Icon of an application/* type (documents, archives, packages). */
    public Drawable getApplicationIcon(Context context, String ext) {
        String key = key("app", ext);
        Drawable d = cache.get(key);
        if (d == null) {
            d = new TextIconDrawable(context, ext);
            cache.put(key, d);
        }
        return d;
    }

    /** Icon of any other file, labelled with its extension. */
    public Drawable getFileIcon(Context context, String ext) {
        String key = key("file", ext);
        Drawable d = cache.get(key);
        if (d == null) {
            d = new TextFileIcon(context, ext);
            cache.put(key, d);
        }
        return d;
    }

    public Drawable forExtension(Context context, String ext) {
        return getAudioIcon(context, ext);
    }

    public Drawable forVideo(Context context, String ext) {
        return getVideoIcon(context, ext);
    }

    public Drawable forApplication(Context context, String ext) {
        return getApplicationIcon(context, ext);
    }

    public Drawable forName(Context context, String ext) {
        return getFileIcon(context, ext);
    }
}
