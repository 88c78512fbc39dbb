/*
 * Turns one stored text file into one or more PDFs: export counts the file's sections, splits them
 * into parts, and hands each part's section list to createPdf, which writes one PDF per part and
 * passes it to the listener. Sections come either from a line count saved as the file's remark,
 * cut into 100-line blocks by buildPageRanges, or from section records in RecordDatabase.
 * extractPages copies one section's lines from the readable copy made by getCacheFile into a temp
 * file that the PDF writer reads. The cacheFile copy and the numeric flag are set during export,
 * so export must run before the other steps.
 */
package com.melrovik.privatebox.file.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.text.TextUtils;

import com.melrovik.privatebox.activity.TXTReaderActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.CachePathProvider;
import unnamed.CommonUtils;
import unnamed.FileCounter;
import unnamed.FileNameObfuscator;
import unnamed.FileSaveRecord;
import unnamed.FileUtils;
import unnamed.MathUtils;
import unnamed.MimeTypes;
import unnamed.PageLabels;
import unnamed.PdfDocumentWriter;
import unnamed.PdfRecord;
import unnamed.PdfSession;
import unnamed.PermissionUtils;
import unnamed.RecordDatabase;

public class PdfExport {

    /**
     * Readable copy of the source that every extractPages call reuses; getCacheFile rebuilds it
     * only when it is null or the file was deleted.
     */
    public File cacheFile = null;
    /**
     * Display name decoded from the stored file name; it is the cover heading and the stem of
     * every output file name.
     */
    public final String title;
    public String sourcePath;
    public Context context;
    public ExportListener listener;

    /**
     * Folder for the PDFs; the caller sets it before export, since createPdf builds each output
     * File under it.
     */
    public String outputDir;
    /**
     * Set by export: true when the file's remark is a line count, which switches both section
     * building and extractPages to 100-line blocks.
     */
    public boolean numeric = false;
    public boolean simpleMode = true; // 是否使用流式 PDF 生成（默认启用）
    /**
     * Volatile so that a cancel made on another thread is seen by the loops in export and
     * createPdf.
     */
    public volatile boolean cancelled = false;
    /** A device file (OuterPDFExporter) is read as it is; files in the box through a decrypted copy. */
    public boolean plainSource = false;

    /**
     * totalPdfs is the number of parts and currentIndex counts from 1; export catches and ignores
     * anything the callback throws.
     */
    public interface ExportListener {
        /**
         * 在每个 PDF 生成后回调，返回刚生成的 PDF 文件。
         */
        void onPageExported(File pdfFile, int totalPdfs, int currentIndex);
    }

    public PdfExport(Context context, String sourcePath) {
        this.context = context;
        this.sourcePath = sourcePath;
        // Only stores the inputs and derives the title; nothing is read or written until export.
        this.title = FileNameObfuscator.getInstance().decodeDisplayName(FileUtils.getFileName(sourcePath));
    }

