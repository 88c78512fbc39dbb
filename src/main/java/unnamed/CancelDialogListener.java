package unnamed;

import android.content.DialogInterface;

/**
 * The cancel/no/stop button of a dialog: it only closes the dialog. Stateless, so one instance
 * serves every dialog.
 */
public final class CancelDialogListener implements DialogInterface.OnClickListener {
    public static final CancelDialogListener INSTANCE = new CancelDialogListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
