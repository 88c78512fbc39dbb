/*
 * Stores and reads the app's records in a local SQLite database through SQLiteOpenHelper, with six
 * tables: login data, file info, per-file save records, folders, visited scheme/host pairs and
 * downloads. Each public method builds one SQL statement and runs it. Table names, column names
 * and numeric values are formatted into the text, and string values are passed as bound arguments.
 * Writes run inside their own transaction, and exceptions thrown while a statement runs or a
 * cursor is read are caught and dropped, so callers get null, an empty list, 0 or an empty string
 * instead. Save records belong to a fileInfo row through fileSerial, and the login readers decrypt
 * stored values with a cipher built from the stored record time.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.melrovik.privatebox.tools.CTools;

import java.util.ArrayList;
import java.util.List;

public final class RecordDatabase extends SQLiteOpenHelper {
    /**
     * Schema for visited scheme/host pairs; updateTime orders listRecentUris and getLatestUri.
     * Every CREATE string uses IF NOT EXISTS, which lets onUpgrade run them again on an existing
     * database without failing.
     */
    public static final String CREATE_URI_RECORD_SQL = PermissionUtils.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER,%s VARCHAR(64),%s VARCHAR(255),%s INTEGER,%s VARCHAR(255),%s VARCHAR(255));", "uriRecord", "id", "recordTime", "scheme", "host", "updateTime", "title", "remarks");
    /**
     * Schema for downloads; insertDownloadRecord fills every column except file_sihe, which stays
     * null.
     */
    public static final String CREATE_DOWNLOAD_RECORD_SQL = PermissionUtils.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER,%s VARCHAR(255),%s VARCHAR(255),%s INTEGER,%s INTEGER,%s VARCHAR(255), %s INTEGER);", "downloadRecord", "id", "downloadBytes", "downloadUri", "downloadFile", "downloadLength", "downloadType", "remarks", "file_sihe");
    /**
     * Schema for folders; insertFolderRecord writes parentID, folderName and folderPath, and
     * getFolderPath reads folderPath back.
     */
    public static final String CREATE_FOLDER_RECORD_SQL = PermissionUtils.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER,%s VARCHAR(255),%s VARCHAR(255),%s VARCHAR(255),%s VARCHAR(255));", "folderRecord", "id", "parentID", "folderName", "folderBack", "folderPath", "folderRemark");
    /**
     * Schema for named files; fileParent and fileLength are NOT NULL, so insertFileInfo must
     * supply both (it writes 0 for each).
     */
    public static final String CREATE_FILE_INFO_SQL = PermissionUtils.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s NUMERIC NOT NULL,%s NUMERIC NOT NULL,%s VARCHAR(255),%s VARCHAR(512),%s VARCHAR(512));", "fileInfo", "id", "fileParent", "fileLength", "fileName", "fileRemark", "fileDetails");
    /**
     * Schema for a file's save records; fileSerial holds the id of the owning fileInfo row, which
     * is why deleteFileInfo deletes by fileInfo.id and fileSaveRecord.fileSerial with the same
     * value.
     */
    public static final String CREATE_FILE_SAVE_RECORD_SQL = PermissionUtils.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s NUMERIC NOT NULL,%s NUMERIC NOT NULL,%s NUMERIC NOT NULL,%s NUMERIC NOT NULL,%s VARCHAR(512) NOT NULL,%s VARCHAR(512));", "fileSaveRecord", "id", "fileSerial", "fileEncType", "saveDateTime", "fileID", "filePath", "fileDetails");
    /**
     * Schema for login data; insertLoginRecord always writes loginValid=1, and every login reader
     * filters on loginValid=1.
     */
    public static final String CREATE_LOGIN_RECORD_SQL = PermissionUtils.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s NUMERIC NOT NULL,%s TINYINT NOT NULL,%s NUMERIC NOT NULL,%s VARCHAR(512) NOT NULL,%s VARCHAR(512),%s VARCHAR(512),%s VARCHAR(512));", "loginRecord", "id", "recordTime", "loginValid", "loginTime", "loginCode", "loginUser", "infoONE", "loginMark");
    public static final Object LOCK = new Object();
    public static RecordDatabase INSTANCE = null;
    
    /**
     * Returns the save record for this serial whose path matches, or null. LIKE with no wildcards
     * in the argument still matches ASCII letters case-insensitively in SQLite, and any % or _ in
     * the path act as wildcards. When several rows match, the loop keeps the last one the cursor
     * yields.
     */
    public final FileSaveRecord findFileSaveRecordBySerialAndPath( long fileSerial,  String filePath) {
        final String sql = PermissionUtils.format("SELECT %s,%s,%s,%s FROM %s WHERE %s=%d AND %s LIKE ?", "id", "filePath", "fileEncType", "saveDateTime", "fileSaveRecord", "fileSerial", fileSerial, "filePath");
        FileSaveRecord record = null;
        try (Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[]{ filePath })) {
            while (cursor.moveToNext()) {
                record = new FileSaveRecord();
                record.id = cursor.getLong(0);
                // Columns go to setRange in the order path, fileEncType, saveDateTime;
                // insertFileSaveRecords writes title, startLine and endLine into those same three
                // columns.
                record.setRange(cursor.getString(1), cursor.getLong(2), cursor.getLong(3));
            }
        }
        catch (Exception ignored) {}
        return record;
    }
    
    /**
     * Inserts the whole list in one transaction, so an exception on any record skips
     * setTransactionSuccessful and endTransaction rolls back every insert in the batch. An empty
     * list commits an empty transaction.
     */
    public final void insertFileSaveRecords( long fileSerial,  List<FileSaveRecord> records) {
        final SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (FileSaveRecord record : records) {
                // fileID is always 0 here; record.startLine fills fileEncType, record.endLine
                // fills saveDateTime, and record.title is bound as filePath.
                db.execSQL(PermissionUtils.format("INSERT INTO %s(%s,%s,%s,%s,%s) VALUES(?,0,%d,%d,%d);", new Object[]{"fileSaveRecord", "filePath", "fileID", "fileSerial", "fileEncType", "saveDateTime", fileSerial, record.startLine, record.endLine}), new String[]{record.title});
            }
            db.setTransactionSuccessful();
        }
        catch (final Exception ignored) {}
        finally {
            db.endTransaction();
        }
    }
    
    /**
     * Zero-based paging over a serial's records in id order. LIMIT a,b skips a rows and returns up
     * to b. For example, page 2 with pageSize 20 gives "limit 40,20", which is rows 41 to 60. The
     * offset is computed in int arithmetic.
     */
    public final List<FileSaveRecord> querySaveRecordsPage( long fileSerial,  int page,  int pageSize) {
        final String sql = PermissionUtils.format("SELECT %s,%s,%s,%s FROM %s WHERE %s=%d ORDER BY %s limit %d,%d", "id", "filePath", "fileEncType", "saveDateTime", "fileSaveRecord", "fileSerial", fileSerial, "id", page * pageSize, pageSize);
        final List<FileSaveRecord> list = new ArrayList<FileSaveRecord>();
        try (Cursor cursor = this.getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                final FileSaveRecord record = new FileSaveRecord();
                record.id = cursor.getLong(0);
                record.setRange(cursor.getString(1), cursor.getLong(2), cursor.getLong(3));
                list.add(record);
            }
        }
        catch (Exception ignored) {}
        return list;
    }
    
    /**
     * Looks up a file by its re-encoded name. It returns null when re-encoding yields an empty
     * string or when no row matches, and otherwise returns the last matching row the cursor
     * yields.
     */
    public final PdfRecord findFileInfoByName(final String rawName) {
        final String name = FileUtils.reencodeUtf8(rawName);
        final boolean equals = "".equals(name);
        PdfRecord record = null;
        if (equals) {
            return null;
        }
        final String sql = PermissionUtils.format("select %s,%s,%s,%s,%s from %s WHERE %s LIKE ?", "id", "fileParent", "fileLength", "fileRemark", "fileDetails", "fileInfo", "fileName");
        try {
            try (final Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[]{ name })) {
                while (cursor.moveToNext()) {
                    // Column mapping: id goes into offset, fileParent into lastAccess, fileLength
                    // into currentPage (read as int), fileRemark into key, and fileDetails into
                    // locked. updateFileInfoParentAndLength writes the two numeric columns read
                    // here.
                    record = new PdfRecord();
                    record.offset = cursor.getLong(0);
                    record.lastAccess = cursor.getLong(1);
                    record.currentPage = cursor.getInt(2);
                    record.key = cursor.getString(3);
                    // locked is true only when markFileInfoSectionEnd has stored the marker text;
                    // a row from insertFileInfo has null fileDetails and reads as false.
                    record.locked = "SECTION_END".equals(cursor.getString(4));
                    // The stored name is not read back; the re-encoded lookup name is used
                    // instead.
                    record.name = name;
                }
            }
        }
        catch (Exception ignored) {}
        return record;
    }
    
    /**
     * Fetches one save record by primary key, returning null when the id does not exist or the
     * query fails.
     */
    public final FileSaveRecord getFileSaveRecord( long recordId) {
        final String sql = PermissionUtils.format("select %s,%s,%s,%s from %s WHERE %s=%d", "id", "filePath", "fileEncType", "saveDateTime", "fileSaveRecord", "id", recordId);
        FileSaveRecord record = null;
        try (Cursor cursor = this.getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                record = new FileSaveRecord();
                record.id = cursor.getLong(0);
                record.setRange(cursor.getString(1), cursor.getLong(2), cursor.getLong(3));
            }
        }
        catch (Exception ignored) {}
        return record;
    }
    
    /**
     * Same row mapping as querySaveRecordsPage but without LIMIT, so the list holds every record
     * of the serial in ascending id order.
     */
    public final List<FileSaveRecord> listFileSaveRecords( long fileSerial) {
        final String sql = PermissionUtils.format("SELECT %s,%s,%s,%s FROM %s WHERE %s=%d ORDER BY %s", "id", "filePath", "fileEncType", "saveDateTime", "fileSaveRecord", "fileSerial", fileSerial, "id");
        final List<FileSaveRecord> list = new ArrayList<FileSaveRecord>();
        try (final Cursor cursor = this.getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                final FileSaveRecord record = new FileSaveRecord();
                record.id = cursor.getLong(0);
                record.setRange(cursor.getString(1), cursor.getLong(2), cursor.getLong(3));
                list.add(record);
            }
        }
        catch (Exception ignored) {}
        return list;
    }
    
    /**
     * Reads recordTime and infoONE from the valid login row, keeping the last row if there are
     * several. With no row, the time stays 0 and the code stays empty, and both are still passed
     * to key preparation and decryption. Exceptions from the cipher are outside the try and reach
     * the caller.
     */
    public final byte[] loadLoginKey() {
        final String sql = PermissionUtils.format("SELECT %s,%s FROM %s where %s=1", "recordTime", "infoONE", "loginRecord", "loginValid");
        long datetime = 0L;
        String encryptCode = "";
        try (final Cursor cursor = this.getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                datetime = cursor.getLong(0);
                encryptCode = cursor.getString(1);
            }
        }
        catch (Exception ignored) {}
        // The key and IV are derived from the two halves of the record time
        return new AesCipher(PermissionUtils.preparePrivateKey(new StringBuilder("").append(CTools.leftNumber(datetime)).toString()),
                PermissionUtils.preparePrivateKey(new StringBuilder("").append(CTools.rightNumber(datetime)).toString()))
                .decrypt(PermissionUtils.preparePrivateKey(encryptCode));
    }
    
    /**
     * Adds a visit with recordTime and updateTime both set to the same current millisecond time,
     * and with empty title and remarks. A null or empty host returns without writing anything; the
     * scheme is not checked.
     */
    public final void insertUriRecord(final String scheme, final String host) {
        if (TextUtils.isEmpty(host)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("insert into ").append("uriRecord").append('(').append("recordTime").append(',')
                .append("scheme").append(",").append("host").append(",").append("updateTime")
                .append(',').append("title").append(',').append("remarks").append(") VALUES(");
        final long now = System.currentTimeMillis();
        sb.append(now).append(",?,?,").append(now).append(",?,?)");
        final SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sb.toString(), new String[]{scheme, host, "", ""});
            db.setTransactionSuccessful();
        }
        catch (Exception e) {}
        finally {
            db.endTransaction();
        }
    }
    
    /**
     * Opens PRIVATEBOX.db at schema version 2; a database stored at a lower version goes through
     * onUpgrade on first open.
     */
    public RecordDatabase(final Context context) {
        super(context, "PRIVATEBOX.db", null, 2);
    }
    
    /**
     * Returns the ids of uriRecord rows whose host matches the argument as a LIKE pattern. Without
     * % the whole host must match (ASCII case-insensitive), unlike listRecentUris, which wraps the
     * text in %.
     */
    public final List<Long> findUriRecordIdsByHost( String host) {
        final String sql = PermissionUtils.format("select %s from %s where  %s like ?", "id", "uriRecord", "host");
        final List<Long> list = new ArrayList<Long>();
        try (final Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[]{ host })) {
            while (cursor.moveToNext()) {
                list.add(cursor.getLong(0));
            }
        }
        catch (Exception ignored) {}
        return list;
    }
    
    /**
     * Adds a fileInfo row for the re-encoded name, with fileParent and fileLength at 0 and
     * fileDetails null. There is no uniqueness check, so calling it twice with one name creates
     * two rows, and the lookups by name then keep whichever row comes last.
     */
    public final void insertFileInfo( String rawName,  String remark) {
        final String name = FileUtils.reencodeUtf8(rawName);
        if ("".equals(name)) {
            return;
        }
        final String sql = PermissionUtils.format("INSERT INTO %s(%s,%s,%s,%s) VALUES(%d,%d,?,?);", "fileInfo", "fileParent", "fileLength", "fileRemark", "fileName", 0L, 0L);
        final SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, new String[]{ remark, name });
            db.setTransactionSuccessful();
        }
        catch (Exception ignored) {}
        finally {
            db.endTransaction();
        }
    }
    
    /**
     * Adds a folder with parentID -1, leaving folderBack and folderRemark null.
     */
    public final void insertFolderRecord( String folderName,  String folderPath) {
        final String sql = PermissionUtils.format("INSERT INTO %s(%s,%s,%s) VALUES(%d,?,?);", "folderRecord", "parentID", "folderName", "folderPath", -1L);
        final SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, new String[]{ folderName, folderPath });
            db.setTransactionSuccessful();
        }
        catch (Exception ignored) {}
        finally {
            db.endTransaction();
        }
    }
    
    /**
     * Single-row form of insertFileSaveRecords. fileID is fixed at 0, the path is bound as a
     * string, and the three numbers are formatted into the SQL.
     */
    public final void insertFileSaveRecord( String filePath,  long fileSerial,  long encType,  long saveDateTime) {
        final String sql = PermissionUtils.format("INSERT INTO %s(%s,%s,%s,%s,%s) VALUES(?,0,%d,%d,%d);", "fileSaveRecord", "filePath", "fileID", "fileSerial", "fileEncType", "saveDateTime", fileSerial, encType, saveDateTime);
        final SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, new String[]{ filePath });
            db.setTransactionSuccessful();
        }
        catch (Exception ignored) {}
        finally {
            db.endTransaction();
        }
    }
    
    /**
     * Stores the login data with recordTime written to both recordTime and loginTime and with
     * loginValid=1. encryptCode goes to loginCode, which readLoginPassword decrypts, and
     * encryptKey goes to infoONE, which loadLoginKey decrypts. Both readers build their cipher
     * from the stored recordTime, so decryption only works if the values were encrypted with a key
     * made from this same time.
     */
    public final void insertLoginRecord( long recordTime,  String encryptCode,  String encryptKey) {
        StringBuilder sb = new StringBuilder();
        sb.append("insert into ").append("loginRecord").append('(').append("recordTime").append(',')
                .append("loginTime").append(",").append("loginValid").append(',')
                .append("loginCode").append(',').append("infoONE").append(") VALUES(")
                .append(recordTime).append(',').append(recordTime).append(",1,?,?)");
        final SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sb.toString(), new String[]{ encryptCode, encryptKey });
            db.setTransactionSuccessful();
        }
        catch (Exception ignored) {}
        finally {
            db.endTransaction();
        }
    }
    
    /**
     * Starts a download row with downloadLength set to fileLength, downloadType 2, downloadBytes 0
     * and empty remarks. Progress is later written by updateDownloadBytes and read by
     * getDownloadBytes.
     */
    public final void insertDownloadRecord( String downloadUri,  String fileName,  long fileLength) {
        StringBuilder sb = new StringBuilder();
        sb.append("insert into ").append("downloadRecord").append('(').append("downloadUri")
                .append(',').append("downloadFile").append(",").append("downloadLength").append(",")
                .append("downloadType").append(",").append("downloadBytes").append(',').append("remarks")
                .append(") VALUES(").append("?,?,").append(fileLength).append(",2,").append(0L).append(",?)");
        final SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sb.toString(), new String[]{ downloadUri, fileName, "" });
            db.setTransactionSuccessful();
        }
        catch (Exception ignored) {}
        finally {
            db.endTransaction();
        }
    }
    
    /**
     * Renames every fileInfo row whose name equals the old name. Both names are re-encoded first,
     * and either one coming out empty cancels the update. This uses = rather than LIKE, so the
     * match is exact and case-sensitive, unlike the lookups by name.
     */
    public final void renameFileInfoByName( String rawOldName,  String rawNewName) {
        final String oldName = FileUtils.reencodeUtf8(rawOldName);

        if ("".equals(oldName)) {
            return;
        }

        final String newName = FileUtils.reencodeUtf8(rawNewName);

        if ("".equals(newName)) {
            return;
        }
        final String sql = PermissionUtils.format("update %s set %s=? where %s=?", "fileInfo", "fileName", "fileName");
        final SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, new String[]{ newName, oldName });
            db.setTransactionSuccessful();
        }
        catch (Exception ignored) {}
        finally {
            db.endTransaction();
        }
    }
    
    /**
     * Sets the stored byte count of one download; an unknown id changes no row and raises no
     * error.
     */
    public final void updateDownloadBytes( long downloadId,  long downloadBytes) {
        final String sql = PermissionUtils.format("update %s set %s=%d where %s=%d", "downloadRecord", "downloadBytes", downloadBytes, "id", downloadId);
        final SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql);
            db.setTransactionSuccessful();
        }
        catch (Exception ignored) {}
        finally {
            db.endTransaction();
        }
    }
    
    /**
     * Same pattern as updateDownloadBytes, but it overwrites downloadLength, the total that
     * insertDownloadRecord first set.
     */
    public final void updateDownloadLength( long downloadId,  long length) {
        final String sql = PermissionUtils.format("update %s set %s=%d where %s=%d", "downloadRecord", "downloadLength", length, "id", downloadId);
        final SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql);
            db.setTransactionSuccessful();
        }
        catch (Exception ignored) {}
        finally {
            db.endTransaction();
        }
    }
    
    /**
     * parentOffset goes to fileParent and lastAccess goes to fileLength. findFileInfoByName later
     * reads these back as record.lastAccess and record.currentPage.
     */
    public final void updateFileInfoParentAndLength( long recordId,  long parentOffset,  long lastAccess) {
        final String sql = PermissionUtils.format("update %s set %s=%d,%s=%d where %s=%d", "fileInfo", "fileParent", parentOffset, "fileLength", lastAccess, "id", recordId);
        final SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql);
            db.setTransactionSuccessful();
        }
        catch (Exception ignored) {}
        finally {
            db.endTransaction();
        }
    }
    
    /**
     * Renames one fileInfo row by id. A null or empty raw name returns early, and so does a name
     * that re-encodes to an empty string.
     */
    public final void renameFileInfoById( long recordId,  String rawName) {
        if (TextUtils.isEmpty(rawName)) {
            return;
        }
        final String name = FileUtils.reencodeUtf8(rawName);

        if ("".equals(name)) {
            return;
        }
        final String sql = PermissionUtils.format("update %s set %s=? where %s=%d", "fileInfo", "fileName", "id", recordId);
        final SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, new String[]{ name });
            db.setTransactionSuccessful();
        }
        catch (Exception ignored) {}
        finally {
            db.endTransaction();
        }
    }
    
    /**
     * A null or empty remark is ignored, so this method cannot clear a remark; it can only replace
     * it with non-empty text.
     */
    public final void updateFileRemark( long recordId,  String remark) {
        if (TextUtils.isEmpty(remark)) {
            return;
        }
        final String sql = PermissionUtils.format("update %s set %s=? where %s=%d", "fileInfo", "fileRemark", "id", recordId);
        final SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, new String[]{ remark });
            db.setTransactionSuccessful();
        }
        catch (Exception ignored) {}
        finally {
            db.endTransaction();
        }
    }
    
    /**
     * Writes the marker that findFileInfoByName turns into locked=true. No method in this class
     * resets fileDetails afterwards.
     */
    public final void markFileInfoSectionEnd( long recordId) {
        final String sql = PermissionUtils.format("update %s set %s=? where %s=%d", "fileInfo", "fileDetails", "id", recordId);
        final SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, new String[]{ "SECTION_END" });
            db.setTransactionSuccessful();
        }
        catch (Exception ignored) {}
        finally {
            db.endTransaction();
        }
    }
    
    /**
     * Moves a visit to a new time; listRecentUris and getLatestUri sort by this column, so a
     * larger timestamp brings the entry to the front.
     */
    public final void updateUriTime( long recordId,  long timestamp) {
        final String sql = PermissionUtils.format("update %s set %s=%d where %s=%d", "uriRecord", "updateTime", timestamp, "id", recordId);
        final SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql);
            db.setTransactionSuccessful();
        }
        catch (Exception ignored) {}
        finally {
            db.endTransaction();
        }
    }
    
    /**
     * COUNT returns exactly one row, so the loop runs once; the result stays 0 only for a serial
     * with no records or a failed query.
     */
    public final int countFileSaveRecords( long fileSerial) {
        final String sql = PermissionUtils.format("SELECT COUNT(%s) FROM %s WHERE %s=%d", "id", "fileSaveRecord", "fileSerial", fileSerial);
        int count = 0;
        final SQLiteDatabase db = this.getReadableDatabase();
        try (final Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        }
        catch (Exception ignored) {}
        return count;
    }
    
    /**
     * Deletes one download row by id; no row is touched for an unknown id.
     */
    public final void deleteDownloadRecord( long recordId) {
        final String sql = PermissionUtils.format("DELETE FROM %s WHERE %s=%d", "downloadRecord", "id", recordId);
        final SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql);
            db.setTransactionSuccessful();
        }
        catch (Exception ignored) {}
        finally {
            db.endTransaction();
        }
    }
    
    /**
     * The single argument is used both as the fileInfo id and as the fileSaveRecord serial. Save
     * records are deleted first, then the file row, inside one transaction, so either both deletes
     * commit or neither does.
     */
    public final void deleteFileInfo( long fileSerial) {
        final String sqlA = PermissionUtils.format("DELETE FROM %s WHERE %s=%d", "fileInfo", "id", fileSerial);
        final String sqlB = PermissionUtils.format("DELETE FROM %s WHERE %s=%d", "fileSaveRecord", "fileSerial", fileSerial);
        final SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sqlB);
            db.execSQL(sqlA);
            db.setTransactionSuccessful();
        }
        catch (Exception ignored) {}
        finally {
            db.endTransaction();
        }
    }
    
    /**
     * Deletes every visit whose host matches the argument as a LIKE pattern, ASCII
     * case-insensitive, with % or _ in the argument acting as wildcards.
     */
    public final void deleteUriRecordsByHost( String host) {
        final String sql = PermissionUtils.format("DELETE FROM %s WHERE %s LIKE ?", "uriRecord", "host");
        final SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, new String[]{ host });
            db.setTransactionSuccessful();
        }
        catch (Exception ignored) {}
        finally {
            db.endTransaction();
        }
    }
    
    /** The stored login code (empty when no password is set yet); same as loadLoginCode. */
    public final byte[] readPassword() {
        return loadLoginCode();
    }

    /** Deletes the file record with its sections (a file that no longer exists). */
    public final void deleteRecord(long recordId) {
        deleteFileInfo(recordId);
    }

    /**
     * Same LIKE matching and result as findUriRecordIdsByHost.
     */
    public final List<Long> findUriIdsByHost(String host) {
        return findUriRecordIdsByHost(host);
    }

    /**
     * Starts as an empty array, which is returned when no valid login row exists or the query
     * fails. For a row, CTools.linkbytes gets the recordTime as decimal text (for example 12345
     * becomes "12345") together with the stored loginCode, and the last row read wins.
     */
    public final byte[] loadLoginCode() {
        byte[] combined = new byte[0];
        final String sql = PermissionUtils.format("select %s,%s from %s where %s=1", "recordTime", "loginCode", "loginRecord", "loginValid");
        try (final Cursor cursor = this.getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                combined = CTools.linkbytes("" + cursor.getLong(0), cursor.getString(1));
            }
        }
        catch (Exception ignored) {}
        return combined;
    }
    
    /**
     * The password stored at the first start: loginCode decrypted with the key derived from the
     * record time (the same key as infoONE in loadLoginKey). Empty while no login record exists.
     */
    public final byte[] readLoginPassword() {
        final String sql = PermissionUtils.format("select %s,%s from %s where %s=1", "recordTime", "loginCode", "loginRecord", "loginValid");
        long datetime = 0L;
        // loginCode is declared NOT NULL, so a null here after the loop means no valid row was
        // read, which is used as the empty case below.
        String encryptCode = null;
        try (final Cursor cursor = this.getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                datetime = cursor.getLong(0);
                encryptCode = cursor.getString(1);
            }
        }
        catch (Exception ignored) {}
        // Unlike loadLoginKey, an absent login record returns an empty array before any cipher is
        // built; exceptions from decryption still reach the caller.
        if (encryptCode == null) {
            return new byte[0];
        }
        return new AesCipher(PermissionUtils.preparePrivateKey(new StringBuilder("").append(CTools.leftNumber(datetime)).toString()),
                PermissionUtils.preparePrivateKey(new StringBuilder("").append(CTools.rightNumber(datetime)).toString()))
                .decrypt(PermissionUtils.preparePrivateKey(encryptCode));
    }

    /**
     * Only the first matching row is read. A missing id or a failed query returns 0, which looks
     * the same as a download that has received no bytes yet.
     */
    public final long getDownloadBytes( long recordId) {
        final String sql = PermissionUtils.format("select %s from %s where %s=%d", "downloadBytes", "downloadRecord", "id", recordId);
        try (final Cursor cursor = this.getReadableDatabase().rawQuery(sql, null)) {
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
        }
        catch (Exception ignored) {}
        return 0L;
    }
    
    /**
     * Returns the remark of the last fileInfo row whose name matches the re-encoded name through
     * LIKE, or null when the name is empty, no row matches or the stored remark is null.
     */
    public final String getFileRemark( String rawName) {
        String name = FileUtils.reencodeUtf8(rawName);

        if ("".equals(name)) {
            return null;
        }
        String remark = null;
        final String sql = PermissionUtils.format("select %s from %s WHERE %s LIKE ?", "fileRemark", "fileInfo", "fileName");
        try (final Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[]{ name })) {
            while (cursor.moveToNext()) {
                remark = cursor.getString(0);
            }
        }
        catch (Exception ignored) {}
        return remark;
    }
    
    /**
     * Each CREATE runs in its own try, so a failure on one table does not stop the remaining
     * tables from being created.
     */
    @Override
    public final void onCreate( SQLiteDatabase db) {
        try {
            db.execSQL(RecordDatabase.CREATE_LOGIN_RECORD_SQL);
        }
        catch (Exception ignored) {
        }
        try {
            db.execSQL(RecordDatabase.CREATE_FILE_INFO_SQL);
        }
        catch (Exception ignored2) {
        }
        try {
            db.execSQL(RecordDatabase.CREATE_FILE_SAVE_RECORD_SQL);
        }
        catch (Exception ignored3) {
        }
        try {
            db.execSQL(RecordDatabase.CREATE_FOLDER_RECORD_SQL);
        }
        catch (Exception ignored4) {
        }
        try {
            db.execSQL(RecordDatabase.CREATE_URI_RECORD_SQL);
        }
        catch (Exception ignored5) {
        }
        try {
            db.execSQL(RecordDatabase.CREATE_DOWNLOAD_RECORD_SQL);
        }
        catch (Exception ignored6) {
        }
    }
    
    /**
     * Reruns every CREATE TABLE IF NOT EXISTS, so tables missing from an older database are added
     * and existing tables keep their data. A table that already exists is left unchanged, so a
     * changed column list in a CREATE string does not reach an existing table.
     */
    @Override
    public final void onUpgrade( SQLiteDatabase db,  int oldVersion,  int newVersion) {
        this.onCreate(db);
    }
    
    /**
     * Smallest save-record id of the serial. Together with getMaxFileSaveId and the next/previous
     * lookups, it lets a caller step through a file's records in id order.
     */
    public final long getMinFileSaveId( long fileSerial) {
        final String sql = PermissionUtils.format("SELECT MIN(%s) FROM %s WHERE %s=%d", "id", "fileSaveRecord", "fileSerial", fileSerial);
        long minId = 0L;
        try (final Cursor cursor = this.getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                minId = cursor.getLong(0);
            }
        }
        catch (Exception ignored) {}
        return minId;
    }
    
    public final List<String> listRecentUris( String host) {
        final List<String> list = new ArrayList<String>();
        String sql;
        if (TextUtils.isEmpty(host)) {
            sql = PermissionUtils.format("select %s,%s from %s order by %s desc LIMIT 10", "scheme", "host", "uriRecord", "updateTime");
            try (Cursor cursor = this.getReadableDatabase().rawQuery(sql, null)) {
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(0) + "://" + cursor.getString(1));
                }
            }
            catch (Exception ignored) {}
        }
        else {
            sql = PermissionUtils.format("select %s,%s from %s where %s like ? order by %s desc LIMIT 10", "scheme", "host", "uriRecord", "host", "updateTime");
            try (Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[]{ "%" + host + "%" })) {
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(0) + "://" + cursor.getString(1));
                }
            }
            catch (Exception ignored) {}
        }
        return list;
    }
    
    /**
     * Largest save-record id of the serial, read the same way as getMinFileSaveId.
     */
    public final long getMaxFileSaveId( long fileSerial) {
        final String sql = PermissionUtils.format("SELECT MAX(%s) FROM %s WHERE %s=%d", "id", "fileSaveRecord", "fileSerial", fileSerial);
        long maxId = 0L;
        try (final Cursor cursor = this.getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                maxId = cursor.getLong(0);
            }
        }
        catch (Exception ignored) {}
        return maxId;
    }
    
    public final String getLatestUri() {
        final String sql = PermissionUtils.format("select %s,%s from %s order by  %s desc limit 1", "scheme", "host", "uriRecord", "updateTime");
        String uri = "";
        try (final Cursor cursor = this.getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                uri = cursor.getString(0) + "://" + cursor.getString(1);
            }
        }
        catch (Exception ignored) {}
        return uri;
    }
    
    /**
     * Walks the serial's ids in ascending order and returns the one after currentId. For ids 3, 7,
     * 9: current 7 gives 9, while current 9 or a missing id gives 0.
     */
    public final long findNextFileSaveId( long fileSerial,  long currentId) {
        final String sql = PermissionUtils.format("SELECT %s FROM %s WHERE %s=%d ORDER BY %s", "id", "fileSaveRecord", "fileSerial", fileSerial, "id");
        long nextId = 0L;
        try (final Cursor cursor = this.getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                // The moveToNext inside the condition moves past the match. When the match is the
                // last row it returns false, the loop's own moveToNext then fails too, and the
                // result stays 0.
                if (cursor.getLong(0) == currentId && cursor.moveToNext()) {
                    nextId = cursor.getLong(0);
                    break;
                }
            }
        }
        catch (Exception ignored) {}
        return nextId;
    }
    
    /**
     * Mirror of findNextFileSaveId. For ids 3, 7, 9: current 7 gives 3, while current 3 or a
     * missing id gives 0, because moveToPrevious fails before the first row.
     */
    public final long findPreviousFileSaveId( long fileSerial,  long currentId) {
        final String sql = PermissionUtils.format("SELECT %s FROM %s WHERE %s=%d ORDER BY %s", "id", "fileSaveRecord", "fileSerial", fileSerial, "id");
        long previousId = 0L;
        try (final Cursor cursor = this.getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                if (cursor.getLong(0) == currentId) {
                    if (cursor.moveToPrevious()) {
                        previousId = cursor.getLong(0);
                    }
                    break;
                }
            }
        }
        catch (Exception ignored) {}
        return previousId;
    }
    
    /**
     * Selects every folder path without ordering and keeps the last one the cursor yields; returns
     * an empty string when no folder row exists.
     */
    public final String getFolderPath() {
        final String sql = PermissionUtils.format("select %s from %s", "folderPath", "folderRecord");
        String path = "";
        try (final Cursor cursor = this.getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                path = cursor.getString(0);
            }
        }
        catch (Exception ignored) {}
        return path;
    }

}
