/*
 * Renders one batch of up to 20 pages of a PDF into WEBP files in the PDF image cache directory
 * and records each file's path in PdfCache.index. doWork checks the input data and calls
 * renderPages, which opens the PDF read-only, skips pages whose cache file already has content,
 * and hands each new bitmap to saveBitmap. PDF_FILE_RESULT is the page index the next batch should
 * start from.
 */
package com.melrovik.privatebox.file.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.CommonUtils;
import unnamed.FileUtils;
import unnamed.PdfCache;

/**
 * 将PDF内容渲染到缓存的图片中Worker
 */
public class PdfFileWorker extends Worker {
    public PdfFileWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public final Result doWork() {
        final Data data = this.getInputData();
        final String pdfPath = data.getString("PDF_PATH");
        final File pdfFile = new File(pdfPath);
        if (!pdfFile.exists()) {
            return new Result.Failure();
        }
        final String cacheName = data.getString("PDF_FILE_PREFIX");
        final int page = data.getInt("PDF_START_PAGE", -1);
        final int width = data.getInt("PDF_FILE_WIDTH", -1);
        final int height = data.getInt("PDF_FILE_HEIGHT", -1);
        // A missing start page, width or height reads as -1 and fails the job instead of
        // rendering.
        if (page == -1 || height == -1 || width == -1) {
            return new Result.Failure();
        }
        final String pdfUuid = data.getString("PDF_KEY_PREFIX");
        try {
            int out = renderPages(pdfFile, page, width, height, pdfUuid, cacheName);
            final Data output = new Data.Builder()
                    .putInt("PDF_FILE_RESULT", out)
                    .build();
            return new Result.Success(output);
        } catch (Exception e) {
            return new Result.Failure();
        }
    }

    /**
     * Returns the exclusive end of the batch: for start 40 in a 55-page file, end is min(40 + 20,
     * 55) = 55, so pages 40 to 54 are handled. A start at or past the page count comes back
     * unchanged. After an exception the planned end is returned, or -1 if the file could not be
     * opened.
     */
    public final int renderPages(File file, int start, int width, int height, String cacheKey, String cacheFile) {
        PdfRenderer renderer = null;
        PdfRenderer.Page page = null;
        ParcelFileDescriptor fd = null;
        int end = -1;
        try {
            fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fd);
            int count = renderer.getPageCount();
            if (start < count) {
                end = start + 20;
                if (end > count) end = count;
            } else {
                return start;
            }
            // 此处有IO读写, 应该在子线程
            final File cacheDir = CommonUtils.getPdfCacheImageDir();
            String indexKey;
            File outFile;
            for (int i = start; i < end; i++) {
                // PdfRenderer keeps only one page open at a time, so the previous page is closed
                // before the next openPage.
                if (page != null) {
                    page.close();
                    page = null;
                }
                indexKey = cacheKey + i;
                outFile = new File(cacheDir, cacheFile + i);
                // A non-empty file counts as already rendered and is only re-registered under the
                // key prefix plus the page number.
                if (outFile.exists() && outFile.length() > 0) {
                    // 已有缓存文件, 直接登记其路径
                    PdfCache.index.put(indexKey, FileUtils.getCanonicalPathOrEmpty(outFile));
                    continue;
                }
                page = renderer.openPage(i);
                // ARGB_8888 takes 4 bytes per pixel, and with no clip or transform the page is
                // scaled to fill the whole bitmap.
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                saveBitmap(indexKey, bitmap, outFile);
            }
            return end;
        } catch (Exception e) {
            // 出错时返回当前的结束页
            return end;
        } finally {
            if (page != null) {
                page.close();
            }
            if (renderer != null) {
                renderer.close();
            }
            FileUtils.closeQuietly(fd);
        }
    }

    /**
     * Writes lossy WEBP at quality 30 and indexes the path only if compress succeeds. Otherwise
     * the partial file is deleted so a later batch renders that page again. The finally block
     * recycles the bitmap, so callers must not use it after the call.
     */
    public final void saveBitmap(String key, Bitmap bitmap, File outFile) {
        FileUtils.recreateFile(outFile);
        try (FileOutputStream out = new FileOutputStream(outFile)) {
            if (!bitmap.compress(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                            Bitmap.CompressFormat.WEBP_LOSSY : Bitmap.CompressFormat.WEBP,
                    30,
                    out
            )) {
                throw new IOException("compress failed");
            }
            PdfCache.index.put(key, FileUtils.getCanonicalPathOrEmpty(outFile));
        } catch (Exception ignore) {
            outFile.delete();
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
