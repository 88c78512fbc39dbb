/*
 * Login and first-time password setup screen that takes input only from on-screen key grids.
 * onCreate reads any stored password to choose between setup mode (password plus confirm field)
 * and sign-in mode, wires the privacy-policy state through the LoginViewModel, and then either
 * shows the login panel or forwards straight to YaoKanActivity. Digit and letter grids are built
 * in freshly shuffled order. insertKey and deleteChar edit whichever field getActiveEditText
 * picks, at its selection end. onDestroy releases the grids and logo drawable.
 */
package com.melrovik.privatebox.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.view.LoadDrawable2;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.BaseActivity;
import unnamed.ActivityLauncher;
import unnamed.AccessActivityClickListener;
import unnamed.AppConfig;
import unnamed.ClickDispatcher;
import unnamed.FolderCheckListener;
import unnamed.GradientLogoDrawable;
import unnamed.KeyLabels;
import unnamed.LoadDrawableClickListener;
import unnamed.LoadingListener;
import unnamed.LoginViewModel;
import unnamed.LongClickHandler2;
import unnamed.ModeCheckedListener;
import unnamed.PasswordCancelListener;
import unnamed.PasswordConfirmListener;
import unnamed.PermissionRequester;
import unnamed.PrivacyObserver;
import unnamed.PrivacyToggleListener;
import unnamed.RecordDatabase;
import unnamed.SelectionActionCallback;
import unnamed.SettingsStore;
import unnamed.ActivityClickHandler;
import unnamed.UiHelper;

public class AccessActivity extends BaseActivity {

    /**
     * confirm is the second entry field; onCreate shows it only when no password is stored yet.
     */
    public EditText confirm, password;
    public ImageView titleView;
    /**
     * numberKEY is filled by addNumberKeyboard and keyBoardBig by addLetterKeyboard; keyboard is
     * only looked up here and emptied in onDestroy.
     */
    public GridLayout numberKEY, keyboard, keyBoardBig;
    public LoginViewModel viewModel;

