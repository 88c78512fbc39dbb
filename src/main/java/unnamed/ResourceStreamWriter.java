package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Kind 1: a stream object whose data is a raw resource of the app (a deflated CMap or font
 * program, stored encrypted and read through FileUtils.openEncryptedResource). prefix is the
 * "N 0 obj" line; length is the byte count of the last write. A resource that cannot be read
 * gives an empty stream.
 */
public final class ResourceStreamWriter {
    public final int kind;
    public Context context;
    public int resourceId;
    public byte[] prefix;
    public int length;

    public ResourceStreamWriter(int kind, Object unused) {
        this.kind = kind;
    }

    public void write(OutputStream out) throws IOException {
        byte[] data = new byte[0];
        InputStream in = FileUtils.openEncryptedResource(context,
                Uri.parse("android.resource://" + context.getPackageName() + "/" + resourceId));
        if (in != null) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try {
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, n);
                }
                data = buffer.toByteArray();
            } catch (Exception ignored) {
                data = new byte[0];
            } finally {
                FileUtils.closeQuietly(in);
            }
        }
        byte[] head = PdfConstants.bytes("<</Length " + data.length + "/Filter/FlateDecode>>\nstream\n");
        out.write(prefix);
        out.write(head);
        out.write(data);
        out.write(PdfConstants.STREAM_END);
        length = prefix.length + head.length + data.length + PdfConstants.STREAM_END.length;
    }
}
