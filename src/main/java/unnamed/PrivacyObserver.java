package unnamed;

import android.widget.CheckBox;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.melrovik.privatebox.activity.AccessActivity;

/**
 * Keeps the lock screen's privacy box in line with LoginViewModel.policyState: once the policy is
 * accepted the box is checked and can no longer be changed; before that it is unchecked and open.
 */
public final class PrivacyObserver implements Observer<Boolean> {
    public final AccessActivity activity;
    public final TextView read;
    public final CheckBox policy;
    public final int kind;

    public PrivacyObserver(AccessActivity activity, TextView read, CheckBox policy, int kind) {
        this.activity = activity;
        this.read = read;
        this.policy = policy;
        this.kind = kind;
    }

    @Override
    public final void onChanged(Boolean accepted) {
        boolean yes = accepted != null && accepted;
        policy.setChecked(yes);
        policy.setEnabled(!yes);
    }
}
