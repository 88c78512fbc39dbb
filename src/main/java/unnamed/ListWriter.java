package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Kind 5 (payload the list of page object numbers): object 4, the page tree. Kind 4 (payload a
 * Context): object 19, the viewer preferences. length is the byte count of the last write.
 */
public final class ListWriter {
    public final int kind;
    public Object payload;
    public int length;

    public ListWriter(int kind) {
        this.kind = kind;
        if (kind == 5) {
            payload = new java.util.ArrayList<Integer>();
        }
    }

    public void write(OutputStream out) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (kind == 5) {
            List<?> pages = (List<?>) payload;
            sb.append("4 0 obj\n<</Type/Pages/Count ").append(pages.size()).append("/Kids[");
            for (Object page : pages) {
                sb.append(page).append(" 0 R ");
            }
            sb.append("]>>\nendobj\n");
        } else {
            sb.append("19 0 obj\n<</DisplayDocTitle true>>\nendobj\n");
        }
        byte[] bytes = PdfConstants.bytes(sb.toString());
        out.write(bytes);
        length = bytes.length;
    }
}
