/*
 * On each WebView download start, a file name is guessed from the link, the Content-Disposition
 * and the MIME type. A downloadRecord row is inserted pointing at a file of that name in the
 * download cache folder. The newest id is then read back, a short toast is shown, and the id goes
 * to a DownloadTask on the background executor. No file is created here; DownloadTask receives
 * only the context and the record id.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.File;

/**
 * Browser downloads: records the link in downloadRecord with a file in the download folder and
 * runs DownloadTask for it on the background executor.
 */
public final class FileDownloadListener implements DownloadListener {
    public final Context context;

    public FileDownloadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        String name = URLUtil.guessFileName(url, contentDisposition, mimetype);
        File file = new File(FileUtils.getDownloadCacheDir(context), name);
        RecordDatabase database = RecordDatabase.INSTANCE;
        database.insertDownloadRecord(url, file.getPath(), contentLength);
        long id = -1;
        // The new row's id is read back as max(id) of downloadRecord; a failed or empty query
        // leaves -1, and that value is still passed to DownloadTask.
        try (Cursor cursor = database.getReadableDatabase().rawQuery("select max(id) from downloadRecord", null)) {
            if (cursor.moveToNext()) {
                id = cursor.getLong(0);
            }
        } catch (Exception ignored) {
        }
        Toast.makeText(context, "\u5f00\u59cb\u4e0b\u8f7d", Toast.LENGTH_SHORT).show();
        BackgroundExecutor.get().execute(new DownloadTask(context, id));
    }
}
