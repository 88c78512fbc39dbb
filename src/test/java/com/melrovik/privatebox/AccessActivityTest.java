/*
 * Drives the lock screen under Robolectric the way a person would. Each test starts from a fresh
 * simulated process, builds AccessActivity, types on the on-screen pads and clicks the sign-in
 * button. It then checks the screen state, the next started activity and what the record database
 * or SettingsStore now holds. Because the sign-in check runs off the UI thread, the helpers loop
 * between idling the main looper and sleeping real time: nextStarted waits for a result, and
 * settle waits a fixed time to show that nothing was started. A password stored up front with
 * LoginViewModel.checkOrStore turns the screen into sign-in mode instead of first-start setup.
 */
package com.melrovik.privatebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import com.melrovik.privatebox.activity.AccessActivity;
import com.melrovik.privatebox.activity.DataDispatchActivity;
import com.melrovik.privatebox.activity.FileExplorerActivity;
import com.melrovik.privatebox.activity.ImageShowActivity;
import com.melrovik.privatebox.activity.MainActivity;
import com.melrovik.privatebox.activity.YaoKanActivity;
import com.melrovik.privatebox.layout.SettingFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import unnamed.AppContextHolder;
import unnamed.LoginViewModel;
import unnamed.RecordDatabase;
import unnamed.SettingsStore;

