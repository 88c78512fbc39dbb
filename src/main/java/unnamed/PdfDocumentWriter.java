/*
 * Streams a PDF to outputFile in three stages that must run in order. initializeFile writes the
 * header and the fixed leading objects, writePageObject runs once per page, and writeDocument
 * appends the shared trailing objects, the cross-reference data and the trailer, then closes the
 * streams. byteOffset is a running count of bytes written; before each object is written, its
 * starting offset is appended to xrefIndex.offsets, which xrefIndex later writes out.
 * objectCounter hands out page object numbers, and each page's number is also collected in
 * xrefTable's payload.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.tools.CTools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.List;
import java.util.UUID;

public final class PdfDocumentWriter {

    public Context              context;

    /**
     * Built in initializeFile from a raw CMap resource and passed to every page object;
     * thumbnailBitmap is built the same way from the second resource.
     */
    public PdfTextCache sourceBitmap;
    public PdfTextCache thumbnailBitmap;
    public Rect clipRect;
    public final PdfHeader                 header;
    public final InfoWriter                infoWriter;
    public final PageTreeWriter         pageTreeWriter;
    public final ListWriter
            xrefTable;
    public final ObjectWriter
            trailerWriter;

    public final ListWriter
            objectStreamWriter;
    public final ObjectWriter
            metadataWriter;
    public final XrefIndex                 xrefIndex;
    public final TrailerWriter             trailer;
    public File outputFile;
    public BufferedOutputStream outputStream;
    public FileOutputStream     fileStream;
    /**
     * Bytes written so far. Every offset stored in xrefIndex.offsets comes from this value, so
     * each write must add exactly the number of bytes it put on the stream.
     */
    public int                                byteOffset;
    public int                                dataLength;
    /**
     * Starts at 20, so the first page takes object number 21.
     */
    public int                                objectCounter;
    public PdfDocumentWriter() {


        header = new PdfHeader();
         infoWriter = new InfoWriter();
         pageTreeWriter = new PageTreeWriter();
         xrefTable = new ListWriter(5);
        trailerWriter = new ObjectWriter(3, null);
        objectStreamWriter = new ListWriter(4);
        metadataWriter = new ObjectWriter(4, null);
         xrefIndex = new XrefIndex();
         trailer = new TrailerWriter();
        this.outputFile = null;
        this.outputStream = null;
        this.fileStream = null;
        this.byteOffset = 0;
        this.objectCounter = 20;
        this.dataLength = 0;
    }

    public void writePageObject(List<String> fonts, String title, int pageIndex) {
        // Each page reserves three consecutive object numbers. From 20 this gives page 21, content
        // 22 and nextObjectId 23, leaving objectCounter at 23, so the next page starts at 24.
        byte[] objectIdBytes = PermissionUtils.toBytes("" + ++this.objectCounter);
        ((List) this.xrefTable.payload).add(Integer.valueOf(this.objectCounter));
        byte[] contentIdBytes = PermissionUtils.toBytes("" + ++this.objectCounter);
        PageObject pageObject = new PageObject();
        pageObject.context = this.context;
        int objectId = this.objectCounter;
        pageObject.objectId = PermissionUtils.toBytes("" + objectId);
        pageObject.nextObjectId = PermissionUtils.toBytes(new StringBuilder("").append(objectId + 1).toString());
        pageObject.sourceBitmap = this.sourceBitmap;
        pageObject.thumbnailBitmap = this.thumbnailBitmap;
        pageObject.fonts = fonts;
        pageObject.title = title;
        pageObject.pageIndex = pageIndex;
        pageObject.dataLength = this.dataLength;
        pageObject.clipRect = this.clipRect;
        this.objectCounter++;
        try {
            ((List) this.xrefIndex.offsets).add(Integer.valueOf(this.byteOffset));
            OutputStream outputStream = this.outputStream;
            byte[] combineByteArray = CTools.combineByteArray(objectIdBytes, PdfConstants.OBJ_START, contentIdBytes, PdfConstants.OBJ_END);
            if (combineByteArray != null && combineByteArray.length != 0) {
                outputStream.write(combineByteArray);
            }
            // The header size is the OBJ_START and OBJ_END lengths plus the two id lengths; ids 21
            // and 22 add 4 bytes to the constants.
            this.byteOffset += PdfConstants.OBJ_START_LENGTH + PdfConstants.OBJ_END_LENGTH + objectIdBytes.length + contentIdBytes.length;
            ((List) this.xrefIndex.offsets).add(Integer.valueOf(this.byteOffset));
            this.byteOffset += pageObject.headerLength;
            pageObject.write(this.outputStream);
            this.byteOffset += pageObject.trailerLength;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the objects shared by all pages, appending each object's start offset to list just
     * before writing it; the list must be xrefIndex.offsets for these positions to reach the
     * cross-reference data. Fixed byte constants advance byteOffset by their array length.
     */
    public void writeFooterObjects(List<Integer> list) throws IOException {
        list.add(Integer.valueOf(this.byteOffset));
        this.outputStream.write(PdfConstants.FONT_OBJECT_START);
        this.byteOffset += PdfConstants.FONT_OBJECT_START.length;
        list.add(Integer.valueOf(this.byteOffset));
        this.outputStream.write(PdfConstants.CID_FONT_START);
        this.byteOffset += PdfConstants.CID_FONT_START.length;
        list.add(Integer.valueOf(this.byteOffset));
        this.outputStream.write(PdfConstants.FONT_DESCRIPTOR_START);
        this.byteOffset += PdfConstants.FONT_DESCRIPTOR_START.length;
        list.add(Integer.valueOf(this.byteOffset));
        this.outputStream.write(PdfConstants.FONT_FILE_START);
        this.byteOffset += PdfConstants.FONT_FILE_START.length;
        list.add(Integer.valueOf(this.byteOffset));
        this.outputStream.write(PdfConstants.TO_UNICODE_START);
        this.byteOffset += PdfConstants.TO_UNICODE_START.length;
        list.add(Integer.valueOf(this.byteOffset));
        // Each ResourceStreamWriter is given a raw resource and a prefix, and byteOffset grows by
        // its length, which is read after write.
        ResourceStreamWriter utf8CMapWriter = new ResourceStreamWriter(1, null);
        utf8CMapWriter.context = this.context;
        utf8CMapWriter.resourceId = R.raw.utf8_ucsz;
        utf8CMapWriter.prefix = PdfConstants.UTF8_CMAP_PREFIX;
        utf8CMapWriter.write(this.outputStream);
        this.byteOffset += utf8CMapWriter.length;
        list.add(Integer.valueOf(this.byteOffset));
        ResourceStreamWriter ucsCMapWriter = new ResourceStreamWriter(1, null);
        ucsCMapWriter.context = this.context;
        ucsCMapWriter.resourceId = R.raw.ucstouz;
        ucsCMapWriter.prefix = PdfConstants.UCS_CMAP_PREFIX;
        ucsCMapWriter.write(this.outputStream);
        this.byteOffset += ucsCMapWriter.length;
        list.add(Integer.valueOf(this.byteOffset));
        this.outputStream.write(PdfConstants.CMAP_HEADER);
        this.byteOffset += PdfConstants.CMAP_HEADER.length;
        list.add(Integer.valueOf(this.byteOffset));
        this.outputStream.write(PdfConstants.CMAP_MIDDLE);
        this.byteOffset += PdfConstants.CMAP_MIDDLE.length;
        list.add(Integer.valueOf(this.byteOffset));
        this.outputStream.write(PdfConstants.CMAP_FOOTER);
        this.byteOffset += PdfConstants.CMAP_FOOTER.length;
        list.add(Integer.valueOf(this.byteOffset));
        ResourceStreamWriter droidCMapWriter = new ResourceStreamWriter(1, null);
        droidCMapWriter.context = this.context;
        droidCMapWriter.resourceId = R.raw.utf8_droidz;
        droidCMapWriter.prefix = PdfConstants.DROID_CMAP_PREFIX;
        droidCMapWriter.write(this.outputStream);
        this.byteOffset += droidCMapWriter.length;
        list.add(Integer.valueOf(this.byteOffset));
        ResourceStreamWriter rsCMapWriter = new ResourceStreamWriter(1, null);
        rsCMapWriter.context = this.context;
        rsCMapWriter.resourceId = R.raw.rstouz;
        rsCMapWriter.prefix = PdfConstants.RS_CMAP_PREFIX;
        rsCMapWriter.write(this.outputStream);
        this.byteOffset += rsCMapWriter.length;
        list.add(Integer.valueOf(this.byteOffset));
        this.outputStream.write(PdfConstants.INFO_PREFIX);
        this.byteOffset += PdfConstants.INFO_PREFIX.length;
        list.add(Integer.valueOf(this.byteOffset));
        ObjectWriter objectWriter = this.trailerWriter;
        objectWriter.payload = this.context;
        objectWriter.write(this.outputStream);
        int offset = this.byteOffset;
        int length;
        // Both branches read length, so kind does not change the offset; the same holds for every
        // such switch in this class.
        switch (objectWriter.kind) {
            case 3:
                length = objectWriter.length;
                break;
            default:
                length = objectWriter.length;
                break;
        }
        this.byteOffset = offset + length;
        // The last offset recorded is the start of objectStreamWriter; nothing is appended after
        // it.
        list.add(Integer.valueOf(this.byteOffset));
        ListWriter listWriter = this.objectStreamWriter;
        listWriter.payload = this.context;
        listWriter.write(this.outputStream);
        int streamOffset = this.byteOffset;
        int streamLength;
        switch (listWriter.kind) {
            case 4:
                streamLength = listWriter.length;
                break;
            default:
                streamLength = listWriter.length;
                break;
        }
        this.byteOffset = streamOffset + streamLength;
    }

    /**
     * Finishes the file by recording and writing xrefTable, the shared trailing objects, xrefIndex
     * and the trailer, and closes both streams on every path.
     */
    public void writeDocument() {
        DecimalFormat decimalFormat = PermissionUtils.decimalFormat;
        // The document id is a random UUID with its hyphens removed and its letters uppercased,
        // which gives 32 hex characters.
        this.trailer.documentId = PermissionUtils.toBytes(UUID.randomUUID().toString().replaceAll("-", "").toUpperCase());
        try {
            ((List) this.xrefIndex.offsets).add(Integer.valueOf(this.byteOffset));
            this.xrefTable.write(this.outputStream);
            int offset = this.byteOffset;
            ListWriter listWriter = this.xrefTable;
            int length;
            switch (listWriter.kind) {
                case 4:
                    length = listWriter.length;
                    break;
                default:
                    length = listWriter.length;
                    break;
            }
            this.byteOffset = offset + length;
            // Passes the same offsets list, so the trailing objects' positions follow the pages'
            // positions in order.
            writeFooterObjects((List) this.xrefIndex.offsets);
            this.xrefIndex.write(this.outputStream);
            // byteOffset is not advanced for xrefIndex, so it still holds the offset where the
            // cross-reference data begins, which is the position the trailer points to.
            this.trailer.xrefOffset = this.byteOffset;
            // One more than the highest object number, counting object 0.
            this.trailer.objectCount = this.xrefIndex.size;
            this.trailer.write(this.outputStream);
        } catch (Exception e) {
            OutputStream outputStream = this.outputStream;
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException closeError) {
                }
            }
            FileOutputStream fileOutputStream = this.fileStream;
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception closeError) {
                }
            }
            throw new RuntimeException(e);
        } catch (Throwable throwable) {
            OutputStream outputStream = this.outputStream;
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException closeError) {
                }
            }
            FileOutputStream fileOutputStream = this.fileStream;
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception closeError) {
                }
            }
            throw throwable;
        }
        // Closing the buffered stream first flushes its bytes into fileStream and closes it, so
        // closing fileStream again has no further effect.
        OutputStream outputStream = this.outputStream;
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException closeError) {
            }
        }
        FileOutputStream fileOutputStream = this.fileStream;
        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (Exception closeError) {
            }
        }
    }

    /**
     * Does nothing when outputFile is null. Otherwise it recreates the file, loads the two CMap
     * caches, opens a buffered stream in append mode and writes the header, the info object, the
     * content start and the metadata object, recording the start of each object after the header.
     */
    public void initializeFile() {
        if (this.outputFile != null) {
            FileUtils.recreateFile(this.outputFile);
            try {
                this.sourceBitmap = new PdfTextCache(6);
                this.thumbnailBitmap = new PdfTextCache(6);
                this.sourceBitmap.parseCMap(FileUtils.openEncryptedResource(this.context, Uri.parse("android.resource://" + this.context.getPackageName() + "/" + R.raw.utf8_ucsz)));
                this.thumbnailBitmap.parseCMap(FileUtils.openEncryptedResource(this.context, Uri.parse("android.resource://" + this.context.getPackageName() + "/" + R.raw.ucstouz)));
                this.fileStream = new FileOutputStream(this.outputFile, true);
                this.outputStream = new BufferedOutputStream(this.fileStream);
                List list = (List) this.xrefIndex.offsets;
                this.outputStream.write(PdfConstants.PDF_HEADER);
                // byteOffset is reset to the header length, which matches positions in the file
                // only when the recreated file starts empty.
                this.byteOffset = PdfConstants.PDF_HEADER.length;
                list.add(Integer.valueOf(this.byteOffset));
                this.infoWriter.write(this.outputStream);
                this.byteOffset += this.infoWriter.length;
                list.add(Integer.valueOf(this.byteOffset));
                OutputStream outputStream = this.outputStream;
                outputStream.write(PdfConstants.CONTENT_START);
                int contentOffset = this.byteOffset;
                this.byteOffset = contentOffset + PdfConstants.CONTENT_START.length;
                list.add(Integer.valueOf(this.byteOffset));
                ObjectWriter objectWriter = this.metadataWriter;
                // The metadata object takes clipRect as its payload, as the field stands when
                // initializeFile runs.
                objectWriter.payload = this.clipRect;
                objectWriter.write(this.outputStream);
                int offset = this.byteOffset;
                int length;
                switch (objectWriter.kind) {
                    case 3:
                        length = objectWriter.length;
                        break;
                    default:
                        length = objectWriter.length;
                        break;
                }
                this.byteOffset = offset + length;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
