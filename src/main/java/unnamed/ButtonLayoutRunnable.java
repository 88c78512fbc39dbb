/*
 * Wraps one deferred call: run passes the controller's g, the scroll view and the button panel,
 * all captured at construction, to the static AlertController.c.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertController;

public final class ButtonLayoutRunnable implements Runnable {
    public ButtonLayoutRunnable(AlertController controller, View scrollView, View buttonPanel) {
        this.dialog = controller;
        this.scrollView = scrollView;
        this.buttonPanel = buttonPanel;
    }

    @Override
    public final void run() {
        AlertController.c(this.dialog.g, scrollView,
                buttonPanel);
    }

    public final AlertController dialog;
    public final View scrollView;
    public final View buttonPanel;
}
