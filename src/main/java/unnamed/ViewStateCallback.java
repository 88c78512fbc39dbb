package unnamed;

/**
 * Hooks for querying, clearing and updating a view's displayed state.
 */
public interface ViewStateCallback {
    boolean hasContent();

    void clearContent();

    void setProgress(int arg0);

    void setVisibility(int arg0);

    void refresh();
}
