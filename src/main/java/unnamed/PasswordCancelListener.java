package unnamed;

import android.content.DialogInterface;

import com.melrovik.privatebox.activity.AccessActivity;

/**
 * "暂不使用" (not now) of the privacy dialog: the policy is not accepted, so the app closes.
 */
public final class PasswordCancelListener implements DialogInterface.OnClickListener {
    public final AccessActivity activity;
    public final int kind;

    public PasswordCancelListener(AccessActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