    /**
     * Returns without output when the path is empty, the file is missing or no readable copy can
     * be made, and writes nothing when the section count is zero.
     */
    public final void export() {
        if (TextUtils.isEmpty(sourcePath)) return;
        File outFile = new File(sourcePath);
        if (!outFile.exists()) return;
        RecordDatabase mdb = RecordDatabase.INSTANCE;
        // 用于计算总页数
        String fileSize = mdb.getFileRemark(sourcePath);
        // 从数据库查找这个文件 取出索引后 准备拆分的线索
        PdfRecord fileInfo = mdb.findFileInfoByName(sourcePath);

        int count = 0;
        int mod = 0;
        // Example: a remark of 250 gives count 250 and mod 3, because 250/100 is 2 and the
        // remainder of 50 adds a third section.
        if (numeric = PermissionUtils.isNumeric(fileSize)) {
            // 总行数，每 100 行为一节
            count = Integer.parseInt(fileSize);
            mod = count / 100;
            if ((count % 100) > 0) {
                mod++;
            }
        } else {
            // Otherwise the section count is the number of save records stored under the record's
            // offset.
            mod = mdb.countFileSaveRecords(fileInfo.offset);
        }

        // 清理缓存并准备源文件缓存
        clearCache();
        // getCacheFile checks that the old copy still exists, so a copy removed by the clearing
        // above is made again here.
        File txtCache = getCacheFile(new File(sourcePath));

        if (txtCache == null) {
            return;
        }
        if (mod > 0) {
            int times = 1;
            int subCount;
            // Parts are added until each holds fewer than 300 sections; for example, mod 650 gives
            // times 3 (650, then 325, then 216).
            while ((mod / times) >= 300) {
                times++;
            }
            // A file with few sections can still be split by size so that each part covers under 2
            // MB of the copy; for example, 5 MB gives times 3 (5, then 2.5, then about 1.67 MB).
            if (times == 1) {
                if (txtCache.exists()) {
                    long l = txtCache.length();
                    if (l > (1024 * 1024 * 2)) {
                        // 2M
                        while ((l / times) >= (1024 * 1024 * 2)) {
                            times++;
                        }
                    }
                }
            }
            // Caps the count at 16 parts and at one section per part; for example, mod 1 with a 10
            // MB copy ends with times 1.
            if (times > 16) {
                times = 16;
            }
            if (times > mod) {
                times = mod;
            }
            // Integer division leaves a remainder that the last part takes: mod 10 and times 3
            // give subCount 3 and parts [0,3), [3,6) and [6,10).
            subCount = mod / times; // 平均分页

            // A single part uses index 0, so createPdf adds no cover page and names the file after
            // the title alone.
            if (times == 1) {
                List<FileSaveRecord> records = null;
                if (numeric) {
                    records = buildPageRanges(count, 0, subCount);
                } else {
                    records = mdb.listFileSaveRecords(fileInfo.offset);
                }
                File pdf = createPdf(records, 0);

                try {
                    if (listener != null && pdf.exists()) {
                        listener.onPageExported(pdf, times, 1);
                    }
                } catch (Exception e) {
                    // 捕获异常，避免崩溃
                }
            } else {
                for (int i = 1; i <= times && !cancelled; i++) {
                    List<FileSaveRecord> records = null;
                    if (numeric) {
                        // 按每 100 行一节划分，这里start和end是节序号
                        records = buildPageRanges(count, (i - 1) * subCount, i == times ? mod : subCount * i);
                    } else if (i < times) {
                        // 从数据库分页读取记录
                        records = mdb.querySaveRecordsPage(fileInfo.offset, i - 1, subCount);
                    } else {
                        // For the same reason the last part takes every stored record from
                        // (times-1)*subCount to the end; Math.min keeps that start inside the
                        // list.
                        List<FileSaveRecord> all = mdb.listFileSaveRecords(fileInfo.offset);
                        records = new ArrayList<>(all.subList(Math.min((i - 1) * subCount, all.size()), all.size()));
                    }

                    File pdf = createPdf(records, i);
                    try {
                        if (listener != null && pdf.exists()) {
                            listener.onPageExported(pdf, times, i);
                        }
                    } catch (Exception ignored) {
                        // 捕获异常，避免崩溃
                    }
                }
            }
            // Runs after the last part, or after a cancel, emptying the PDF cache directory again.
            clearCache();
        }
    }

    /**
     * Returns the memoized readable copy, or null when the source does not exist; with plainSource
     * the source itself is used and nothing is copied.
     */
    public File getCacheFile(File outFile) {
        if ((cacheFile == null) || (!cacheFile.exists())) {
            // 缓存目录
            File cacheDir = CommonUtils.getPdfCacheDir();
            File cache = null;
            if (outFile.exists()) {
                // 读取文件ID
                String extension = FileNameObfuscator.getInstance().extensionOf(outFile.getName());
                // 按文件类型选择缓存方式
                MimeTypes.MimeEntry entry = MimeTypes.lookup(extension);
                // The MIME lookup uses the extension of the stored name. Text types go through
                // decryptGzipToCache into the PDF cache directory. Everything else is copied with
                // the ".pbtextcache" suffix.
                if (plainSource) {
                    cache = outFile;
                } else if (entry != null && MimeTypes.isTextMime(entry.mimeType)) { // 文本文件
                    cache = FileUtils.decryptGzipToCache(outFile, cacheDir);
                } else {
                    cache = FileUtils.copyToCache(outFile, ".pbtextcache");
                }
            }
            this.cacheFile = cache;
        }
        return cacheFile;
    }

    /**
     * Asks a running export to stop: no further section or part is written.
     */
    public final void cancel() {
        cancelled = true;
    }

    /**
     * Empties the PDF cache directory; export calls this before the parts are built and again
     * after them.
     */
    public final void clearCache() {
        // 缓存目录
        File mDir = CommonUtils.getPdfCacheDir();
        FileUtils.clearDirectory(mDir);
    }

    /**
     * 根据总行数按每 100 行一节构造 FileSaveRecord 列表，取节序号 [startSection, endSection)
     */
    public final List<FileSaveRecord> buildPageRanges(int totalLines, int startSection, int endSection) {
        ArrayList<FileSaveRecord> list = new ArrayList<>();
        for (int i = startSection; i < endSection; i++) {
            int e = Math.min(totalLines, (i + 1) * 100);
            FileSaveRecord r = new FileSaveRecord();
            r.index = i;
            r.title = "第" + (i + 1) + "节";
            r.startOffset = i * 100; // 基于行的偏移
            r.endOffset = e;
            list.add(r);
            if (e >= totalLines) break;
        }
        return list;
    }

