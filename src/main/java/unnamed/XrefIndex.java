package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The cross-reference table. offsets holds the start of every object in the order written:
 * objects 1..3, then two per page (page object 21+3k, content 22+3k), then the page tree
 * (object 4) and the fifteen objects 5..19. Numbers nobody uses are listed free.
 */
public final class XrefIndex {
    public final List<Integer> offsets = new ArrayList<>();
    public int size;

    public void write(OutputStream out) throws IOException {
        int count = offsets.size();
        int pages = Math.max(0, (count - 3 - 16) / 2);
        size = pages == 0 ? 20 : 21 + 3 * pages;
        long[] table = new long[size];
        for (int i = 0; i < count; i++) {
            int number;
            if (i < 3) {
                number = i + 1;
            } else if (i < 3 + 2 * pages) {
                int k = (i - 3) / 2;
                number = 21 + 3 * k + (i - 3) % 2;
            } else {
                number = 4 + (i - 3 - 2 * pages);
            }
            if (number < size) {
                table[number] = offsets.get(i) + 1L;
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("xref\n0 ").append(size).append('\n');
        sb.append("0000000000 65535 f \n");
        for (int n = 1; n < size; n++) {
            if (table[n] > 0) {
                sb.append(String.format(java.util.Locale.US, "%010d 00000 n \n", table[n] - 1));
            } else {
                sb.append("0000000000 65535 f \n");
            }
        }
        out.write(PdfConstants.bytes(sb.toString()));
    }
}
