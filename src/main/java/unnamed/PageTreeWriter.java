package unnamed;

/**
 * Placeholder part of PdfDocumentWriter (its pageTreeWriter field); the page tree is written by
 * the writer's xrefTable (ListWriter kind 5).
 */
public final class PageTreeWriter {
}
