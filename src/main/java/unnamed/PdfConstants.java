/*
 * Complete objects run from their "N 0 obj" line to endobj, while the *_PREFIX constants stop
 * after that line, so a body must be written after them. Object 8 holds the page resources and
 * binds F1 to Type0 font 5, whose CID font 6 points at descriptor 7, system info 9 and widths 12.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * The fixed byte runs of the PDF that PdfDocumentWriter streams out. Object numbers: 1 info,
 * 2 catalog, 3 page box, 4 page tree, 5..19 the font, its CMaps and the document extras written
 * by writeFooterObjects, pages from 21 on (page object, content stream).
 */
public final class PdfConstants {
    private PdfConstants() {
    }

    /**
     * Each char up to U+00FF becomes exactly one byte, so a string's length equals its byte count
     * and object offsets can be counted.
     */
    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * The second line is a comment of four non-ASCII bytes, which marks the file as binary.
     */
    public static final byte[] PDF_HEADER = bytes("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
    public static final byte[] CONTENT_START = bytes("2 0 obj\n<</Type/Catalog/Pages 4 0 R/ViewerPreferences 19 0 R>>\nendobj\n");
    /** Between the page object number and its content stream number. */
    public static final byte[] OBJ_START = bytes(" 0 obj\n<</Type/Page/Parent 4 0 R/MediaBox 3 0 R/Resources 8 0 R/Contents ");
    public static final byte[] OBJ_END = bytes(" 0 R>>\nendobj\n");
    /**
     * With these lengths, a page object numbered 21 whose content is object 22 takes 2 +
     * OBJ_START_LENGTH + 2 + OBJ_END_LENGTH bytes.
     */
    public static final int OBJ_START_LENGTH = OBJ_START.length;
    public static final int OBJ_END_LENGTH = OBJ_END.length;

    public static final byte[] FONT_OBJECT_START = bytes("5 0 obj\n<</Type/Font/Subtype/Type0/BaseFont/DroidSansFallback"
            + "/Encoding/Identity-H/DescendantFonts[6 0 R]/ToUnicode 10 0 R>>\nendobj\n");
    public static final byte[] CID_FONT_START = bytes("6 0 obj\n<</Type/Font/Subtype/CIDFontType2/BaseFont/DroidSansFallback"
            + "/CIDSystemInfo 9 0 R/FontDescriptor 7 0 R/DW 1000/W 12 0 R/CIDToGIDMap/Identity>>\nendobj\n");
    public static final byte[] FONT_DESCRIPTOR_START = bytes("7 0 obj\n<</Type/FontDescriptor/FontName/DroidSansFallback/Flags 4"
            + "/FontBBox 13 0 R/ItalicAngle 0/Ascent 1050/Descent -250/CapHeight 700/StemV 80/FontFile2 15 0 R>>\nendobj\n");
    public static final byte[] FONT_FILE_START = bytes("8 0 obj\n<</Font<</F1 5 0 R>>/ProcSet[/PDF/Text]>>\nendobj\n");
    public static final byte[] TO_UNICODE_START = bytes("9 0 obj\n<</Registry(Adobe)/Ordering(Identity)/Supplement 0>>\nendobj\n");
    public static final byte[] UTF8_CMAP_PREFIX = bytes("10 0 obj\n");
    public static final byte[] UCS_CMAP_PREFIX = bytes("11 0 obj\n");
    /**
     * An empty W array leaves every glyph at the default width DW 1000 set in object 6.
     */
    public static final byte[] CMAP_HEADER = bytes("12 0 obj\n[]\nendobj\n");
    public static final byte[] CMAP_MIDDLE = bytes("13 0 obj\n[-150 -250 1100 1050]\nendobj\n");
    public static final byte[] CMAP_FOOTER = bytes("14 0 obj\n<<>>\nendobj\n");
    public static final byte[] DROID_CMAP_PREFIX = bytes("15 0 obj\n");
    public static final byte[] RS_CMAP_PREFIX = bytes("16 0 obj\n");
    public static final byte[] INFO_PREFIX = bytes("17 0 obj\n<<>>\nendobj\n");

    public static final byte[] STREAM_END = bytes("\nendstream\nendobj\n");
}