    public static final int INITIAL_STATE = 0;
    /**
     * Password panel that stays hidden unless onCreate decides a login is required.
     */
    public View login;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        // FLAG_SECURE is set before super.onCreate and setContentView, so the window is never
        // composed without it; it blocks screenshots and showing the content on non-secure
        // displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        UiHelper.setStatusBarColor(this, 0x4007bbdf);
        login = findViewById(R.id.password_login);
        UiHelper.setBackgroundImage(login);
        titleView = findViewById(R.id.login_title);
        titleView.setImageDrawable(new GradientLogoDrawable(this));
        keyboard = findViewById(R.id.character_keyboard);
        keyBoardBig = findViewById(R.id.small_character_keyboard);
        numberKEY = findViewById(R.id.number_keyboard);
        password = findViewById(R.id.password);
        confirm = findViewById(R.id.password_confirm);
        // The AndroidViewModelFactory lets LoginViewModel receive the Application.
        viewModel = new ViewModelProvider(getViewModelStore(),
                ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(LoginViewModel.class);

        findViewById(R.id.to_camera).setOnClickListener(new ActivityClickHandler(this, 0));
        findViewById(R.id.to_yaokan).setOnClickListener(new AccessActivityClickListener(this, 0));
        findViewById(R.id.to_file_explorer).setOnClickListener(new ActivityClickHandler(this, 1));
        findViewById(R.id.to_vidieo_player).setOnClickListener(new AccessActivityClickListener(this, 1));
        findViewById(R.id.to_audio_player).setOnClickListener(new ActivityClickHandler(this, 2));
        findViewById(R.id.to_image_nav).setOnClickListener(new AccessActivityClickListener(this, 2));
        CheckBox boxView = findViewById(R.id.displayPassword);
        boxView.setButtonDrawable(R.drawable.password_selector);
        boxView.setOnCheckedChangeListener(new ModeCheckedListener(this, 0));

        // Hiding the system soft keyboard and turning off show-on-focus leaves the shuffled
        // on-screen grids as the only way to type into both fields.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        confirm.setShowSoftInputOnFocus(false);
        password.setShowSoftInputOnFocus(false);
        // Long-click is off and the selection action mode gets a custom callback, which limits the
        // copy and paste menu on the password text.
        password.setLongClickable(false);
        confirm.setLongClickable(false);

        password.setCustomSelectionActionModeCallback(new SelectionActionCallback());

        password.requestFocus();
        Button signButton = findViewById(R.id.sign_in_button);

        SettingsStore settings = SettingsStore.INSTANCE;
        boolean checked = settings.isPrivacyAccepted();
        TextView read = findViewById(R.id.privacypolicy_read);
        CheckBox policy = findViewById(R.id.privacypolicy_check);
        // The observer is registered before the stored flag is pushed, so it receives that first
        // value and sets up the link and checkbox from it.
        viewModel.policyState.observe(this, new PrivacyObserver(this, read, policy, 0));
        viewModel.policyState.setValue(checked);
        // The read link and the checkbox toggle are wired only while the policy is still
        // unaccepted.
        if (!checked) {
            read.setOnClickListener(new ActivityClickHandler(this, 5));
            policy.setButtonDrawable(R.drawable.checkbox_select);
            policy.setOnCheckedChangeListener(PrivacyToggleListener.INSTANCE);
        }
        CheckBox confirmPwd = findViewById(R.id.displayConfirmPassword);
        confirmPwd.setButtonDrawable(R.drawable.password_selector);

        RecordDatabase db = new RecordDatabase(this);
        // An empty array means no password is stored. The database is closed at once because only
        // this one read is needed.
        byte[] result = db.readPassword();
        db.close();
        // No stored password yet: show the confirm field for first-time setup
        if (result.length == 0) {
            signButton.setText(R.string.signin);
            confirm.setVisibility(View.VISIBLE);
            confirmPwd.setVisibility(View.VISIBLE);
            findViewById(R.id.pwd_confirm_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.login_tool_bar).setVisibility(View.GONE);

        } else {
            signButton.setText(R.string.action_sign_in_short);
            findViewById(R.id.pwd_confirm_layout).setVisibility(View.GONE);
            confirm.setVisibility(View.GONE);
            confirmPwd.setVisibility(View.GONE);
            findViewById(R.id.login_tool_bar).setVisibility(View.VISIBLE);
        }
        signButton.setOnClickListener(new ActivityClickHandler(this, 6));

        confirmPwd.setOnCheckedChangeListener(new FolderCheckListener(this, 0));
        Intent pin = ActivityLauncher.intentOf(this);
        // When there is no IMPORT_THIS list, the loading view is shown on top. Its two listeners
        // share the AtomicInteger countdown and the AtomicBoolean accepted flag, so a change made
        // by one is seen by the other.
        if (pin.getStringArrayListExtra("IMPORT_THIS") == null) {
            boolean privacy = settings.isPrivacyAccepted();
            AtomicBoolean accepted = new AtomicBoolean(privacy);
            AtomicInteger countdown = new AtomicInteger(1200);
            LoadDrawable2 load = findViewById(R.id.load_image);
            load.setVisibility(View.VISIBLE);
            load.setZOrderOnTop(true);
            load.setListener(new LoadingListener(this, load, countdown, privacy, accepted));
            load.setOnClickListener(new LoadDrawableClickListener(this, countdown, accepted, load));
        }
        addNumberKeyboard();

        // USE_FINGERPRINT is checked at runtime only from API 23 on, and only when it is denied is
        // it requested with request code 666.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> deny = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                deny.add(Manifest.permission.USE_FINGERPRINT);
            }
            if (!deny.isEmpty()) {
                String[] ps = new String[deny.size()];
                deny.toArray(ps);
                PermissionRequester.requestPermissions(this, ps, 666);
            }
        }
        Intent intent = ActivityLauncher.intentOf(this);
        ArrayList<String> others = intent.getStringArrayListExtra("IMPORT_THIS");
        String from = intent.getStringExtra("ACCESS_SWITCH");
        // The login panel is shown when a non-empty import list or a non-empty ACCESS_SWITCH value
        // arrives, or when the preference named by explorer_longin_key is false or absent. In any
        // other case the activity starts YaoKanActivity and finishes without asking for a
        // password.
        if ((others != null && !others.isEmpty()) || !TextUtils.isEmpty(from)
                || !settings.prefs.getBoolean(AppConfig.getInstance().context.getString(R.string.explorer_longin_key), false)) {
            login.setVisibility(View.VISIBLE);
            login.findViewById(R.id.password).requestFocus();
        } else {

            ActivityLauncher.start(this, new Intent(this, YaoKanActivity.class));
            finish();
        }
        ActivityLauncher.clear();
    }

    /**
     * Inserts the pressed button's label at the selection end of the focused field, then places
     * the cursor one past the old position. Example: text "1234" with the cursor at 4 becomes
     * "12345" and the cursor moves to 5. If the text did not grow past the cursor, cursor+1
     * exceeds the length, so the field shows an error and the cursor stays put.
     */
    public static void insertKey(AccessActivity activity, View v) {
        EditText editText = activity.getActiveEditText();

        int cursor = editText.getSelectionEnd();
        Editable inPassword = editText.getText();
        Button button = (Button) v;
        CharSequence str = button.getText();
        inPassword.insert(cursor, str);
        editText.setText(inPassword);
        int currCursor = cursor + 1;
        if (currCursor > inPassword.length()) {
            editText.setError("超过字数限制");
            editText.setSelection(cursor);
        } else {
            editText.setError(null);
            editText.setSelection(currCursor);
        }
    }

    /**
     * The child-count check makes repeated calls a no-op, so the grid is built once, with 10
     * digits plus a switch key and a backspace key, 12 buttons in all.
     */
    public final void addNumberKeyboard() {
        if (numberKEY.getChildCount() > 0) {
            return;
        }
        int[] numbers = new int[10];
        for (int i = 0; i < 10; i++)
            numbers[i] = i;
        // Shuffle the digit positions
        Random random = new SecureRandom();
        // Fisher–Yates shuffle: position i swaps with a uniform index in [0, i], drawn from
        // SecureRandom. For example, when i=9 and the draw is 3, numbers[9] and numbers[3] trade
        // places. The digit positions therefore differ each time the grid is built.
        for (int i = 9; i > 0; i--) {
            int index = random.nextInt(i + 1);
            if (index != i) {
                int temp = numbers[i];
                numbers[i] = numbers[index];
                numbers[index] = temp;
            }

        }
        Point size = UiHelper.getScreenSize(this);
        Context c = numberKEY.getContext();
        for (int i = 0; i < 10; i++) {
            // Each key is a quarter of the screen width wide, and all digit keys share handler
            // code 3.
            Button button = UiHelper.createButton(c, KeyLabels.join("", numbers[i]), size.x / 4, new ActivityClickHandler(this, 3));
            numberKEY.addView(button);
        }

        Button letter = UiHelper.createButton(c, "字符", size.x / 4,
                new AccessActivityClickListener(this, 3));
        letter.setId(R.id.input_key_letter);
        numberKEY.addView(letter);

        View delete = UiHelper.createButton(c, "退格", size.x / 4,
                new ActivityClickHandler(this, 4));
        // The backspace key has a separate long-press handler in addition to its click handler.
        delete.setOnLongClickListener(new LongClickHandler2(this, 0));
        numberKEY.addView(delete);
    }

    /**
     * Deletes the single character just before the cursor and moves the cursor back one place.
     * Nothing is removed when the field is empty or the cursor is at 0, but any error shown by
     * insertKey is always cleared.
     */
    public static void deleteChar(AccessActivity activity) {
        EditText editText = activity.getActiveEditText();
        if (editText.length() > 0) {
            int cursor = editText.getSelectionEnd();
            if (cursor > 0) {
                Editable inPassword = editText.getText();
                inPassword = inPassword.delete(cursor - 1, cursor);
                editText.setText(inPassword);
                editText.setSelection(cursor - 1);
            }
        }
        editText.setError(null);
    }

    @Override
    public final void onDestroy() {
        // The logo drawable is detached and the grids are emptied with removeAllViewsInLayout. The
        // views and fields are then nulled so the destroyed activity holds no references to them.
        // Each step is null-guarded.
        if (titleView != null) {
            titleView.setImageDrawable(null);
            titleView = null;
        }
        if (numberKEY != null)
            numberKEY.removeAllViewsInLayout();
        if (keyBoardBig != null)
            keyBoardBig.removeAllViewsInLayout();
        if (keyboard != null)
            keyboard.removeAllViewsInLayout();
        numberKEY = null;
        keyBoardBig = null;
        keyboard = null;
        login = null;
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(@SuppressLint("UnknownNullness") Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent instead of the one that
        // first created the activity.
        setIntent(intent);
    }

    /**
     * The confirm field is used only while it holds focus, and password is used in every other
     * case, including when neither field has focus.
     */
    public final EditText getActiveEditText() {
        return confirm.hasFocus() ? confirm : password;
    }

    /**
     * Builds but does not show the policy dialog: the caller must call show(). Tapping the title
     * and the positive button both receive the given loading drawable, and the positive button
     * also receives the animation.
     */
    public final AlertDialog createPolicyDialog(LoadDrawable2 drawable, TranslateAnimation animation) {
        LayoutInflater i = LayoutInflater.from(this);
        View dView = i.inflate(R.layout.policy_confirm_dialog, null);
        dView.findViewById(R.id.privacy_policy_title).setOnClickListener(new ClickDispatcher(this, drawable, 0));
        PasswordConfirmListener positive = new PasswordConfirmListener(this, animation, drawable, 0);
        PasswordCancelListener negtive = new PasswordCancelListener(this, 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(dView.getContext());
        builder.setView(dView);
        builder.setNegativeButton("暂不使用", negtive);
        builder.setPositiveButton("同意", positive);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.biao_background);
        dialog.closeOptionsMenu();
        // Touches outside the dialog don't dismiss it, so the user has to pick one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Same build-once guard and SecureRandom Fisher–Yates shuffle as the digit grid, applied to
     * the 26 lowercase letters. Three extra keys are added (switch, capital and backspace), for 29
     * buttons, each a sixth of the screen width wide.
     */
    public final void addLetterKeyboard() {
        if (keyBoardBig.getChildCount() > 0) {
            return;
        }
        char[] letters = new char[26];
        for (int i = 0; i < 26; i++)
            letters[i] = (char) ('a' + i);
        Random random = new SecureRandom();
        for (int i = 25; i > 0; i--) {
            int index = random.nextInt(i + 1);
            if (index != i) {
                char temp = letters[i];
                letters[i] = letters[index];
                letters[index] = temp;
            }
        }
        Point size = UiHelper.getScreenSize(this);
        Context c = keyBoardBig.getContext();
        for (int i = 0; i < 26; i++) {
            Button button = UiHelper.createButton(c, letters[i] + "", size.x / 6, new ActivityClickHandler(this, 7));
            keyBoardBig.addView(button);
        }
        Button number = UiHelper.createButton(c, "数字", size.x / 6, new AccessActivityClickListener(this, 4));
        keyBoardBig.addView(number);

        Button capital = UiHelper.createButton(c, "大写", size.x / 6, new
                ActivityClickHandler(this,
                8));
        // The capital key gets a fixed id so it can be found by that id later.
        capital.setId(R.id.input_key_bigger);
        keyBoardBig.addView(capital);

        View delete = UiHelper.createButton(c, "退格",
                size.x / 6, new
                        AccessActivityClickListener(this,
                        5));
        delete.setOnLongClickListener(new LongClickHandler2(this, 0));
        keyBoardBig.addView(delete);
    }
}
