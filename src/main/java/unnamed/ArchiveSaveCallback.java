package unnamed;

import android.webkit.ValueCallback;

import java.io.File;

/**
 * Result of WebView.saveWebArchive for the browser's "save page": a null result means nothing was
 * written, so the empty file made beforehand is removed.
 */
public final class ArchiveSaveCallback implements ValueCallback<String> {
    public final Object owner;
    public final String path;
    public final File file;

    public ArchiveSaveCallback(Object owner, String path, File file) {
        this.owner = owner;
        this.path = path;
        this.file = file;
    }

    @Override
    public void onReceiveValue(String savedPath) {
        if (savedPath == null) {
            FileUtils.deleteFile(file);
        }
    }
}