/**
 * The lock screen as the launcher starts it: first-start password setup, sign-in, privacy consent,
 * the policy link, the browser disguise and the session timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessActivityTest {

    /**
     * Robolectric gives each test its own application, so this field refers to the current test's
     * app only.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The password the shared sign-in (ReaderTest.signIn) sets at the first start and types later. */
    static final String PASSWORD = "11223344";

    /**
     * The process start: androidx.startup keeps its initializers done in a static singleton that
     * outlives a test's application, so an earlier test's process is forgotten and the app's
     * initializer is run again as the startup provider runs it.
     */
    @Before
    public void startProcess() {
        // Closes and drops the static database so the next access opens one against this test's
        // application instead of reusing the previous test's handle.
        if (RecordDatabase.INSTANCE != null) {
            RecordDatabase.INSTANCE.close();
            RecordDatabase.INSTANCE = null;
        }
        // The holder is a process-wide singleton, so its context and paths are cleared here;
        // otherwise they would still point at an earlier test's application and directories.
        AppContextHolder holder = AppContextHolder.getInstance();
        holder.context = null;
        holder.rootPath = null;
        holder.currentFolderPath = null;
        ReflectionHelpers.setStaticField(androidx.startup.AppInitializer.class, "sInstance", null);
        // The default AndroidViewModelFactory keeps the application it was first created with, so
        // it is cleared to make view models receive the current test's app.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        androidx.startup.AppInitializer.getInstance(app)
                .initializeComponent(com.melrovik.privatebox.initializer.AppInitializer.class);
    }

    private AccessActivity start(Intent intent) {
        // setup() runs create, start and resume, and the idle after it runs work that those
        // callbacks posted to the main looper.
        AccessActivity activity = Robolectric.buildActivity(AccessActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private AccessActivity start() {
        return start(new Intent(app, AccessActivity.class));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity the given one starts (the sign-in check runs off the UI thread). */
    static Intent nextStarted(Activity activity) {
        // At most 1000 rounds of idle plus a 20 ms sleep, so the wait is about 20 s of real time
        // before it gives up and returns null.
        for (int i = 0; i < 1000; i++) {
            idle();
            Intent next = nextScreen(activity);
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    /** Waits until the background work has run, then gives the next started activity if any. */
    private static Intent settle(Activity activity) {
        // There is no early exit: this is a fixed wait of 25 × 20 ms = 500 ms of real time, so
        // that a sign-in that was wrongly accepted would have had time to start its screen before
        // the check.
        for (int i = 0; i < 25; i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
        return nextScreen(activity);
    }

    /** The next started screen, passing over the system's permission prompt (USE_FINGERPRINT). */
    static Intent nextScreen(Activity activity) {
        // getNextStartedActivity removes each intent from the shadow's queue, so skipped
        // permission requests are used up, and a later call sees only what comes after the
        // returned intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Types text on the on-screen pads into the focused field, switching pads as a person would. */
    static void type(AccessActivity activity, String text) {
        for (char c : text.toCharArray()) {
            boolean digit = Character.isDigit(c);
            // When a digit is needed but the number pad is hidden, clicking the letter pad's key
            // with this label switches pads. A letter while the letter pad is hidden is handled by
            // input_key_letter instead, so a mixed string such as "12ab34CD" switches pads at '1',
            // at 'a' and back again at '3'.
            if (digit && activity.numberKEY.getVisibility() != View.VISIBLE) {
                find(activity.keyBoardBig, "数字").performClick();
            } else if (!digit && activity.keyBoardBig.getVisibility() != View.VISIBLE) {
                activity.findViewById(R.id.input_key_letter).performClick();
            }
            ViewGroup pad = digit ? activity.numberKEY : activity.keyBoardBig;
            Button key = find(pad, String.valueOf(c));
            // When the pad has no key with this label, input_key_bigger is clicked once and the
            // search is repeated; a second miss fails the assertion below with the character in
            // its message.
            if (key == null) {
                activity.findViewById(R.id.input_key_bigger).performClick();
                key = find(pad, String.valueOf(c));
            }
            assertNotNull("key " + c, key);
            key.performClick();
        }
    }

    private static Button find(ViewGroup pad, String label) {
        for (int i = 0; i < pad.getChildCount(); i++) {
            View child = pad.getChildAt(i);
            // Only direct children of the pad are searched, and the first Button whose text
            // matches the label exactly is returned; nested layouts are not looked into.
            if (child instanceof Button && label.contentEquals(((Button) child).getText())) {
                return (Button) child;
            }
        }
        return null;
    }

    private AccessActivity setUp(String password, String confirm) {
        AccessActivity activity = start();
        // Focus is moved before each call to type because typed keys go into the focused field, so
        // the password and its confirmation land in separate fields.
        activity.password.requestFocus();
        type(activity, password);
        activity.confirm.requestFocus();
        type(activity, confirm);
        activity.findViewById(R.id.sign_in_button).performClick();
        return activity;
    }

    private byte[] storedPassword() {
        // A separate database is opened for each read and closed in finally, so the handle is
        // released even when the read throws.
        RecordDatabase db = new RecordDatabase(app);
        try {
            return db.readLoginPassword();
        } finally {
            db.close();
        }
    }

    @Test
    public void firstStartSetsPasswordAndOpensMainScreen() {
        AccessActivity activity = start();
        // With no stored password the screen is in setup mode: the confirmation field is shown,
        // the tool bar is hidden and the button reads signin.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.password_login).getVisibility());
        assertEquals(View.VISIBLE, activity.confirm.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.login_tool_bar).getVisibility());
        assertEquals(app.getString(R.string.signin), ((Button) activity.findViewById(R.id.sign_in_button)).getText().toString());

        // The system keyboard must not appear on focus, because the on-screen pads are the only
        // input.
        assertFalse(activity.password.getShowSoftInputOnFocus());
        activity.password.requestFocus();
        type(activity, "12ab34CD");
        assertEquals("12ab34CD", activity.password.getText().toString());
        ((CheckBox) activity.findViewById(R.id.displayPassword)).setChecked(true);
        // Checking displayPassword switches the field to HideReturnsTransformationMethod, which
        // shows the typed characters instead of masking them.
        assertTrue(activity.password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        activity.confirm.requestFocus();
        type(activity, "12ab34CD");
        activity.findViewById(R.id.sign_in_button).performClick();

        Intent next = nextStarted(activity);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The stored password is compared as the UTF-8 bytes of the typed text, and the login key
        // saved alongside it must be 32 bytes long.
        assertArrayEquals("12ab34CD".getBytes(StandardCharsets.UTF_8), storedPassword());
        RecordDatabase db = new RecordDatabase(app);
        assertEquals(32, db.loadLoginKey().length);
        db.close();
    }

    @Test
    public void tooShortPasswordIsRefusedAndNothingStored() {
        // "1234" has only four characters, so it is refused with error_invalid_password even
        // though both fields match.
        AccessActivity activity = setUp("1234", "1234");
        assertEquals(app.getString(R.string.error_invalid_password), activity.password.getError().toString());
        // settle returns null here because no screen was started, and the empty array shows the
        // database still holds no password.
        assertNull(settle(activity));
        assertEquals(0, storedPassword().length);
    }

    @Test
    public void differentConfirmationIsRefusedAndNothingStored() {
        // The two entries differ only in their last digit, which is enough to raise
        // password_confirm_error on the confirmation field.
        AccessActivity activity = setUp("12345678", "12345679");
        assertEquals(app.getString(R.string.password_confirm_error), activity.confirm.getError().toString());
        assertNull(settle(activity));
        assertEquals(0, storedPassword().length);
    }

    @Test
    public void laterStartSignsInWithRightPasswordOnly() {
        // Storing a password before the start puts the screen into sign-in mode, with the
        // confirmation field hidden and the tool bar shown.
        LoginViewModel.checkOrStore(app, "secret12");
        AccessActivity activity = start();
        assertEquals(View.GONE, activity.confirm.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_tool_bar).getVisibility());

        // "secret13" differs from the stored "secret12" in its last character, so the sign-in is
        // refused, no screen is started and the field shows error_incorrect_password.
        type(activity, "secret13");
        activity.findViewById(R.id.sign_in_button).performClick();
        assertNull(settle(activity));
        assertEquals(app.getString(R.string.error_incorrect_password), activity.password.getError().toString());

        // backspace removes one character; a long press on it clears the field
        View backspace = find(activity.numberKEY, "退格");
        // The long click must empty the field completely, otherwise the next type would append to
        // the wrong password.
        backspace.performLongClick();
        assertEquals("", activity.password.getText().toString());
        type(activity, "secret12");
        activity.findViewById(R.id.sign_in_button).performClick();
        Intent next = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A successful sign-in records a last-active time, which the session timeout below depends
        // on.
        assertTrue(SettingsStore.INSTANCE.getLastActiveTime() > 0);
    }

    @Test
    public void toolBarOpensDeviceToolsWithoutSignIn() {
        LoginViewModel.checkOrStore(app, "secret12");
        AccessActivity activity = start();
        // nextScreen is used without waiting because these tool-bar buttons start their screens at
        // once, without a password check. The lock screen keeps running afterwards.
        activity.findViewById(R.id.to_file_explorer).performClick();
        assertEquals(FileExplorerActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        activity.findViewById(R.id.to_image_nav).performClick();
        assertEquals(ImageShowActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void privacyConsentIsStoredAndNotAskedAgain() {
        AccessActivity activity = start();
        // A fresh process has no consent stored, so the first click on load_image shows the
        // consent dialog.
        assertFalse(SettingsStore.INSTANCE.isPrivacyAccepted());
        activity.findViewById(R.id.load_image).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(SettingsStore.INSTANCE.isPrivacyAccepted());
        // After consent the policy checkbox is checked and disabled, so it cannot be unticked
        // again.
        CheckBox policy = activity.findViewById(R.id.privacypolicy_check);
        assertTrue(policy.isChecked());
        assertFalse(policy.isEnabled());

        // Clearing the shadow's latest dialog means any dialog found after the second start must
        // have been shown by that start.
        ShadowAlertDialog.reset();
        AccessActivity again = start();
        again.findViewById(R.id.load_image).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void decliningPrivacyClosesTheApp() {
        AccessActivity activity = start();
        activity.findViewById(R.id.load_image).performClick();
        // The negative button finishes the activity and leaves the consent flag false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertFalse(SettingsStore.INSTANCE.isPrivacyAccepted());
    }

    @Test
    public void policyLinkOpensOnlinePageOrBundledText() throws Exception {
        // Port 0 lets the system choose a free local port; the handler answers the policy path
        // with 200 and a small HTML body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/policy.html", exchange -> {
            byte[] body = "<html>policy</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/policy.html";
        try {
            // commit() writes the preference synchronously, so the activity started next already
            // reads the local URL.
            SettingsStore.INSTANCE.prefs.edit().putString(SettingsStore.KEY_POLICY_URL, url).commit();
            AccessActivity activity = start();
            activity.findViewById(R.id.privacypolicy_read).performClick();
            // While the page is reachable, the link opens YaoKanActivity with the policy URL as
            // its data.
            Intent online = nextStarted(activity);
            assertEquals(YaoKanActivity.class.getName(), online.getComponent().getClassName());
            assertEquals(url, online.getDataString());
        } finally {
            // The server is stopped in finally, so the same stored URL now refuses connections for
            // the second start below.
            server.stop(0);
        }

        AccessActivity activity = start();
        activity.findViewById(R.id.privacypolicy_read).performClick();
        // With the page unreachable, the link falls back to DataDispatchActivity showing a bundled
        // policy.txt as text/plain.
        Intent offline = nextStarted(activity);
        assertEquals(DataDispatchActivity.class.getName(), offline.getComponent().getClassName());
        assertEquals("text/plain", offline.getType());
        assertTrue(offline.getDataString().endsWith("policy.txt"));
    }

    @Test
    public void browserSettingSkipsLockScreenUnlessSwitchedBack() {
        // The browser setting is switched through the real settings screen of a signed-in main
        // screen instead of being written to the preferences directly.
        MainActivity main = ReaderTest.signIn();
        main.findViewById(R.id.more_btn).performClick();
        main.menuPopup.getContentView().findViewById(R.id.action_setting).performClick();
        idle();
        SettingFragment settings = (SettingFragment) main.getSupportFragmentManager().findFragmentByTag("information_list");
        settings.findPreference(app.getString(R.string.explorer_longin_key)).performClick();
        AccessActivity activity = start();
        // With the setting on, a plain start goes straight to YaoKanActivity and finishes the lock
        // screen.
        Intent next = nextScreen(activity);
        assertEquals(YaoKanActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The ACCESS_SWITCH extra set to "browser" overrides the setting, so this start stays on
        // the password screen.
        AccessActivity back = start(new Intent(app, AccessActivity.class).putExtra("ACCESS_SWITCH", "browser"));
        assertFalse(back.isFinishing());
        assertEquals(View.VISIBLE, back.findViewById(R.id.password_login).getVisibility());
    }

    @Test
    public void expiredSessionSendsMainScreenBackToLockScreen() {
        LoginViewModel.checkOrStore(app, "secret12");
        // The last activity is set one hour back (60 × 60 × 1000 = 3,600,000 ms) so that the main
        // screen finds the session expired when it starts.
        SettingsStore.INSTANCE.setLastActiveTime(System.currentTimeMillis() - 60L * 60L * 1000L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        idle();
        Intent next = nextScreen(main);
        assertNotNull(next);
        assertEquals(AccessActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
