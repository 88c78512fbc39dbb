package unnamed;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Headless fragment of the lock screen that opens the privacy policy ("privacypolicy_read"): off
 * the UI thread it probes the policy address (SettingsStore.getPolicyUrl()) and opens the page in
 * the browser, or, without a connection, the bundled text (R.raw.policy) in the text reader
 * (TaskRunnable kind 17).
 */
public final class PolicyLinkFragment extends BaseFragment {
    public static final String TAG = "policy_link";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        open();
    }

    /** Probes the address and opens the policy; run again for each tap on the link. */
    public final void open() {
        new Thread(new TaskRunnable(this, 17), "policy-link").start();
    }
}
