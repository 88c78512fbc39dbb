/*
 * Turns a text file into wrapped-line cache files, and also serves as a Room query, an
 * event-message encoder, a CMap parser and a counter-tagged state flow, depending on the
 * constructor used. The two untyped slots path and extra change meaning by constructor, and each
 * method casts them to the type it expects, so calling a method on an instance built for another
 * role throws ClassCastException. For text files, isIndexComplete runs first to create the file
 * record and the first chapter record. createCacheFile then picks createSplitCache or
 * createWrappedCache, both reading from RecordDatabase.INSTANCE. Both writers apply the same
 * width-based wrapping to each source line.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.melrovik.privatebox.tools.CTools;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class PdfTextCache implements SupportSQLiteQuery {
    /**
     * Subdirectory of the cache dir; both cache builders put their .tmp files here, so the two
     * naming schemes share one folder.
     */
    private static final String PDF_CACHE_DIR = ".pbtmpcache";
    private static final String TEXT_CACHE_FILE_SUFFIX = ".tmp";

    /**
     * String file path or SQL text, ByteArrayOutputStream, HashMap, MutableStateFlow or password,
     * depending on the constructor.
     */
    public Object path;
    /**
     * Bind argument array, DataOutputStream over path, LinkedList of CodeRange, read-only
     * StateFlow or Context, matching path's role.
     */
    public Object extra;
    /** A device file read as it is (TXTReaderActivity); box files are read through a decrypted copy. */
    public boolean plainSource = false;

    public PdfTextCache() {
    }

    @Override
    public final void bindTo(SupportSQLiteProgram program) {
        // When extra is null no argument is bound, which matches getArgCount returning 0.
        Object[] bindArgs = (Object[]) extra;
        if (bindArgs != null) {
            int length = bindArgs.length;
            int i = 0;
            while (i < length) {
                Object arg = bindArgs[i];
                // binding indices are 1-based
                i++;
                // Float is widened to double, every integral type goes through bindLong, and
                // Boolean becomes 1 or 0.
                if (arg == null) {
                    ((SupportSQLiteProgram) program).bindNull(i);
                } else if (arg instanceof byte[]) {
                    ((SupportSQLiteProgram) program).bindBlob(i, (byte[]) arg);
                } else if (arg instanceof Float) {
                    ((SupportSQLiteProgram) program).bindDouble(i, ((Float) arg).floatValue());
                } else if (arg instanceof Double) {
                    ((SupportSQLiteProgram) program).bindDouble(i, (Double) arg);
                } else if (arg instanceof Long) {
                    ((SupportSQLiteProgram) program).bindLong(i, (Long) arg);
                } else if (arg instanceof Integer) {
                    ((SupportSQLiteProgram) program).bindLong(i, (Integer) arg);
                } else if (arg instanceof Short) {
                    ((SupportSQLiteProgram) program).bindLong(i, ((Short) arg).shortValue());
                } else if (arg instanceof Byte) {
                    ((SupportSQLiteProgram) program).bindLong(i, ((Byte) arg).byteValue());
                } else if (arg instanceof String) {
                    ((SupportSQLiteProgram) program).bindString(i, (String) arg);
                } else if (arg instanceof Boolean) {
                    ((SupportSQLiteProgram) program).bindLong(i, ((Boolean) arg).booleanValue() ? 1L : 0L);
                } else {
                    // Any other type, such as a Character, ends binding with this exception,
                    // naming the 1-based index it failed at.
                    throw new IllegalArgumentException("Cannot bind " + arg + " at index " + i
                            + " Supported types: null, byte[], float, double, long, int, short, byte, string");
                }
            }
        }
    }

    /**
     * Writes one chapter of the text, the byte range [startPos, endPos] of a FileSaveRecord, into
     * a wrapped cache file and returns it. Returns null when the file has no record, has no
     * chapter records, or reading fails.
     */
    public final File createWrappedCache(int wrappedTxt) {

        RandomAccessFile randomAccessFile = null;

        long index;
        Writer writer = null;

        RecordDatabase db = RecordDatabase.INSTANCE;

        PdfRecord info = db.findFileInfoByName((String) path);
        if(info == null){
            return null;
        }

        // lastAccess is used as the id of the current chapter record; zero or below means none has
        // been chosen yet.
        long parent = info.lastAccess;

        if(parent <= 0) {
            int count = db.countFileSaveRecords(info.offset);
            if(count == 0) count = db.countFileSaveRecords(info.offset);
            // A file with no chapter records cannot be wrapped this way, so the caller gets null.
            if(count == 0) return null;

            parent = db.getMinFileSaveId(info.offset);
            // Storing the lowest record id as the parent makes later calls skip this lookup and
            // open the first chapter.
            db.updateFileInfoParentAndLength(info.offset,parent,1);
        }

        FileSaveRecord record = db.getFileSaveRecord(parent);

        File cacheFile = null;
        File cacheDir = FileUtils.getPbCacheDir();
        if (cacheDir != null && FileUtils.ensureDirectory(cacheDir)) {
            File sub = new File(cacheDir, PDF_CACHE_DIR);
            if (FileUtils.ensureDirectory(sub)) {
                // The name carries only the record id, not the wrap width, so one file serves
                // every width.
                cacheFile = new File(sub, "t"+record.id + TEXT_CACHE_FILE_SUFFIX);
            }
        }


        if (cacheFile == null || !cacheFile.exists()) {
            FileUtils.touchFile(cacheFile);
        }else {
            // An existing file is returned as it is, even if it was wrapped with a different
            // wrappedTxt.
            return cacheFile;
        }


        try {
            File orgFile = new File((String) path);
            // A device file is read directly; anything else is read from its decrypted copy.
            File cacheFileValue = plainSource ? orgFile : FileUtils.getCacheFileForPath(orgFile);

            randomAccessFile = new RandomAccessFile(cacheFileValue, "r");
            writer = new FileWriter(cacheFile, true);

            String lineText;
            // Reading starts at the chapter's first byte.
            randomAccessFile.seek(record.startPos);
            while ((lineText = FileUtils.readLine(randomAccessFile)) != null) {

                index = randomAccessFile.getFilePointer();


                // The pointer is checked after reading, so a line that ends past endPos is
                // dropped, while one ending exactly at endPos is kept.
                if (index > record.endPos) {
                    break;
                }

                int length = (int) lineText.length();
                if (length > 0) {
                    StringBuilder sb = new StringBuilder();
                    char[] chars = new char[length];
                    lineText.getChars(0, length, chars, 0);


                    // count is the estimated display width of the current output line. With
                    // wrappedTxt 10, 16 Latin-1 characters (10.4) or 10 wider characters (10.0)
                    // fill a line, but 15 Latin-1 characters (9.75) do not.
                    float count = 0;
                    for (int idx = 0; length > idx; idx++) {
                        char c = chars[idx];

                        if (c <= 255) {
                            // Latin-1 characters are narrower
                            count += 0.65f;
                        } else {
                            // other characters take a full unit of width
                            count += 1f;
                        }

                        sb.append(c);

                        // The line breaks right after the character that reaches the width, so
                        // output lines can only slightly exceed it.
                        if (count >= wrappedTxt) {
                            writer.write(sb.toString() + "\n");
                            if(sb.length() > 0) sb.delete(0, sb.length());
                            count = 0;
                        }
                    }


                    // Writes the remainder shorter than the width, so every source line ends with
                    // a newline in the output.
                    if (sb.length() > 0) {
                        writer.write(sb.toString() + "\n");
                        sb.delete(0, sb.length());
                    }

                } else {
                    // Empty source lines stay as blank lines so paragraph breaks survive.
                    writer.write("" + '\n');
                }

            }
        } catch (Exception e) {
            // The partial file is removed so that a later call does not return it as finished at
            // the exists check.
            if (cacheFile != null) cacheFile.delete();
            return null;
        } finally {

            try {
                if (writer != null) {
                    writer.flush();
                    writer.close();
                }
            } catch (Exception ignore) {
            }

            try {
                if (randomAccessFile != null) randomAccessFile.close();
            } catch (Exception ignore) {
            }

        }

        return cacheFile;
    }

    /**
     * Writes one 100-line part of the source into a cache file, choosing the part from lastAccess
     * and the total line count from info.key. Returns null when there is no record, the file is
     * missing, or the part starts past the last line.
     */
    public final File createSplitCache(int wrappedTxt) {
        RecordDatabase db = RecordDatabase.INSTANCE;

        PdfRecord info = db.findFileInfoByName((String) path);
        if(info == null){
            return null;
        }

        long parent = info.lastAccess;

        File orgFile = new File((String) path);
        if(!orgFile.exists()) {
            return null;
        }

        // A non-numeric key throws NumberFormatException out of this method, because the parse
        // sits outside the try.
        int max = Integer.parseInt(info.key);


        // each cache part holds 100 lines
        long startPage = parent>0?(parent*100+1):1;

        if(startPage > max){
            return null;
        }

        long endPage = (parent + 1) * 100;
        if(endPage > max) endPage = max;


        File cacheFile = null;
        File extraCacheDir = FileUtils.getPbCacheDir();
        if (extraCacheDir != null && FileUtils.ensureDirectory(extraCacheDir)) {
            File sub = new File(extraCacheDir, PDF_CACHE_DIR);
            if (FileUtils.ensureDirectory(sub)) {
                // The file is named after the source's base name and the part index, so each part
                // has its own file.
                cacheFile = new File(sub, FileUtils.getBaseName((String) path) + parent + TEXT_CACHE_FILE_SUFFIX);
            }
        }


        // Unlike createWrappedCache, the part file is rebuilt on every call, so a new width always
        // takes effect.
        FileUtils.recreateFile(cacheFile);

        if (!plainSource) orgFile = FileUtils.getCacheFileForPath(orgFile);


        Writer writer = null;
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(orgFile, "r")) {
            writer = new FileWriter(cacheFile, true);

            int iTotalPages = 0;
            // Lines before the part are read with hasRead false. For part 0 the flag starts on,
            // since there is nothing to skip.
            boolean hasRead = startPage > 1?false:true;

            String lineText;

            while ((lineText = FileUtils.readOptionalLine(randomAccessFile, hasRead)) != null) {
                iTotalPages++;

                if(iTotalPages == startPage-1){
                    hasRead = true;
                }

                // Lines before the part are counted but not written.
                if(iTotalPages < startPage) {
                    continue;
                }

                if(iTotalPages > endPage){
                    break;
                }


                int length = (int) lineText.length();
                if (length > 0) {
                    StringBuilder sb = new StringBuilder();
                    char[] chars = new char[length];
                    lineText.getChars(0, length, chars, 0);


                    float count = 0;
                    for (int idx = 0; length > idx; idx++) {
                        char c = chars[idx];

                        if (c <= 255) {
                            // Latin-1 characters are narrower
                            count += 0.65f;
                        } else {
                            // other characters take a full unit of width
                            count += 1f;
                        }

                        sb.append(c);

                        if (count >= wrappedTxt) {
                            writer.write(sb.toString() + "\n");
                            if(sb.length() > 0) sb.delete(0, sb.length());
                            count = 0;
                        }
                    }


                    if (sb.length() > 0) {
                        writer.write(sb.toString() + "\n");
                        sb.delete(0, sb.length());
                    }

                } else {
                    writer.write("" + '\n');
                }

            }
        } catch (Exception ignore) {
        } finally {
            try {
                if (writer != null) {
                    writer.flush();
                    writer.close();
                }
            } catch (Exception ignore) {
            }

        }

        return cacheFile;
    }

    /**
     * Routes by the file's remark: an encrypted remark uses line-numbered parts, anything else
     * uses byte-range chapters. Returns null if the path has no record.
     */
    public final File createCacheFile(int wrappedTxt) {
        RecordDatabase db = RecordDatabase.INSTANCE;

        if (db.findFileInfoByName((String) path) == null) {
            return null;
        }
        if (PermissionUtils.isEncrypted(db.getFileRemark((String) path))) {
            return createSplitCache(wrappedTxt);
        }
        return createWrappedCache(wrappedTxt);
    }

    /**
     * Serializes an EventMessage as scheme id, a zero byte, value, a zero byte, duration and id as
     * 4-byte big-endian numbers, then the raw data. reset lets one buffer be reused per call.
     * writeBytes keeps only the low byte of each char, so the strings come out as single bytes.
     */
    public final byte[] encode(EventMessage message) {
        ((ByteArrayOutputStream) path).reset();
        try {
            DataOutputStream out = (DataOutputStream) extra;
            out.writeBytes(message.schemeIdUri);
            out.writeByte(0);
            String value = message.value == null ? "" : message.value;
            out.writeBytes(value);
            out.writeByte(0);
            writeUnsignedInt(out, message.durationMs);
            writeUnsignedInt(out, message.id);
            out.write(message.messageData);
            out.flush();
            return ((ByteArrayOutputStream) path).toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reports whether the chapter records reach the end of the file. Returns null for an empty or
     * missing path, or when the decrypted copy of a txtz file is unavailable. On first sight of a
     * path, it creates the file record and the first chapter record as a side effect.
     */
    public final Boolean isIndexComplete() {
        String filePath = (String) path;
        if (filePath == null || TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File((String) path);
        if (!file.exists()) {
            return null;
        }
        RecordDatabase db = RecordDatabase.INSTANCE;
        String orgPath = (String) path;
        PdfRecord info = db.findFileInfoByName(orgPath);
        if (info == null) {
            db.insertFileInfo(orgPath, "");
            File orgFile = new File((String) path);
            if (orgFile.exists()) {
                String realPath = orgFile.getAbsolutePath();
                // A txtz file is scanned through its decrypted copy.
                if ("txtz".equalsIgnoreCase(FileNameObfuscator.getInstance().extensionOf(realPath))) {
                    orgFile = FileUtils.getCacheFileForPath(orgFile);
                }
                if (orgFile != null) {
                    String firstTitle = null;
                    long firstChapterEnd = 0L;
                    RandomAccessFile randomAccessFile = null;
                    try {
                        randomAccessFile = new RandomAccessFile(orgFile, "r");
                        // lineCount starts at 1 and the loop stops when it reaches 10000, so at
                        // most 9999 lines are examined.
                        int lineCount = 1;
                        int titleCount = 0;
                        byte[] lineBytes;
                        long lineStart = 0L;
                        while ((lineBytes = FileUtils.readLineBytes(randomAccessFile)) != null) {
                            lineCount++;
                            if (lineBytes.length > 0) {
                                String line = new String(lineBytes, 0, lineBytes.length, "UTF-8").trim();
                                if (CTools.isTitle(line)) {
                                    if (titleCount == 0) {
                                        firstTitle = line;
                                    }
                                    // The start offset of each later title becomes the first
                                    // chapter's end, until that offset passes 1000. With titles at
                                    // offsets 0, 400 and 1500, the end goes from 400 to 1500 and
                                    // the scan stops, so a tiny first chapter is merged with what
                                    // follows.
                                    if (titleCount >= 1) {
                                        // start of the second title line ends the first chapter
                                        long pos = lineStart;
                                        if (pos > 0L) {
                                            firstChapterEnd = pos;
                                        }
                                        if (pos > 1000L) {
                                            break;
                                        }
                                    }
                                    titleCount++;
                                }
                            }
                            // only the first lines are scanned for titles
                            if (lineCount >= 10000) {
                                break;
                            }
                            // Taken after the line is handled, this is the start offset of the
                            // next line read.
                            lineStart = randomAccessFile.getFilePointer();
                        }
                    } catch (Exception ignore) {
                    } finally {
                        if (randomAccessFile != null) {
                            try {
                                randomAccessFile.close();
                            } catch (IOException ignore) {
                            }
                        }
                    }

                    RecordDatabase recordDb = RecordDatabase.INSTANCE;
                    // The record is looked up by absolute path, which can differ from orgPath, and
                    // is created if missing.
                    PdfRecord record = recordDb.findFileInfoByName(realPath);
                    if (record == null) {
                        recordDb.insertFileInfo(realPath, "");
                        record = recordDb.findFileInfoByName(realPath);
                    }
                    RecordDatabase saveDb = RecordDatabase.INSTANCE;
                    // With a title and an end, a chapter record [0, end] is stored and made the
                    // parent. Otherwise the parent is 0 and the remark holds the file's line
                    // count, which createSplitCache later parses.
                    if (!TextUtils.isEmpty(firstTitle) && firstChapterEnd > 0L) {
                        saveDb.insertFileSaveRecord(firstTitle, record.offset, 0L, firstChapterEnd);
                        FileSaveRecord saveRecord = saveDb.findFileSaveRecordBySerialAndPath(record.offset, firstTitle);
                        saveDb.updateFileInfoParentAndLength(record.offset, saveRecord.id, 1L);
                    } else {
                        saveDb.updateFileInfoParentAndLength(record.offset, 0L, 1L);
                        saveDb.updateFileRemark(record.offset, "" + FileUtils.readFileCount(orgFile));
                    }
                }
            }
            info = db.findFileInfoByName(orgPath);
        }
        // A key accepted by isEncrypted counts as complete without checking chapter records.
        if (PermissionUtils.isEncrypted(info.key)) {
            return Boolean.TRUE;
        }
        long lastId = db.getMaxFileSaveId(info.offset);
        if (lastId == 0L) {
            return Boolean.FALSE;
        }
        long endPos = db.getFileSaveRecord(lastId).endPos;
        long length = file.length();
        if ("txtz".equalsIgnoreCase(FileNameObfuscator.getInstance().extensionOf((String) path))) {
            File cacheFile = FileUtils.getCacheFileForPath(file);
            if (cacheFile == null) {
                return null;
            }
            length = cacheFile.length();
        }
        // Complete when the last chapter ends within one byte of the end: for length 5000, endPos
        // 4999 gives true and 4998 gives false.
        return endPos >= length - 1L;
    }

    /**
     * Reads a zlib-compressed CMap stream, filling path (map) from bfchar entries and extra
     * (CodeRange list) from bfrange entries. Any exception ends parsing silently and keeps what
     * was already added.
     */
    public final void parseCMap(InputStream stream) {
        if (stream == null) {
            return;
        }
        try (InflaterInputStream inflater = new InflaterInputStream(stream);
             InputStreamReader reader = new InputStreamReader(inflater);
             BufferedReader bufferedReader = new BufferedReader(reader)) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("beginbfchar")) {
                    while (true) {
                        line = bufferedReader.readLine();
                        if (line == null || line.contains("endbfchar")) {
                            break;
                        }
                        // For "<0003> <0041>", the split gives "<0003>" and "0041>". The map gets
                        // key 0x41 (65) and value "0003", so it is keyed by the second code, and a
                        // repeated key overwrites.
                        String[] parts = line.split(" <");
                        if (parts.length == 2) {
                            ((Map) path).put(Integer.valueOf(parts[1].replace(">", ""), 16),
                                    parts[0].trim().replace("<", "").replace(">", ""));
                        }
                    }
                }
                if (line.contains("beginbfrange")) {
                    while (true) {
                        String rangeLine = bufferedReader.readLine();
                        if (rangeLine == null || rangeLine.contains("endbfrange")) {
                            break;
                        }
                        String[] parts = rangeLine.split(" ");
                        // Only three-part ranges are kept; a line with any other part count is
                        // skipped.
                        if (parts.length == 3) {
                            int start = Integer.parseInt(parts[0].replace("<", "").replace(">", ""), 16);
                            int end = Integer.parseInt(parts[1].replace("<", "").replace(">", ""), 16);
                            int code = Integer.parseInt(parts[2].replace("<", "").replace(">", ""), 16);
                            LinkedList ranges = (LinkedList) extra;
                            if (!ranges.isEmpty()) {
                                CodeRange last = (CodeRange) ranges.getLast();
                                int lastEnd = last.end;
                                // extend the previous range when this one continues it
                                if (code - last.code == start - last.start && lastEnd + 1 == start) {
                                    last.end = end;
                                    continue;
                                }
                            }
                            CodeRange range = new CodeRange();
                            range.start = start;
                            range.end = end;
                            range.code = code;
                            ranges.add(range);
                        }
                    }
                }
            }
        } catch (Exception ignore) {
        } finally {
            try {
                // Closes the caller's stream even if setting up the inflater failed.
                stream.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Sends data with a counter one higher than the current one. StateFlow drops values equal to
     * its current one, so the counter makes repeated data still emit.
     */
    public final void send(Object data) {
        MutableStateFlow flow = (MutableStateFlow) path;
        flow.setValue(new Pair<>(((Number) ((Pair) flow.getValue()).getFirst()).intValue() + 1, data));
    }

    /**
     * Any type but 6 builds the encode buffers: a 512-byte initial stream, with a DataOutputStream
     * writing into it.
     */
    public PdfTextCache(int type) {
        if (type != 6) {
            path = new ByteArrayOutputStream(512);
            extra = new DataOutputStream((ByteArrayOutputStream) path);
            return;
        }
        // type 6 holds the character map and code ranges
        path = new HashMap<>();
        extra = new LinkedList<>();
    }

    public PdfTextCache(Context context, String pwd) {
        extra = context;
        path = pwd;
    }

    /**
     * The arguments are ignored. The counter starts at Integer.MIN_VALUE with null data, and extra
     * exposes a read-only view of the same flow.
     */
    public PdfTextCache(Object source, int flags, DefaultConstructorMarker marker) {
        MutableStateFlow flow = StateFlowKt.MutableStateFlow(new Pair<>(Integer.MIN_VALUE, null));
        path = flow;
        extra = FlowKt.asStateFlow(flow);
    }

    /**
     * With extra null, the instance works as a query with no arguments or as a file path for the
     * cache builders.
     */
    public PdfTextCache(String path) {
        this.path = path;
        this.extra = null;
    }

    /**
     * Writes the low 32 bits big-endian: 300 gives 00 00 01 2C, and higher bits are dropped, so
     * 0x100000005 gives 00 00 00 05.
     */
    public static void writeUnsignedInt(DataOutputStream stream, long value) throws IOException {
        stream.writeByte((int) (value >>> 24) & 0xff);
        stream.writeByte((int) (value >>> 16) & 0xff);
        stream.writeByte((int) (value >>> 8) & 0xff);
        stream.writeByte((int) value & 0xff);
    }

    @Override
    public final String getSql() {
        return (String) path;
    }

    @Override
    public final int getArgCount() {
        return extra == null ? 0 : ((Object[]) extra).length;
    }

    public final void clear() {
        // After this, getSql returns null and getArgCount returns 0.
        path = null;
        extra = null;
    }

}
