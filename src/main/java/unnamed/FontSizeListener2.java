/*
 * Applies a new reader font size when the user releases the seek bar, then rebuilds the wrapped
 * cache file for the text currently being read. onStopTrackingTouch clamps the size and counts
 * pages from the old line total. It then calls updateTextSize and reads charsPerLine. Next it
 * writes a cache for either a 100-line block of a plain text file or a stored section of a
 * sectioned file, both found through RecordDatabase. Finally it counts pages again, scales the
 * saved page by the ratio of new to old page counts, and reloads the fragment's content.
 */
package unnamed;

import android.widget.SeekBar;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.util.Objects;

public final class FontSizeListener2 implements android.widget.SeekBar.OnSeekBarChangeListener {

    public final TxtReaderFragment fragment;

    public FontSizeListener2(TxtReaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // Sizes below 6 are raised to 6; for example, a progress of 2 sets font size 6.
        if (progress < 6) {
            progress = 6;
        }
        this.fragment.readerConfig.setFontSize(progress);

        // page count before the text is re-wrapped
        int oldPageCount;
        int oldLines = this.fragment.fileLength;
        int oldPerPage = this.fragment.linesPerPage;
        Objects.requireNonNull(this.fragment);
        // Ceiling division: 250 lines at 40 per page gives 6 pages. A zero total or zero page size
        // counts as 1 page, so oldPageCount is never 0 when it divides below.
        if (oldLines != 0 && oldPerPage != 0) {
            oldPageCount = oldLines / oldPerPage;
            if (oldLines % oldPerPage != 0) {
                oldPageCount++;
            }
        } else {
            oldPageCount = 1;
        }
        // Runs after the old page count is taken and before charsPerLine is read, so the wrap
        // below uses whatever width this call leaves.
        this.fragment.updateTextSize();

        final PdfTextCache cacheHelper = this.fragment.cacheFileHelper;
        final int charsPerLine = this.fragment.charsPerLine;
        Objects.requireNonNull(cacheHelper);
        final RecordDatabase store = RecordDatabase.INSTANCE;
        File file = null;
        // A path with no record skips both branches, leaving file null.
        if (store.findFileInfoByName((String) cacheHelper.path) != null) {
            if (PermissionUtils.isEmpty(store.getFileRemark((String) cacheHelper.path))) {
                // plain text: re-wrap the current block of 100 source lines
                PdfRecord record = store.findFileInfoByName((String) cacheHelper.path);
                if (record != null) {
                    final File txtFile = new File((String) cacheHelper.path);
                    if (txtFile.exists()) {
                        // For plain files, lastAccess holds the block index and key holds the
                        // total line count as text; parseInt throws NumberFormatException if key
                        // is not numeric.
                        long block = record.lastAccess;
                        int totalLines = Integer.parseInt(record.key);
                        final long start_line = block <= 0L ? 1L : block * 100L + 1L;
                        long end_line = totalLines;
                        // If the block starts beyond the last line, nothing is written and file
                        // stays null.
                        if (start_line <= end_line) {
                            long blockEnd = (block + 1L) * 100L;
                            if (blockEnd < end_line) {
                                end_line = blockEnd;
                            }
                            File root = FileUtils.getPbCacheDir();
                            File tmpDir;
                            // Both the cache root and its .pbtmpcache subfolder must pass
                            // ensureDirectory; otherwise file stays null.
                            if (root != null && FileUtils.ensureDirectory(root) && FileUtils.ensureDirectory(tmpDir = new File(root, ".pbtmpcache"))) {
                                // The name joins the source's base name with the block index, so
                                // each block of a file gets its own cache file.
                                file = new File(tmpDir, FileUtils.getBaseName((String) cacheHelper.path) + block + ".tmp");
                            }
                            // The block file is rebuilt every time so it matches the current
                            // width.
                            if (file != null) {
                                FileUtils.recreateFile(file);
                                // Lines are read from the file that getCacheFileForPath returns
                                // for the source, not from txtFile itself.
                                final File readableFile = FileUtils.getCacheFileForPath(txtFile);
                                Writer fw = null;
                                try {
                                    try (RandomAccessFile raf = new RandomAccessFile(readableFile, "r")) {
                                        fw = new FileWriter(file, true);
                                        boolean start_found = start_line <= 1L;
                                        int lineNo = 0;
                                        while (true) {
                                            final String line = FileUtils.readOptionalLine(raf, start_found);
                                            if (line == null) {
                                                break;
                                            }
                                            lineNo++;
                                            long l = lineNo;
                                            if (l == start_line - 1L) {
                                                start_found = true;
                                            }
                                            // Lines before start_line are skipped, and the loop
                                            // stops at the first line past end_line.
                                            if (l >= start_line) {
                                                if (l > end_line) {
                                                    break;
                                                }
                                                long lineLength = line.length();
                                                if (lineLength > 0L) {
                                                    final StringBuilder lineBuffer = new StringBuilder();
                                                    final int lineLen = (int) lineLength;
                                                    final char[] buffer = new char[lineLen];
                                                    line.getChars(0, lineLen, buffer, 0);
                                                    // narrow characters count as 0.65 of a full width
                                                    float charCount = 0.0F;
                                                    for (int i = 0; lineLength > i; i++) {
                                                        char c = buffer[i];
                                                        charCount += c <= '\u00ff' ? 0.65F : 1.0F;
                                                        lineBuffer.append(c);
                                                        // A row is written as soon as the running width
                                                        // reaches charsPerLine. With width 10, 15 Latin
                                                        // letters weigh 9.75 and 16 weigh 10.4, so the break
                                                        // comes after the 16th letter; 10 wide characters
                                                        // break after the 10th.
                                                        if (charCount >= charsPerLine) {
                                                            fw.write(lineBuffer.toString() + "\n");
                                                            if (lineBuffer.length() > 0) {
                                                                lineBuffer.delete(0, lineBuffer.length());
                                                            }
                                                            charCount = 0.0F;
                                                        }
                                                    }
                                                    // Writes the leftover shorter than a full row; a
                                                    // line that breaks exactly at its end leaves the
                                                    // buffer empty and adds no extra row.
                                                    if (lineBuffer.length() > 0) {
                                                        fw.write(lineBuffer.toString() + "\n");
                                                        lineBuffer.delete(0, lineBuffer.length());
                                                    }
                                                } else {
                                                    // Empty source lines are kept as blank rows.
                                                    fw.write("\n");
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    // Any read or write failure deletes the partial cache, and the
                                    // fragment then gets a null cache file.
                                    file.delete();
                                    file = null;
                                } finally {
                                    // Only raf is closed by try-with-resources, so the writer is
                                    // flushed and closed here even after a failure.
                                    if (fw != null) {
                                        try {
                                            fw.flush();
                                            fw.close();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // sectioned file: re-wrap the current section
                PdfRecord record = store.findFileInfoByName((String) cacheHelper.path);
                if (record != null) {
                    // For sectioned files, lastAccess is a FileSaveRecord id. When it is 0 or
                    // less, the smallest id stored for record.offset is used and saved back with 1
                    // as the last argument.
                    long section = record.lastAccess;
                    // With no stored position and no save records for this file, nothing is
                    // rebuilt and file stays null.
                    if (section > 0L || store.countFileSaveRecords(record.offset) != 0) {
                        if (section <= 0L) {
                            section = store.getMinFileSaveId(record.offset);
                            store.updateFileInfoParentAndLength(record.offset, section, 1L);
                        }
                        // startPos and endPos are byte positions in the readable file; reading
                        // seeks to startPos and compares endPos against the file pointer.
                        final FileSaveRecord textSection = store.getFileSaveRecord(section);
                        long file_offset = textSection.startPos;
                        File root = FileUtils.getPbCacheDir();
                        File tmpDir;
                        if (root != null && FileUtils.ensureDirectory(root) && FileUtils.ensureDirectory(tmpDir = new File(root, ".pbtmpcache"))) {
                            // Section caches are named by section id, for example t42.tmp for id
                            // 42.
                            file = new File(tmpDir, new StringBuilder("t").append(textSection.id).append(".tmp").toString());
                        }
                        // Section caches are rebuilt every time, like block files.
                        FileUtils.recreateFile(file);
                        final File readableFile = FileUtils.getCacheFileForPath(new File((String) cacheHelper.path));
                        Writer fw = null;
                        try {
                            try (RandomAccessFile raf = new RandomAccessFile(readableFile, "r")) {
                                fw = new FileWriter(file, true);
                                raf.seek(file_offset);
                                while (true) {
                                    final String line = FileUtils.readLine(raf);
                                    // A line is not written if reading it leaves the pointer past
                                    // the section end.
                                    if (line == null || raf.getFilePointer() > textSection.endPos) {
                                        break;
                                    }
                                    final long len = line.length();
                                    int end;
                                    // Each line is cut into runs of charsPerLine characters with
                                    // no width weighting. A 25-character line at width 10 gives
                                    // rows 0 to 9, 10 to 19 and 20 to 24. Because the loop runs
                                    // while pos is at most len, a 20-character line also writes an
                                    // empty third row.
                                    for (int pos = 0; len >= pos; pos = end) {
                                        end = pos + charsPerLine;
                                        if (end > len) {
                                            fw.write(new StringBuilder().append(line.substring(pos)).append("\n").toString());
                                        } else {
                                            fw.write(new StringBuilder().append(line.substring(pos, end)).append("\n").toString());
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // Failure deletes the partial section cache and clears file, like the
                            // block branch.
                            FileUtils.deleteFile(file);
                            file = null;
                        } finally {
                            if (fw != null) {
                                try {
                                    fw.flush();
                                    fw.close();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }
            }
        }
        // file stays null when no record matched, the cache directory could not be made or the
        // cache could not be written.
        this.fragment.cacheFile = file;
        // The new line total comes from the rebuilt cache and feeds the new page count.
        this.fragment.fileLength = FileUtils.readFileCount(this.fragment.cacheFile);

        // page count after re-wrapping
        int newPageCount;
        int newLines = this.fragment.fileLength;
        int newPerPage = this.fragment.linesPerPage;
        Objects.requireNonNull(this.fragment);
        // Same ceiling rule as before, so newPageCount is also at least 1.
        if (newLines != 0 && newPerPage != 0) {
            newPageCount = newLines / newPerPage;
            if (newLines % newPerPage != 0) {
                newPageCount++;
            }
        } else {
            newPageCount = 1;
        }

        final RecordDatabase records = RecordDatabase.INSTANCE;
        // The position record is looked up by txtPath, not cacheHelper.path. Without a record, the
        // page is not rescaled and content is not reloaded.
        PdfRecord record = records.findFileInfoByName(this.fragment.txtPath);
        if (record == null) {
            return;
        }

        // keep the reading position proportional to the new page count
        records.updateFileInfoParentAndLength(record.offset, record.lastAccess, Math.max(1, record.currentPage * newPageCount / oldPageCount));
        // Reloads only after the rescaled page has been stored.
        TxtReaderFragment.loadContent(this.fragment, 0, 0);
    }




}
