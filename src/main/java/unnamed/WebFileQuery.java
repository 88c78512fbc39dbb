/*
 * load merges two sources into one list of DownloadRecord: rows of the downloadRecord table in
 * descending id order, then each plain file in the download cache folder whose path no row names.
 * Records found only on disk get no id or length from this code.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the web files list: the downloadRecord rows, newest first, then the files in the download
 * folder no record names (pages saved with "save page").
 */
public final class WebFileQuery {
    public int key;

    public List<DownloadRecord> load(Context context) {
        List<DownloadRecord> list = new ArrayList<>();
        Set<String> known = new HashSet<>();
        String sql = "select id,downloadUri,downloadFile,downloadBytes,downloadLength from downloadRecord order by id desc";
        // Try-with-resources closes the cursor. Any failure in the query is swallowed, keeping the
        // rows read so far, and the folder scan still runs.
        try (Cursor cursor = RecordDatabase.INSTANCE.getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                DownloadRecord record = new DownloadRecord();
                record.id = cursor.getLong(0);
                record.downloadUri = cursor.getString(1);
                record.downloadFile = cursor.getString(2);
                record.downloadBytes = cursor.getLong(3);
                record.downloadLength = cursor.getLong(4);
                record.progress = record.downloadBytes;
                // The stored path is remembered so the folder scan skips files a row already
                // covers; matching is by exact path string.
                known.add(record.downloadFile);
                list.add(record);
            }
        } catch (Exception ignored) {
        }
        // listFiles returns null when the folder is missing or unreadable, which leaves only the
        // rows.
        File[] files = new File(FileUtils.getDownloadCacheDir(context)).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !known.contains(file.getPath())) {
                    DownloadRecord record = new DownloadRecord();
                    record.downloadFile = file.getPath();
                    record.downloadBytes = file.length();
                    record.progress = file.length();
                    list.add(record);
                }
            }
        }
        return list;
    }
}
