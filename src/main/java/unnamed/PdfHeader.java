package unnamed;

/**
 * Placeholder part of PdfDocumentWriter (its header field); the header bytes are
 * PdfConstants.PDF_HEADER.
 */
public final class PdfHeader {
}