    /**
     * 将指定的页面记录集合生成为单个 PDF 文件
     *
     * @param records 页面记录列表
     * @param index   子集序号（0 表示单一）
     * @return 输出的 PDF 文件
     */
    public final File createPdf(List<FileSaveRecord> records, int index) {
        // Each call uses a fresh session, so page state starts over for each part; streaming mode
        // releases the session in finally, and memory mode closes its document after writing.
        PdfSession pdfSession = new PdfSession(context);

        // 若 index > 0，生成本 PDF 的封面页（扉页）
        if (index > 0) {
            // The cover shows the title with the label for this part's index beneath it.
            String cover = title;
            String pageLabel = PageLabels.labels.get(index);
            String subtitle = pageLabel; // 副标题

            PdfDocument.PageInfo coverPageInfo = new PdfDocument.PageInfo.Builder(pdfSession.width, pdfSession.height, 0).create();
            PdfDocument.Page coverPage = pdfSession.document.startPage(coverPageInfo);
            Canvas cvs = coverPage.getCanvas();
            Rect cRect = cvs.getClipBounds();
            Paint p = new Paint();
            // 背景白色
            p.setColor(Color.WHITE);
            p.setStyle(Paint.Style.FILL);
            p.setStrokeWidth(0.0f);
            cvs.drawRect(cRect.left, cRect.top, cRect.right, cRect.bottom, p);

            // 准备画笔
            p.setStyle(Paint.Style.FILL_AND_STROKE);
            p.setAntiAlias(true);
            p.setColor(Color.BLACK);

            // 计算中心点
            int chars = cover.length();
            int h = cRect.height() / 2;
            int w = cRect.width() / 2;

            // 计算字符最大尺寸为：页面宽度 / 字符长度。避免横向无法容纳一行。
            int maxTextSize = pdfSession.pageRect.width() / chars;
            // 不超过会话允许的最大字号
            if (maxTextSize > pdfSession.maxTextSize) maxTextSize = pdfSession.maxTextSize;
            // 文件名使用等宽字体绘制
            p.setTypeface(Typeface.MONOSPACE);
            // Example: a page rect 500 wide and a 10-character title give size 50, unless the
            // session's maximum is lower.
            p.setTextSize(maxTextSize);
            float coverW = p.measureText(cover);
            // 绘制文件名（居中），向上偏移以留出副标题空间
            cvs.drawText(cover, w - coverW / 2, h - maxTextSize, p);

            // 在文件名下方绘制子集标签，字号为文件名的 2/3
            {
                float subSize = maxTextSize * 2.0f / 3.0f;
                p.setTextSize(subSize);
                float subWidth = p.measureText(subtitle);
                float subY = maxTextSize / 4.0f + h;
                float subX = w - subWidth / 2;
                cvs.drawText(subtitle, subX, subY, p);
            }

            // 绘制页面上边线
            p.setColor(Color.DKGRAY);
            p.setStrokeWidth(3f);
            cvs.drawLine(pdfSession.pageRect.left, pdfSession.pageRect.top - 2, pdfSession.pageRect.right, pdfSession.pageRect.top - 2, p);
            // 分隔线
            float splitY = pdfSession.pageRect.bottom + pdfSession.lineSpacing;
            p.setColor(Color.DKGRAY);
            p.setStrokeWidth(1f);
            cvs.drawLine(pdfSession.pageRect.left, splitY, pdfSession.pageRect.right, splitY, p);

            pdfSession.document.finishPage(coverPage);
        }

        // 最终输出文件 准备
        File outputFile = (index > 0) ? new File(outputDir, MathUtils.concat(new StringBuilder().append(title).append("("), PageLabels.labels.get(index), ").pdf")) : new File(outputDir, MathUtils.concat(new StringBuilder(), title, ".pdf"));
        if (simpleMode) {
            // 流式模式：逐节写入文档
            PdfDocumentWriter writer = new PdfDocumentWriter();
            try {
                writer.context = context;
                writer.outputFile = outputFile;
                writer.clipRect = pdfSession.pageRect;
                FileUtils.getBaseName(outputFile.getName());
                // initializeFile must run before any writeEntry; writeDocument in finally then
                // finishes the file even after a failure or a cancel, so such a part can hold
                // fewer sections.
                writer.initializeFile();
                if (!records.isEmpty()) {
                    for (FileSaveRecord rec : records) {
                        if (cancelled) break;
                        // Each section is first extracted to a temp text file, then paged into the
                        // writer under its section title.
                        File chunkFile = extractPages(rec, pdfSession.chunkSize);
                        pdfSession.writeEntry(chunkFile, writer, rec.title);
                    }
                }
            } catch (Exception e) {
                // 捕获并忽略异常，避免在导出时导致应用崩溃
            } finally {
                // 最终文档写出
                writer.writeDocument();
                pdfSession.release();
            }
        } else {
            // 内存模式：将文档全部生成在内存中再写出
            if (!records.isEmpty()) {
                for (FileSaveRecord rec : records) {
                    File output = extractPages(rec, pdfSession.chunkSize);
                    String categoryTitle = rec.title;
                    if (output != null && output.exists()) {
                        int lines = FileUtils.readFileCount(output);
                        int pages = TXTReaderActivity.pageCount(lines, pdfSession.linesPerPage);
                        for (int p = 1; p <= pages; p++) {
                            try {
                                java.util.List<String> pageData = pdfSession.readLines(output, p, lines);
                                pdfSession.appendPage(pdfSession.pageCounter, pageData, categoryTitle);
                                // pageCounter runs across all sections of this part, so page
                                // numbers continue from one section to the next.
                                pdfSession.pageCounter++;
                            } catch (Exception e) {
                                // 出现异常时不中断主流程，保留现有结果
                                break;
                            }
                        }
                    }
                }
            }

            if (pdfSession.document != null) {
                // The file is recreated before writing. The document is closed and nulled even when
                // writing fails; a file that failed to write is deleted, otherwise made readable.
                FileUtils.recreateFile(outputFile);
                try (OutputStream fos = new FileOutputStream(outputFile)) {
                    pdfSession.document.writeTo(fos);
                } catch (Exception e) {
                    outputFile.delete();
                } finally {
                    if (pdfSession.document != null) {
                        pdfSession.document.close();
                        pdfSession.document = null;
                    }
                    outputFile.setReadable(true);
                }
            }

        }

        return outputFile;
    }

