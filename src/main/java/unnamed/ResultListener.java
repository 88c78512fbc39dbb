/*
 * Callback that delivers a single FileItem result to its implementer.
 */
package unnamed;

public interface ResultListener {
    void onResult(FileItem fileItem);
}
