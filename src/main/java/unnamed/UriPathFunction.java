package unnamed;

import android.app.Activity;
import android.net.Uri;

import java.util.function.Function;

/**
 * Maps a picked content URI to a file path (null when it cannot be resolved).
 */
public final class UriPathFunction implements Function<Uri, String> {
    public final Activity activity;

    public UriPathFunction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public String apply(Uri uri) {
        return uri == null ? null : FileUtils.getFilePathFromUri(activity, uri);
    }
}
