package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Object 1, the document information dictionary. length is the byte count of the last write.
 */
public final class InfoWriter {
    public int length;

    public void write(OutputStream out) throws IOException {
        String date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        byte[] bytes = PdfConstants.bytes("1 0 obj\n<</Producer(PrivateBox)/Creator(PrivateBox)/CreationDate(D:" + date + ")>>\nendobj\n");
        out.write(bytes);
        length = bytes.length;
    }
}
