package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The trailer: size, root and info references, the document id, and where the cross-reference
 * table starts.
 */
public final class TrailerWriter {
    public byte[] documentId;
    public int xrefOffset;
    public int objectCount;

    public void write(OutputStream out) throws IOException {
        String id = documentId == null ? "" : new String(documentId, java.nio.charset.StandardCharsets.ISO_8859_1);
        out.write(PdfConstants.bytes("trailer\n<</Size " + objectCount + "/Root 2 0 R/Info 1 0 R/ID[<" + id + "><" + id
                + ">]>>\nstartxref\n" + xrefOffset + "\n%%EOF\n"));
        out.flush();
    }
}
