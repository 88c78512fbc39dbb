package unnamed;

/**
 * Receives a string picked by the user, e.g. an address tapped in the browser's suggestion list.
 */
public interface StringCallback {
    void onInput(String input);
}
