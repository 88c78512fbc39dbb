package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.AccessActivity;
import com.melrovik.privatebox.activity.AudioPlayActivity;
import com.melrovik.privatebox.activity.CameraActivity;
import com.melrovik.privatebox.activity.FileExplorerActivity;

import java.util.Locale;

/**
 * Clicks on the lock screen (twin of AccessActivityClickListener); action picks the branch:
 * 0 camera, 1 device file explorer, 2 audio player (the tools usable without signing in),
 * 3 and 7 a digit or letter key, 4 backspace, 5 read the privacy policy, 6 the sign-in button,
 * 8 the caps key of the letter pad.
 */
public final class ActivityClickHandler implements View.OnClickListener {
    public final AccessActivity activity;
    public final int action;

    public ActivityClickHandler(AccessActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        AccessActivity a = activity;
        switch (action) {
            case 0:
                ActivityLauncher.start(a, new Intent(a, CameraActivity.class));
                return;
            case 1:
                ActivityLauncher.start(a, new Intent(a, FileExplorerActivity.class));
                return;
            case 2:
                ActivityLauncher.start(a, new Intent(a, AudioPlayActivity.class));
                return;
            case 3:
            case 7:
                AccessActivity.insertKey(a, view);
                return;
            case 4:
                AccessActivity.deleteChar(a);
                return;
            case 5: {
                FragmentManager fm = a.getSupportFragmentManager();
                Fragment existing = fm.findFragmentByTag(PolicyLinkFragment.TAG);
                if (existing instanceof PolicyLinkFragment) {
                    ((PolicyLinkFragment) existing).open();
                } else {
                    fm.beginTransaction().add(new PolicyLinkFragment(), PolicyLinkFragment.TAG).commit();
                }
                return;
            }
            case 6:
                attemptLogin(a);
                return;
            case 8:
                toggleCase(a.keyBoardBig, (Button) view);
                return;
            default:
                return;
        }
    }

    /**
     * As the old LoginActivity.attemptLogin: a password shorter than 8 characters, or (first
     * start, confirm field shown) a confirmation that differs, shows its error and nothing is
     * checked or stored; otherwise LoginViewModel checks (or stores) the password.
     */
    public static void attemptLogin(AccessActivity a) {
        EditText passwordField = a.password;
        EditText confirmField = a.confirm;
        passwordField.setError(null);
        confirmField.setError(null);
        String password = passwordField.getText().toString();

        boolean cancel = false;
        View focusView = null;
        // The old check let an empty password through; an empty one is as short as any.
        if (TextUtils.isEmpty(password) || password.length() < 8) {
            passwordField.setError(a.getString(R.string.error_invalid_password));
            focusView = passwordField;
            cancel = true;
        }
        if (!cancel && confirmField.getVisibility() == View.VISIBLE) {
            String confirmStr = confirmField.getText().toString();
            if (!password.equals(confirmStr)) {
                confirmField.setError(a.getString(R.string.password_confirm_error));
                focusView = confirmField;
                cancel = true;
            }
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            a.viewModel.login(a, password);
        }
    }

    /** Switches the letter keys between lower and upper case; the caps key shows the other case. */
    public static void toggleCase(GridLayout pad, Button capsKey) {
        boolean toUpper = "大写".contentEquals(capsKey.getText());
        for (int i = 0; i < pad.getChildCount(); i++) {
            View child = pad.getChildAt(i);
            if (child instanceof Button && child != capsKey) {
                CharSequence text = ((Button) child).getText();
                if (text.length() == 1 && Character.isLetter(text.charAt(0))) {
                    String s = text.toString();
                    ((Button) child).setText(toUpper ? s.toUpperCase(Locale.ROOT) : s.toLowerCase(Locale.ROOT));
                }
            }
        }
        capsKey.setText(toUpper ? "小写" : "大写");
    }
}
