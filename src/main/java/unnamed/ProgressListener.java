package unnamed;

/**
 * Receives progress of a long file job (import, export, splash frames): the item worked on and
 * the bytes (or frames) done so far.
 */
public interface ProgressListener {
    void reportProgress(String name, long bytes);
}
