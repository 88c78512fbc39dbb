package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.melrovik.privatebox.activity.AccessActivity;
import com.melrovik.privatebox.view.LoadDrawable2;

/**
 * "同意" (agree) of the privacy dialog: the acceptance is stored, the lock screen's policy box
 * follows it (LoginViewModel.policyState) and the splash goes away, sliding out with the given
 * animation when there is one.
 */
public final class PasswordConfirmListener implements DialogInterface.OnClickListener {
    public final AccessActivity activity;
    public final TranslateAnimation animation;
    public final LoadDrawable2 drawable;
    public final int kind;

    public PasswordConfirmListener(AccessActivity activity, TranslateAnimation animation, LoadDrawable2 drawable, int kind) {
        this.activity = activity;
        this.animation = animation;
        this.drawable = drawable;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SettingsStore.INSTANCE.setPrivacyAccepted(true);
        activity.viewModel.policyState.setValue(true);
        dialog.dismiss();
        if (drawable != null) {
            drawable.stop();
            if (animation != null) {
                drawable.startAnimation(animation);
            }
            drawable.setVisibility(View.GONE);
        }
    }
}
