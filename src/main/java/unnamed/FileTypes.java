package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Static helpers of the file openers: media and text tests on a file name or extension, and the
 * view-binding child lookup.
 */
public class FileTypes {
    protected FileTypes() {
    }

    public static boolean isVideo(String nameOrExtension) {
        MimeTypes.MimeEntry entry = MimeTypes.lookup(nameOrExtension);
        return entry != null && MimeTypes.isVideo(entry.mimeType);
    }

    public static boolean isAudio(String nameOrExtension) {
        MimeTypes.MimeEntry entry = MimeTypes.lookup(nameOrExtension);
        return entry != null && MimeTypes.isAudio(entry.mimeType);
    }

    /** A text-reader type: plain text, stored as is ("txt") or gzipped ("txtz"). */
    public static boolean isText(String nameOrExtension) {
        MimeTypes.MimeEntry entry = MimeTypes.lookup(nameOrExtension);
        return entry != null && ("text/plain".equals(entry.mimeType) || MimeTypes.isGzipType(entry.mimeType));
    }

    /** The first view with the id below rootView (its direct children first, then deeper). */
    public static View findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
