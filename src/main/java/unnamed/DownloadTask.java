/*
 * Downloads the file behind one stored download record when run on a thread. run reads the
 * record's URI and target path from RecordDatabase, connects with a timeout chosen from the
 * expected length, and streams the response body into the file in 4096-byte chunks. While
 * streaming, it periodically rereads the stored byte count, stops if that count is -1, and reports
 * progress through sendProgress, which broadcasts at most once a second. When the transfer ends,
 * the streams are closed and, if the stored count is still positive, the final byte count is
 * saved, along with the length when the total was unknown.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.melrovik.privatebox.tools.CTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Objects;

public final class DownloadTask implements Runnable {
    /**
     * Id of the row in the downloadRecord table; -1 means no usable record, and that value also
     * blocks every database write later in run.
     */
    public long recordId;
    public final Context context;
    /**
     * Expected size in bytes; -1 means unknown, in which case the record's stored length is used
     * and the final byte count may be written back as the length.
     */
    public long totalLength = 0;
    public String downloadUri = "";
    /**
     * Time of the last progress broadcast, used by sendProgress to throttle.
     */
    public long lastProgressTime = 0;

    @Override
    public final void run() {
        SQLiteOpenHelper helper = RecordDatabase.INSTANCE;
        File file = null;
        URL url = null;
        // Only a non-negative id is looked up in the database.
        if (this.recordId > -1) {
            Objects.requireNonNull(helper);
            String sql = PermissionUtils.format("select %s,%s,%s,%s,%s,%s from %s where %s = %d", "id", "downloadUri",
                    "downloadFile", "downloadBytes", "downloadLength", "remarks", "downloadRecord", "id",
                    this.recordId);
            DownloadRecord downloadRecord = null;
            try (Cursor cursor = helper.getReadableDatabase().rawQuery(sql, null)) {
                if (cursor.moveToNext()) {
                    downloadRecord = new DownloadRecord();
                    downloadRecord.id = cursor.getLong(0);
                    downloadRecord.downloadUri = cursor.getString(1);
                    downloadRecord.downloadFile = cursor.getString(2);
                    downloadRecord.downloadBytes = cursor.getLong(3);
                    downloadRecord.downloadLength = cursor.getLong(4);
                    cursor.getString(5);
                }
            } catch (Exception e) {
                downloadRecord = null;
            }
            // A missing row and a failed query both end the task, with recordId set to -1.
            if (downloadRecord == null) {
                this.recordId = -1L;
                return;
            }
            this.downloadUri = downloadRecord.downloadUri;
            if (totalLength == -1) {
                totalLength = downloadRecord.downloadLength;
            }
            file = new File(downloadRecord.downloadFile);

            try {
                url = URI.create(this.downloadUri).toURL();
                FileUtils.recreateFile(file);
            } catch (Exception e) {
            }
        }
        URLConnection connection = null;
        InputStream inputStream = null;
        BufferedInputStream bufferedStream = null;
        FileOutputStream fileOutputStream = null;
        long progress = 0;
        boolean failed = false;
        try {
            connection = url.openConnection();
            // For example, a length of 250000 allows 50 s to connect, while 80000 allows 20 s.
            if (totalLength > 100000) {
                connection.setConnectTimeout(50000);
            } else {
                connection.setConnectTimeout(20000);
            }
            connection.connect();
            // Non-HTTP connections skip the status check; any HTTP status other than 200 ends the
            // task, but the finally block still runs.
            if ((connection instanceof HttpURLConnection) && ((HttpURLConnection) connection).getResponseCode() != 200) {
                ((HttpURLConnection) connection).disconnect();
                return;
            }
            inputStream = connection.getInputStream();
            // The file is opened in append mode.
            fileOutputStream = new FileOutputStream(file, true);
            bufferedStream = new BufferedInputStream(inputStream);
            byte[] buffer = new byte[4096];
            int count = 0;
            while (true) {
                int read = bufferedStream.read(buffer);
                if (read == -1) {
                    break;
                }
                progress = read + progress;
                fileOutputStream.write(buffer, 0, read);
                // The check runs on the 102nd read and then every 101 reads after it, about 400 KB
                // apart when reads fill the 4096-byte buffer, so the database is not queried on
                // every chunk.
                if (count > 100 && this.recordId > -1) {
                    long storedBytes = RecordDatabase.INSTANCE.getDownloadBytes(this.recordId);
                    if (storedBytes == -1) {
                        // the record is gone: stop and report the stored value
                        progress = storedBytes;
                        break;
                    }
                    sendProgress(progress);
                    count = 0;
                }
                count++;
            }
            // This final report still goes through the one-second throttle, so it is dropped if
            // the previous broadcast was under a second ago.
            sendProgress(progress);
            RecordDatabase.INSTANCE.updateDownloadBytes(this.recordId, progress);
        } catch (Exception e) {
            failed = true;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
            if (bufferedStream != null) {
                try {
                    bufferedStream.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
            RecordDatabase recordDatabase = RecordDatabase.INSTANCE;
            long id = this.recordId;
            // A stored count of -1 or 0 leaves the record untouched; because progress is -1 after
            // an early stop, that case also writes nothing.
            if (id > -1 && recordDatabase.getDownloadBytes(id) > 0) {
                recordDatabase.updateDownloadBytes(this.recordId, progress);
                // a download that failed with an exception leaves the stored length as it is
                if (!failed && totalLength == -1) {
                    recordDatabase.updateDownloadLength(this.recordId, progress);
                }
                try {
                    // Failure to decode the URI only skips the log line.
                    Logger2.Umeng.log("下载结束:" + URLDecoder.decode(this.downloadUri, "UTF-8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                }
            }
        }
    }

    public DownloadTask(Context context, long recordId) {
        this.context = context;
        this.recordId = recordId;
    }

    public final void sendProgress(long progress) {
        long currentTimeMillis = System.currentTimeMillis();
        // broadcast at most once per second
        if (Math.abs(currentTimeMillis - lastProgressTime) > 1000) {
            this.lastProgressTime = currentTimeMillis;
            // The broadcast is limited to the app's own package, and only receivers that hold the
            // download permission get it; it carries the byte count and the record id.
            Intent intent = new Intent(CTools.getDownloadProgress());
            intent.setPackage(CTools.getPacketName());
            intent.addFlags(1073741824);
            intent.putExtra("download_progress", progress);
            intent.putExtra("download_data_id", this.recordId);
            context.sendBroadcast(intent, CTools.getDownloadPermission());
        }
    }
}
