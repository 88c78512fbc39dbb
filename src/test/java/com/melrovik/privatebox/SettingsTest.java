package com.melrovik.privatebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;

import com.melrovik.privatebox.activity.MainActivity;
import com.melrovik.privatebox.layout.SettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import unnamed.ChangePwdFragment;
import unnamed.GlobalState;
import unnamed.PopupActionClickListener;
import unnamed.RecordDatabase;
import unnamed.SettingsStore;

/**
 * The settings screen (opened from the menu as PopupMenuListener opens it) and the password change:
 * values set on the screen are read back where the app reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MainActivity activity;

    @Before
    public void signIn() {
        SettingsStore.Preferences.setLastAccessTime(System.currentTimeMillis());
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SettingFragment openSettings() {
        SettingFragment settings = new SettingFragment();
        PopupActionClickListener.showInformation(activity, "file_explorer_fragment", settings);
        idle();
        return settings;
    }

    @Test
    public void thumbnailSwitchIsReadBack() {
        SettingFragment settings = openSettings();
        CheckBoxPreference thumbnails = settings.findPreference(activity.getString(R.string.show_thumbnails));
        assertNotNull(thumbnails);
        thumbnails.performClick();
        assertFalse(SettingsStore.Preferences.isShowThumbnails());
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
        assertEquals(3, SettingsStore.Preferences.getMaxRetries());
        assertEquals(3, GlobalState.maxRetries);
    }

    private ChangePwdFragment openChangePwd() {
        ChangePwdFragment change = new ChangePwdFragment();
        PopupActionClickListener.showInformation(activity, "file_explorer_fragment", change);
        idle();
        return change;
    }

    private static String stored() {
        RecordDatabase db = new RecordDatabase(RuntimeEnvironment.getApplication());
        try {
            return new String(db.readLoginPassword(), StandardCharsets.UTF_8);
        } finally {
            db.close();
        }
    }

    private static void change(ChangePwdFragment fragment, String old, String fresh, String confirm) {
        fragment.binding.pwdOld.setText(old);
        fragment.binding.pwdNew.setText(fresh);
        fragment.binding.pwdConfirm.setText(confirm);
        fragment.binding.btnPwdConfirm.performClick();
        idle();
    }

    @Test
    public void passwordChangesOnlyWithMatchingOldOne() {
        ChangePwdFragment fragment = openChangePwd();
        String before = stored();

        change(fragment, before + "x", "4711", "4711");
        assertNotNull(fragment.binding.pwdOld.getError());
        assertEquals(before, stored());

        change(fragment, before, "4711", "4712");
        assertNotNull(fragment.binding.pwdConfirm.getError());
        assertEquals(before, stored());

        change(fragment, before, "4711", "4711");
        assertEquals("4711", stored());
        assertNull(fragment.binding.pwdNew.getError());
    }
}
