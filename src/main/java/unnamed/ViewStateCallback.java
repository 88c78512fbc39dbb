package unnamed;

/**
 * Page turns and panel toggles that a reader surface asks of its screen.
 */
public interface ViewStateCallback {
    boolean isPanelShown();

    void showPanels();

    void nextPage(int flip);

    void previousPage(int flip);

    void hidePanels();
}
