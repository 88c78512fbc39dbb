/*
 * Robolectric tests that sign in before each test, open the settings screen or the password change
 * screen, change values by clicking preferences or typing on the app's on-screen number pad, and
 * then check each value where the app reads it: SettingsStore, GlobalState, the audio manager,
 * shared preferences, the lock screen and the decryption of a file stored before the change. The
 * helpers share one pattern: act on a view, then idle the main looper, polling with short sleeps
 * where work runs in the background.
 */
package com.melrovik.privatebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovik.privatebox.activity.AccessActivity;
import com.melrovik.privatebox.activity.MainActivity;
import com.melrovik.privatebox.layout.SettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import java.nio.charset.StandardCharsets;

import unnamed.BackgroundImagesFragment;
import unnamed.ChangePwdBinding;
import unnamed.ChangePwdFragment;
import unnamed.FileUtils;
import unnamed.LoginViewModel;
import unnamed.MiscUtils;
import unnamed.GlobalState;
import unnamed.PopupActionClickListener;
import unnamed.SettingsStore;

/**
 * The settings screen (opened from the menu as PopupMenuListener opens it) and the password change:
 * values set on the screen are read back where the app reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The main screen the lock screen started; replaced before each test and again inside
     * columnCountIsReadBack.
     */
    private MainActivity activity;

    @Before
    public void signIn() {
        activity = ReaderTest.signIn();
    }

    private static void idle() {
        // Runs the tasks already due on the paused main looper, so clicks and fragment
        // transactions take effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SettingFragment openSettings() {
        SettingFragment settings = new SettingFragment();
        PopupActionClickListener.showInformation(activity, "file_explorer_fragment", settings);
        // Lets the fragment transaction run so that findPreference sees the inflated preferences.
        idle();
        return settings;
    }

    @Test
    public void thumbnailSwitchIsReadBack() {
        SettingFragment settings = openSettings();
        CheckBoxPreference thumbnails = settings.findPreference(activity.getString(R.string.show_thumbnails));
        assertNotNull(thumbnails);
        // One click turns the switch off, so both the store and the switch's title must follow it.
        thumbnails.performClick();
        assertFalse(SettingsStore.INSTANCE.isShowThumbnails());
        assertEquals("不显示缩略图", thumbnails.getTitle().toString());
    }

    @Test
    public void columnCountIsReadBack() {
        SettingFragment settings = openSettings();
        ListPreference columns = settings.findPreference(activity.getString(R.string.main_items_count));
        assertNotNull(columns);
        // What the list dialog does with a chosen entry.
        if (columns.callChangeListener("3")) {
            columns.setValue("3");
        }
        assertEquals(3, SettingsStore.INSTANCE.getColumnCount());
        // GlobalState.columnCount is checked as well as the store because the test treats it as
        // the copy the grids read.
        assertEquals(3, GlobalState.columnCount);

        // a stored value the grids can't use is refused: the next main screen takes one column
        SettingsStore.INSTANCE.prefs.edit().putString(activity.getString(R.string.main_items_count), "0").commit();
        // Signing in again builds a new main screen, which must read the stored "0" and fall back
        // to one column.
        signIn();
        assertEquals(1, GlobalState.columnCount);
    }

    private static Button key(ViewGroup pad, String label) {
        // Looks only at the pad's direct children and matches keys by their label text.
        for (int i = 0; i < pad.getChildCount(); i++) {
            View child = pad.getChildAt(i);
            if (child instanceof Button && label.contentEquals(((Button) child).getText())) {
                return (Button) child;
            }
        }
        // Fails the test at once, rather than returning null and failing later on a click.
        throw new AssertionError("no key " + label);
    }

    /** Types digits on an on-screen number pad into the focused field. */
    private static void press(ViewGroup pad, EditText field, String digits) {
        field.requestFocus();
        // The assertion after typing holds only if this long press on the "退格" key has emptied any
        // earlier text in the field.
        key(pad, "退格").performLongClick();
        for (char c : digits.toCharArray()) {
            key(pad, String.valueOf(c)).performClick();
        }
        assertEquals(digits, field.getText().toString());
    }

    /** Waits for the lock screen's background check and gives the next screen it starts, if any. */
    private static Intent signInAt(AccessActivity lock, String password) {
        press(lock.numberKEY, lock.password, password);
        lock.findViewById(R.id.sign_in_button).performClick();
        // Polls up to 100 times with 20 ms sleeps and stops as soon as the password field shows an
        // error, which is how a rejected password is recognised.
        for (int i = 0; i < 100 && lock.password.getError() == null; i++) {
            idle();
            Intent next = shadowOf(lock).getNextStartedActivity();
            // Started intents without a component are skipped, so that only an explicit next
            // screen counts as a successful sign-in.
            while (next != null && next.getComponent() == null) {
                next = shadowOf(lock).getNextStartedActivity();
            }
            if (next != null) {
                return next;
            }
            SystemClock.sleep(20);
        }
        // A null result means no screen was started, either because the password was refused or
        // because the wait ran out.
        return null;
    }

    @Test
    public void passwordChangeFromMenuThenSignInAndBoxFilesStillOpen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // "11223344": the password the sign-in set (AccessActivityTest.PASSWORD)
        byte[] plain = "kept secret 42".getBytes(StandardCharsets.UTF_8);
        File source = new File(app.getFilesDir(), "k.bin");
        Files.write(source.toPath(), plain);
        File stored = ReaderTest.storeInBox(source);

        activity.findViewById(R.id.more_btn).performClick();
        activity.menuPopup.getContentView().findViewById(R.id.action_password).performClick();
        idle();
        ChangePwdFragment change = (ChangePwdFragment) activity.getSupportFragmentManager().findFragmentByTag("information_list");
        ChangePwdBinding ui = change.binding;
        // First attempt: the new and confirm values match but the old password is wrong by its
        // last digit, so the error must appear on pwdOld.
        press(change.numberKeyboard, ui.pwdNew, "55667788");
        press(change.numberKeyboard, ui.pwdConfirm, "55667788");
        press(change.numberKeyboard, ui.pwdOld, "11223345");
        ui.btnPwdConfirm.performClick();
        assertEquals(activity.getString(R.string.error_incorrect_password), ui.pwdOld.getError().toString());
        // Second attempt: a four-digit new password with the correct old one; the error must now
        // appear on pwdNew.
        press(change.numberKeyboard, ui.pwdNew, "5566");
        press(change.numberKeyboard, ui.pwdOld, "11223344");
        ui.btnPwdConfirm.performClick();
        assertNotNull(ui.pwdNew.getError());
        press(change.numberKeyboard, ui.pwdNew, "55667788");
        // Third attempt: the new password is valid but the confirmation differs by one digit.
        press(change.numberKeyboard, ui.pwdConfirm, "55667789");
        ui.btnPwdConfirm.performClick();
        assertNotNull(ui.pwdConfirm.getError());
        // nothing refused was stored: the old password still signs in
        assertTrue(LoginViewModel.checkOrStore(app, "11223344"));
        press(change.numberKeyboard, ui.pwdConfirm, "55667788");
        // All three fields are valid now, and the success toast confirms the change.
        ui.btnPwdConfirm.performClick();
        assertEquals(activity.getString(R.string.oper_success), ShadowToast.getTextOfLatestToast());

        AccessActivity lock = Robolectric.buildActivity(AccessActivity.class, new Intent(app, AccessActivity.class)).setup().get();
        idle();
        // The old password must now be refused. signInAt returns null because the field shows an
        // error and no screen is started.
        assertNull(signInAt(lock, "11223344"));
        assertEquals(app.getString(R.string.error_incorrect_password), lock.password.getError().toString());
        Intent next = signInAt(lock, "55667788");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        File back = new File(app.getCacheDir(), "back.bin");
        // Decryption must still give back the exact bytes that were imported before the password
        // changed.
        FileUtils.decryptFile(stored, back, null);
        assertArrayEquals(plain, Files.readAllBytes(back.toPath()));
    }

    @Test
    public void backgroundPictureVolumeAndCameraTargetActWhereRead() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs returns false when the folder already exists, so isDirectory covers that case.
        assertTrue(pictures.mkdirs() || pictures.isDirectory());
        File picture = new File(pictures, "sea.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A blank 8x8 PNG is enough for the picture list to show a row for the file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.more_btn).performClick();
        activity.menuPopup.getContentView().findViewById(R.id.action_setting).performClick();
        idle();
        SettingFragment settings = (SettingFragment) activity.getSupportFragmentManager().findFragmentByTag("information_list");

        // background: the picture list opens over the settings, a tap stores the picture and the main screen shows it
        Drawable before = activity.findViewById(R.id.root_main).getBackground();
        settings.findPreference(activity.getString(R.string.background_picture_files)).performClick();
        idle();
        BackgroundImagesFragment page = (BackgroundImagesFragment) activity.getSupportFragmentManager().findFragmentByTag("file_list_fragment");
        RecyclerView images = page.requireView().findViewById(R.id.list_background_image);
        // The picture list fills in the background, so this waits up to about 2 s for its first
        // row.
        for (int i = 0; i < 100 && images.findViewHolderForAdapterPosition(0) == null; i++) {
            SystemClock.sleep(20);
            idle();
        }
        images.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals(picture.getAbsolutePath(), SettingsStore.INSTANCE.getBackgroundPicturePath());
        Drawable after = activity.findViewById(R.id.root_main).getBackground();
        assertTrue(after != before && after instanceof BitmapDrawable);
        // The chosen picture is drawn with alpha 0x42, which is 66 of 255.
        assertEquals(0x42, after.getAlpha());
        page.requireView().findViewById(R.id.list_background_default).performClick();
        idle();
        // The default button clears the stored path, and the background loses that alpha.
        assertEquals("", SettingsStore.INSTANCE.getBackgroundPicturePath());
        assertTrue(activity.findViewById(R.id.root_main).getBackground().getAlpha() != 0x42);

        // volume steps: the music volume follows at once, and the players read the same level
        ListPreference volume = settings.findPreference(activity.getString(R.string.volume_items));
        if (volume.callChangeListener("3")) {
            volume.setValue("3");
        }
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The expected volume multiplies before it divides: with a maximum of 14 it is 3 * 14 / 5
        // = 8, whereas 14 / 5 * 3 would give 6.
        assertEquals(3 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(3, MiscUtils.getVolumeLevel(app));

        // camera target: off sends photos to the gallery, under the key the camera screen reads
        CheckBoxPreference camera = settings.findPreference(activity.getString(R.string.camera_save_to_path));
        // One click turns the option off, and its summary switches to the default-target text.
        camera.performClick();
        assertEquals(activity.getString(R.string.camera_save_default), camera.getSummary().toString());
        // A default of true is passed so that a missing key would fail this check instead of
        // passing it.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(activity.getString(R.string.camera_save_to_path), true));
    }
}
