package unnamed;

import android.content.Context;
import android.graphics.Rect;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The content stream of one PDF page: the section title at the top, the lines (fonts) below it
 * in font F1 (Identity-H), and the page number at the bottom, inside clipRect. Characters become
 * CIDs through the CMaps parsed into sourceBitmap and thumbnailBitmap (code map, then code
 * ranges); a character neither maps keeps its own code. dataLength is the text size in points.
 * Everything is counted in trailerLength by write; headerLength stays 0.
 */
public final class PageObject {
    public Context context;
    public byte[] objectId;
    public byte[] nextObjectId;
    public PdfTextCache sourceBitmap;
    public PdfTextCache thumbnailBitmap;
    public List<String> fonts;
    public String title;
    public int pageIndex;
    public int dataLength;
    public Rect clipRect;
    public int headerLength = 0;
    public int trailerLength;

    public void write(OutputStream out) throws IOException {
        Rect rect = clipRect == null ? new Rect(36, 36, 559, 806) : clipRect;
        int size = dataLength > 0 ? dataLength : 12;
        int pageHeight = rect.bottom + rect.top;
        StringBuilder sb = new StringBuilder();
        sb.append("BT\n/F1 ").append(size * 2 / 3).append(" Tf\n")
                .append(rect.left).append(' ').append(pageHeight - rect.top + size / 3).append(" Td\n")
                .append('<').append(encode(title)).append("> Tj\nET\n");
        sb.append("BT\n/F1 ").append(size).append(" Tf\n").append(size * 3 / 2).append(" TL\n")
                .append(rect.left).append(' ').append(pageHeight - rect.top - size).append(" Td\n");
        if (fonts != null) {
            for (String line : fonts) {
                sb.append('<').append(encode(line)).append("> Tj T*\n");
            }
        }
        sb.append("ET\nBT\n/F1 ").append(size * 2 / 3).append(" Tf\n")
                .append(rect.right - size * 2).append(' ').append(Math.max(4, rect.top / 2)).append(" Td\n")
                .append('<').append(encode(String.valueOf(pageIndex + 1))).append("> Tj\nET\n");
        byte[] content = sb.toString().getBytes(StandardCharsets.ISO_8859_1);
        byte[] head = PdfConstants.bytes(new String(objectId, StandardCharsets.ISO_8859_1)
                + " 0 obj\n<</Length " + content.length + ">>\nstream\n");
        out.write(head);
        out.write(content);
        out.write(PdfConstants.STREAM_END);
        trailerLength = head.length + content.length + PdfConstants.STREAM_END.length;
    }

    private String encode(String text) {
        StringBuilder hex = new StringBuilder();
        if (text == null) {
            return "";
        }
        for (int i = 0; i < text.length(); i++) {
            int c = text.charAt(i);
            String cid = lookup(sourceBitmap, c);
            if (cid == null) {
                cid = lookup(thumbnailBitmap, c);
            }
            if (cid == null) {
                cid = String.format("%04X", c);
            }
            hex.append(cid);
        }
        return hex.toString();
    }

    private static String lookup(PdfTextCache cmap, int c) {
        if (cmap == null || !(cmap.path instanceof Map)) {
            return null;
        }
        Object code = ((Map<?, ?>) cmap.path).get(c);
        if (code != null) {
            return code.toString();
        }
        for (Object o : (LinkedList<?>) cmap.extra) {
            CodeRange range = (CodeRange) o;
            int offset = c - range.code;
            if (offset >= 0 && offset <= range.end - range.start) {
                return String.format("%04X", range.start + offset);
            }
        }
        return null;
    }
}
