package unnamed;

import android.view.View;

/**
 * Row actions of the web files list: start (again) the download of a record, or open its file.
 */
public interface FileClickCallback {
    void onDownload(DownloadRecord record, View view);

    void onOpen(DownloadRecord record, View view);
}