    /**
     * Copies the lines from startOffset up to endOffset of one section from the readable copy into
     * a temp file, passing each line through CachePathProvider.writeLine with chunkSize; returns
     * null only when the source file is gone.
     */
    public final File extractPages(FileSaveRecord record, int chunkSize) {
        if (numeric) {
            File source = new File(sourcePath);
            if (source.exists()) {
                // Numeric sections are named after the source base name plus the section index,
                // and the file is recreated on every call, so old content is never reused.
                File output = new File(CommonUtils.getPdfCacheSectionsDir(), FileUtils.getBaseName(sourcePath) + record.index + ".tmp");
                FileUtils.recreateFile(output);
                File textFile = getCacheFile(source);
                FileCounter br = null;
                FileWriter filewriter = null;

                try {
                    br = new FileCounter(textFile);
                    filewriter = new FileWriter(output, true);
                    // Skips to the section's first line, then reads until the counter reaches
                    // endOffset or the file ends; for example, section 2 of a 250-line file skips
                    // 200 lines and reads 50.
                    br.skipLines((int) record.startOffset);
                    String line = null;
                    while (br.lineCount < record.endOffset && !br.eof) {
                        line = br.readLine();
                        if (line != null) {
                            CachePathProvider.writeLine(chunkSize, filewriter, line);
                        }
                    }
                } catch (Exception e) {
                    // 忽略读取异常，返回已写入的内容
                } finally {
                    if (filewriter != null) {
                        try {
                            filewriter.flush();
                            filewriter.close();
                        } catch (Exception e) {
                        }
                    }
                    if (br != null) {
                        br.close();
                    }
                }

                return output;
            }
        } else {
            File source = new File(sourcePath);
            if (source.exists()) {
                // Record sections are named by record id instead.
                File output = new File(CommonUtils.getPdfCacheSectionsDir(), "p" + record.id + ".tmp");
                // An existing p<id>.tmp is returned as it is, without reading the source again.
                if (!output.exists()) {
                    // The file is created before reading, so after a failure the same file is
                    // still returned, holding whatever lines were written.
                    FileUtils.touchFile(output);

                    FileCounter br = null;
                    FileWriter filewriter = null;

                    try {
                        File textFile = getCacheFile(source);
                        br = new FileCounter(textFile);
                        filewriter = new FileWriter(output, true);

                        long startOffset = record.startOffset;
                        long endOffset = record.endOffset;
                        br.skipLines((int) startOffset);
                        String line = null;
                        while (br.lineCount < endOffset && !br.eof) {
                            line = br.readLine();
                            if (line != null) {
                                CachePathProvider.writeLine(chunkSize, filewriter, line);
                            }
                        }
                    } catch (Exception e) {
                        // 忽略异常，返回已写入内容
                    } finally {
                        if (filewriter != null) {
                            try {
                                filewriter.flush();
                                filewriter.close();
                            } catch (Exception e) {
                            }
                        }
                        if (br != null) {
                            br.close();
                        }
                    }

                }
                return output;
            }
        }
        return null;
    }
}
