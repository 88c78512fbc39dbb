package unnamed;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melrovik.privatebox.activity.AccessActivity;
import com.melrovik.privatebox.tools.CTools;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * State of the lock screen: whether the privacy policy is accepted (policyState, observed by
 * PrivacyObserver) and the password check, which runs off the UI thread and hands its result to
 * DispatchTask kind 25 (open MainActivity, or show the wrong-password error).
 */
public final class LoginViewModel extends ViewModel {
    public final MutableLiveData<Boolean> policyState = new MutableLiveData<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Checks (or, on the first start, stores) the password, then reports to the activity. */
    public final void login(final AccessActivity activity, final String password) {
        final Context context = activity.getApplicationContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = checkOrStore(context, password);
                activity.runOnUiThread(new DispatchTask(activity, success, 25));
            }
        });
    }

    /**
     * As the old LoginActivity.PasswordCheckTask: with no password stored yet the typed one is
     * stored, together with a new random file key, both encrypted with the key derived from the
     * record time (RecordDatabase.loadLoginKey/readLoginPassword read them back); otherwise the typed
     * password must equal the stored one.
     */
    public static boolean checkOrStore(Context context, String password) {
        RecordDatabase db = new RecordDatabase(context);
        try {
            byte[] typed = password.getBytes(StandardCharsets.UTF_8);
            byte[] stored = db.readLoginPassword();
            if (stored.length == 0) {
                long time = System.currentTimeMillis();
                AesCipher cipher = new AesCipher(PermissionUtils.preparePrivateKey(String.valueOf(CTools.leftNumber(time))),
                        PermissionUtils.preparePrivateKey(String.valueOf(CTools.rightNumber(time))));
                byte[] fileKey = new byte[32];
                new SecureRandom().nextBytes(fileKey);
                String code = new String(cipher.encrypt(typed), StandardCharsets.UTF_8);
                String key = new String(cipher.encrypt(fileKey), StandardCharsets.UTF_8);
                db.insertLoginRecord(time, code, key);
                // A failed save still lets the login go on, as before.
                return true;
            }
            return Arrays.equals(stored, typed);
        } finally {
            db.close();
        }
    }

    @Override
    protected void onCleared() {
        executor.shutdown();
    }
}
