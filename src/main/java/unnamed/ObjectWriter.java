package unnamed;

import android.content.Context;
import android.graphics.Rect;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A small fixed object of the PDF. Kind 3 (payload a Context): object 18, the application's
 * name. Kind 4 (payload the page Rect): object 3, the page box [0 0 width height], the text area
 * being centred on the page. length is the byte count of the last write.
 */
public final class ObjectWriter {
    public final int kind;
    public Object payload;
    public int length;

    public ObjectWriter(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    public void write(OutputStream out) throws IOException {
        String text;
        if (kind == 3) {
            Context context = (Context) payload;
            String name = context == null ? "" : context.getPackageName();
            text = "18 0 obj\n<</Application(" + name + ")>>\nendobj\n";
        } else {
            Rect rect = (Rect) payload;
            int width = rect == null ? 595 : rect.right + rect.left;
            int height = rect == null ? 842 : rect.bottom + rect.top;
            text = "3 0 obj\n[0 0 " + width + " " + height + "]\nendobj\n";
        }
        byte[] bytes = PdfConstants.bytes(text);
        out.write(bytes);
        length = bytes.length;
    }
}
