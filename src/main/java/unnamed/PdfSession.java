package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.util.DisplayMetrics;

import com.melrovik.privatebox.activity.TXTReaderActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Page layout of one text-to-PDF export. The page size follows the reader setting
 * (ReaderConfig.pageSize: 13/14/15 = A3/A4/A5, 24/25 = B4/B5, otherwise the screen), in points.
 * The text area keeps a margin; the text size grows with the page width (12 pt on A4), each line
 * takes the text size plus half of it, and chunkSize is the number of full-width characters a
 * line holds. Pages go either to the streaming PdfDocumentWriter (writeEntry) or to the in-memory
 * android PdfDocument (appendPage).
 */
public final class PdfSession {
    public final int width;
    public final int height;
    public PdfDocument document;
    public final Rect pageRect;
    public final int textSize;
    public final int maxTextSize;
    public final int lineSpacing;
    public final int chunkSize;
    public final int linesPerPage;
    public int pageCounter = 0;

    public PdfSession(Context context) {
        int w;
        int h;
        switch (new ReaderConfig(context).pageSize) {
            case 13:
                w = 842;
                h = 1191;
                break;
            case 14:
                w = 595;
                h = 842;
                break;
            case 15:
                w = 420;
                h = 595;
                break;
            case 24:
                w = 709;
                h = 1001;
                break;
            case 25:
                w = 499;
                h = 709;
                break;
            default:
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                w = metrics.widthPixels * 72 / Math.max(1, metrics.densityDpi);
                h = metrics.heightPixels * 72 / Math.max(1, metrics.densityDpi);
                break;
        }
        width = Math.max(200, w);
        height = Math.max(280, h);
        int margin = width / 16;
        pageRect = new Rect(margin, margin * 4 / 3, width - margin, height - margin * 4 / 3);
        textSize = Math.max(8, width * 12 / 595);
        maxTextSize = textSize * 2;
        lineSpacing = textSize / 2;
        chunkSize = Math.max(1, pageRect.width() / textSize);
        linesPerPage = Math.max(1, pageRect.height() / (textSize + lineSpacing));
        document = new PdfDocument();
    }

    /**
     * Lines of the given page (1-based) of a section file holding lines lines.
     */
    public List<String> readLines(File file, int page, int lines) throws Exception {
        List<String> result = new ArrayList<>();
        int begin = linesPerPage * (page - 1);
        int end = Math.min(linesPerPage * page, lines);
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            for (int i = 0; i < end; i++) {
                String line = raf.readLine();
                if (line == null) {
                    break;
                }
                if (i >= begin) {
                    result.add(FileUtils.reencodeUtf8(line));
                }
            }
        }
        return result;
    }

    /**
     * Draws one page of the in-memory document: the title over the text area, the lines, and the
     * page number under it.
     */
    public void appendPage(int index, List<String> lines, String title) {
        PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(width, height, index).create();
        PdfDocument.Page page = document.startPage(info);
        Canvas canvas = page.getCanvas();
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, height, paint);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(textSize * 2 / 3f);
        canvas.drawText(title == null ? "" : title, pageRect.left, pageRect.top - lineSpacing, paint);
        canvas.drawText(String.valueOf(index + 1), pageRect.right - textSize * 2, pageRect.bottom + textSize + lineSpacing, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        float y = pageRect.top + textSize;
        for (String line : lines) {
            canvas.drawText(line, pageRect.left, y, paint);
            y += textSize + lineSpacing;
        }
        document.finishPage(page);
    }

    /**
     * Streams every page of a section file to the writer.
     */
    public void writeEntry(File chunk, PdfDocumentWriter writer, String title) throws Exception {
        if (chunk == null || !chunk.exists()) {
            return;
        }
        int lines = FileUtils.readFileCount(chunk);
        int pages = TXTReaderActivity.pageCount(lines, linesPerPage);
        writer.dataLength = textSize;
        for (int p = 1; p <= pages; p++) {
            writer.writePageObject(readLines(chunk, p, lines), title, pageCounter);
            pageCounter++;
        }
    }

    public void release() {
        if (document != null) {
            document.close();
            document = null;
        }
    }
}
