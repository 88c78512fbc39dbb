/*
 * Runs a password login screen where the password is typed only on three in-app keyboards (digits,
 * upper-case letters and lower-case letters), while the system soft keyboard is kept away. Each
 * creation shuffles the key order. onCreate measures the screen, builds the keyboards and reads
 * the stored record from PasswordStore. An empty record switches the form into first-time setup
 * with a confirmation field; otherwise the screen asks for the existing password. attemptLogin
 * validates the fields and starts PasswordCheckTask, which either encrypts and saves a new
 * password or decrypts the stored one and compares it with the entry, then opens MainActivity or
 * flags the password field. The passwordTask field allows one check at a time.
 */
package com.melrovik.privatebox.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.c;
import android.support.v7.app.e;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.util.ButtonFactory;
import com.melrovik.privatebox.util.CodecUtil;
import com.melrovik.privatebox.util.PasswordStore;
import com.melrovik.privatebox.util.SymmetricCipher;
import com.melrovik.privatebox.view.LoadingView;
import com.melrovik.privatebox.view.TitleDrawable;

import java.lang.reflect.Method;
import java.security.SecureRandom;

/**
 * A login screen that offers login via password.
 */
public class LoginActivity extends c {

    static {
        e.a(true);
    }

    /**
     * Keep track of the login task; null while no check is running.
     */
    private PasswordCheckTask passwordTask = null;

    // UI references.
    private EditText passwordField;
    /**
     * Second password field, shown only while no password is stored; its visibility is what
     * attemptLogin uses to tell setup from login.
     */
    private EditText confirmField;
    private View progressView;
    private View formView;
    /**
     * Filled once in onCreate; each switch key on these keyboards makes one of the three visible
     * and hides the other two.
     */
    private GridLayout characterKeyboard;
    private GridLayout smallCharacterKeyboard;
    private GridLayout numberKeyboard;
    /**
     * Display density from DisplayMetrics, used to turn the 32 dp side margin into pixels when
     * sizing keys; it stays 0 until onCreate reads it.
     */
    private float density;
    /**
     * Screen size in pixels, filled in onCreate before the keyboards are built; key widths are
     * computed from its x.
     */
    private Point screenSize = new Point();

    /**
     * Picks the field that receives key presses: the password field if it holds focus, otherwise
     * the confirmation field, even when that field is hidden. Lookups go through the root view of
     * the pressed key, so any keyboard button can call it.
     */
    private EditText getActiveField(View view) {
        View v = view.getRootView().findViewById(R.id.password);
        if (v.hasFocus())
            return (EditText) v;
        return (EditText) view.getRootView().findViewById(R.id.password_confirm);
    }

    /**
     * Only length is checked: 8 or more characters passes, so "abcdefgh" is valid and "abc1234" is
     * not.
     */
    private boolean isValidPassword(String password) {
        return password.length() >= 8;
    }

    /**
     * Inserts the pressed button's label at the cursor and moves the cursor one step right, which
     * fits the single-character labels of the letter and digit keys. For "ab|c" and key X the
     * result is "abX|c".
     */
    private void appendKey(View view) {
        EditText editText = getActiveField(view);
        int position = editText.getSelectionEnd();
        Editable text = editText.getText();
        text.insert(position, ((Button)view).getText());
        editText.setText(text);
        editText.setSelection(position + 1);
    }

    /**
     * Shows or hides the progress UI, doing the opposite for the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade
        // between the form and the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // The fade duration comes from the platform's short animation time.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility switches at once so the layout changes immediately, and the alpha fade
            // runs on top of that.
            formView.setVisibility(show ? View.GONE : View.VISIBLE);
            formView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                // The fade only changes alpha, so when it ends this listener sets visibility to
                // the requested state again.
                @Override
                public void onAnimationEnd(Animator animation) {
                    formView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            formView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Deletes the character just before the cursor, not the last one in the text. For "abcd" with
     * the cursor after "b" it yields "acd" with the cursor after "a". It returns early on an empty
     * field or a cursor at position 0, where nothing lies to the left.
     */
    private void deleteLastChar(View view) {
        EditText editText = getActiveField(view);
        if (editText.length() <= 0)
            return;
        int length = editText.getSelectionEnd();
        if (length <= 0)
            return;
        Editable text = editText.getText();
        text.delete(length - 1, length);
        editText.setText(text);
        editText.setSelection(length - 1);
    }

    /**
     * Shows an animated LoadingView drawable in the load image. When the drawable reports ready,
     * the image is squashed vertically to 20% over two seconds and then hidden. A tap stops the
     * drawable and hides the image at once.
     */
    private void setupLoadingImage() {
        final LoadingView loadingView = new LoadingView(this);
        final ImageView loadImage = (ImageView) findViewById(R.id.load_image);
        loadingView.setCallback(new LoadingView.Callback() {
            @Override
            public void onReady() {
                // Only Y scales, from 1 to 0.2; this constructor pivots at the view's top-left, so
                // the image collapses toward its top edge.
                ScaleAnimation anim = new ScaleAnimation(1f, 1f, 1f, 0.2f);
                anim.setDuration(2000);
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        loadImage.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                loadImage.startAnimation(anim);
            }
        });
        loadImage.setImageDrawable(loadingView);
        loadingView.start();
        loadImage.setVisibility(View.VISIBLE);
        loadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clearAnimation cancels a scale that onReady may already have started, so the
                // view stays hidden.
                loadingView.stop();
                view.clearAnimation();
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fills the digit keyboard with 0 to 9 in shuffled order, followed by a key that shows the
     * lower-case keyboard and a backspace key.
     */
    private void buildNumberKeyboard() {
        final int[] numbers = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        int length = numbers.length;
        SecureRandom random = new SecureRandom();
        // Each position i is swapped with an index drawn from SecureRandom. nextFloat lies in
        // [0,1), so multiplying by 10 and truncating gives 0 to 9; for example, 0.73 gives 7. The
        // loop bound is the array length while the multiplier is the literal 10, so the two must
        // change together.
        for (int i = 0; i < length; ++i) {
            int index = (int) (random.nextFloat() * 10);
            if (index != i) {
                int value = numbers[i];
                numbers[i] = numbers[index];
                numbers[index] = value;
            }
        }
        // Key width is a quarter of the screen width after a 32 dp margin: on a 1080 px screen at
        // density 3 that is (1080 - 96) / 4 = 246 px. screenSize and density must already be set,
        // or the width comes out 0.
        int width = (screenSize.x - (int) (32 * density)) / 4;
        for (int number : numbers) {
            Button button = ButtonFactory.createButton(this, number + "", width,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            appendKey(view);
                        }
                    }
            );
            numberKeyboard.addView(button);
        }
        // This switch key shows the lower-case keyboard and hides the other two.
        Button button = ButtonFactory.createButton(this, "字符", width,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        characterKeyboard.setVisibility(GridLayout.GONE);
                        smallCharacterKeyboard.setVisibility(GridLayout.VISIBLE);
                        numberKeyboard.setVisibility(GridLayout.GONE);
                    }
                }
        );
        numberKeyboard.addView(button);
        // The backspace key removes the character left of the cursor in whichever field has focus.
        button = ButtonFactory.createButton(this, "退格", width,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteLastChar(view);
                    }
                }
        );
        numberKeyboard.addView(button);
    }

    /**
     * Builds the upper-case keyboard from the 26 letters A to Z (codes 65 to 90). It shuffles them
     * as the digits are shuffled, but takes the multiplier from the array length.
     */
    private void buildUpperKeyboard() {
        final char[] letters = new char[26];
        for (int i = 0; i < 26; ++i)
            letters[i] = (char)(65 + i);
        int length = letters.length;
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < length; ++i) {
            int index = (int) (random.nextFloat() * length);
            if (index != i) {
                char value = letters[i];
                letters[i] = letters[index];
                letters[index] = value;
            }
        }
        // Six keys per row: on the same 1080 px, density 3 screen, (1080 - 96) / 6 = 164 px. The
        // int cast comes after the float division.
        int width = (int) ((screenSize.x - 32 * density) / 6);
        for (char letter : letters) {
            Button button = ButtonFactory.createButton(this, letter + "", width,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            appendKey(view);
                        }
                    }
            );
            characterKeyboard.addView(button);
        }
        // Switch keys: this one shows the digit keyboard, and the next shows the lower-case
        // keyboard.
        Button btn = ButtonFactory.createButton(this, "数字", width,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        characterKeyboard.setVisibility(GridLayout.GONE);
                        smallCharacterKeyboard.setVisibility(GridLayout.GONE);
                        numberKeyboard.setVisibility(GridLayout.VISIBLE);
                    }
                }
        );
        characterKeyboard.addView(btn);
        btn = ButtonFactory.createButton(this, "小写", width,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        characterKeyboard.setVisibility(GridLayout.GONE);
                        smallCharacterKeyboard.setVisibility(GridLayout.VISIBLE);
                        numberKeyboard.setVisibility(GridLayout.GONE);
                    }
                }
        );
        characterKeyboard.addView(btn);
        btn = ButtonFactory.createButton(this, "退格", width,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteLastChar(view);
                    }
                }
        );
        characterKeyboard.addView(btn);
    }

    /**
     * Mirrors buildUpperKeyboard for a to z (codes 97 to 122); its second switch key returns to
     * the upper-case keyboard.
     */
    private void buildLowerKeyboard() {
        final char[] letters = new char[26];
        for (int i = 0; i < 26; ++i)
            letters[i] = (char)(97 + i);
        int length = letters.length;
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < length; ++i) {
            int index = (int) (random.nextFloat() * length);
            if (index != i) {
                char value = letters[i];
                letters[i] = letters[index];
                letters[index] = value;
            }
        }
        int width = (int) ((screenSize.x - 32 * density) / 6);
        for (char letter : letters) {
            Button button = ButtonFactory.createButton(this, letter + "", width,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            appendKey(view);
                        }
                    }
            );
            smallCharacterKeyboard.addView(button);
        }
        Button btn = ButtonFactory.createButton(this, "数字", width,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        characterKeyboard.setVisibility(GridLayout.GONE);
                        smallCharacterKeyboard.setVisibility(GridLayout.GONE);
                        numberKeyboard.setVisibility(GridLayout.VISIBLE);
                    }
                }
        );
        smallCharacterKeyboard.addView(btn);
        btn = ButtonFactory.createButton(this, "大写", width,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        characterKeyboard.setVisibility(GridLayout.VISIBLE);
                        smallCharacterKeyboard.setVisibility(GridLayout.GONE);
                        numberKeyboard.setVisibility(GridLayout.GONE);
                    }
                }
        );
        smallCharacterKeyboard.addView(btn);
        btn = ButtonFactory.createButton(this, "退格", width,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteLastChar(view);
                    }
                }
        );
        smallCharacterKeyboard.addView(btn);
    }

    /**
     * Attempts to sign in or to set the password entered in the login form.
     * If there are form errors (too short password, mismatched confirmation),
     * the errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        // A check already running blocks a second one; the field is cleared only in onPostExecute
        // or onCancelled.
        if (passwordTask != null) {
            return;
        }

        // Reset errors.
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        String password = passwordField.getText().toString();

        // cancel records whether a check failed, and focusView records the field to focus when one
        // did.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if ((confirmField.getVisibility() == View.VISIBLE || !TextUtils.isEmpty(password))
                && !isValidPassword(password)) {
            // The length rule applies in setup mode, or in login mode when something was typed. In
            // login mode an empty entry skips it and goes to the task for comparison.
            passwordField.setError(getString(R.string.error_invalid_password));
            focusView = passwordField;
            cancel = true;
        }

        // Check for confirm password.
        if (!cancel && confirmField.getVisibility() == View.VISIBLE) {
            // Runs only in setup mode and only after the length check passed. The two entries must
            // match exactly, or the error goes on the confirmation field.
            String confirmStr = confirmField.getText().toString();
            if (!password.equals(confirmStr)) {
                confirmField.setError(getString(R.string.password_confirm_error));
                focusView = confirmField;
                cancel = true;
            }
        }

        // Each failing branch sets focusView together with cancel, so focusView is non-null
        // whenever cancel is true.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Kick off a background task to check or store the password.
            passwordTask = new PasswordCheckTask(password, this);
            // The task reads and writes PasswordStore off the main thread and reports back through
            // onPostExecute.
            passwordTask.execute((Void) null);
        }
    }

    /**
     * Finishes the activity; the view argument is not used.
     */
    public void closeWindow(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        g().d();

        // Screen metrics are read before the keyboards are built, because key widths depend on
        // them.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(screenSize);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;

        ImageView imageView = (ImageView) findViewById(R.id.login_title);
        imageView.setImageDrawable(new TitleDrawable(this));

        // Set up the login form.
        characterKeyboard = (GridLayout) findViewById(R.id.character_keyboard);
        smallCharacterKeyboard = (GridLayout) findViewById(R.id.small_character_keyboard);
        numberKeyboard = (GridLayout) findViewById(R.id.number_keyboard);
        // Each build appends buttons to its GridLayout, so these run once per creation, and each
        // new activity gets a fresh shuffle.
        buildNumberKeyboard();
        buildLowerKeyboard();
        buildUpperKeyboard();
        passwordField = (EditText) findViewById(R.id.password);
        passwordField.requestFocus();
        confirmField = (EditText) findViewById(R.id.password_confirm);
        // Keeps the system keyboard away so only the in-app keys type. On API 10 and below, the
        // fields get input type 0. Otherwise the window keeps the soft keyboard hidden, and focus
        // is told not to raise it: by reflection below API 21 and directly from 21 on.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            passwordField.setInputType(0);
            confirmField.setInputType(0);
        } else {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // The method is looked up by name because it is not public API before
                    // Lollipop. If the lookup or call throws, the exception is swallowed and only
                    // the window-level hiding remains.
                    final Method method = EditText.class.getMethod("setShowSoftInputOnFocus",
                            new Class[]{boolean.class});
                    method.setAccessible(true);
                    method.invoke(passwordField, false);
                    method.invoke(confirmField, false);
                } catch (Exception e) {

                }
            } else {
                confirmField.setShowSoftInputOnFocus(false);
                passwordField.setShowSoftInputOnFocus(false);
            }
        }
        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });
        // A click only requests focus, which getActiveField reads to route key presses to this
        // field.
        passwordField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.requestFocus();
            }
        });
        confirmField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.requestFocus();
            }
        });
        confirmField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });

        // An empty record means no password is stored yet; the store is closed right after this
        // single read.
        PasswordStore passwordStore = new PasswordStore(this);
        String pwd = passwordStore.readData();
        passwordStore.close();

        Button signInButton = (Button) findViewById(R.id.sign_in_button);
        final CheckBox confirmCheckBox = (CheckBox) findViewById(R.id.displayConfirmPassword);
        // In setup mode, the confirmation field and its checkbox become visible and the button
        // gets the setup label.
        if (pwd.isEmpty()) {
            signInButton.setText(R.string.signin);
            confirmField.setVisibility(View.VISIBLE);
            confirmCheckBox.setVisibility(View.VISIBLE);
        } else {
            signInButton.setText(R.string.action_sign_in_short);
            confirmField.setVisibility(View.GONE);
            confirmCheckBox.setVisibility(View.GONE);
        }
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        formView = findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_progress);

        final CheckBox passwordCheckBox = (CheckBox) findViewById(R.id.displayPassword);
        passwordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Checked shows the text as typed; unchecked returns to masked text.
                if (checked)
                    passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                else
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });

        confirmCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked)
                    confirmField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                else
                    confirmField.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });

        setupLoadingImage();
    }


    /**
     * Represents an asynchronous login/registration task used to authenticate
     * the user.
     */
    public class PasswordCheckTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Holds the entry as it was at attempt time; context is the activity, used to open
         * PasswordStore.
         */
        private final String password;
        private final Context context;

        PasswordCheckTask(String password, Context context) {
            this.password = password;
            this.context = context;
        }

        /**
         * Takes one of two paths depending on the stored record. If it is empty, a cipher keyed
         * from the current time encrypts the password, which is saved. Otherwise the record is
         * split, the cipher is rebuilt from its timestamp, and the stored password is decrypted
         * and compared with the entry. Returns true after a save or a match, and false on a
         * mismatch or any error while reading the record.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            PasswordStore passwordStore = new PasswordStore(context);
            String salt = passwordStore.readData();
            if (salt.isEmpty()) {
                // Both cipher inputs come from the current time in milliseconds, 100 below and 100
                // above, turned into text and passed through CodecUtil.decode; for time 5000 they
                // are "4900" and "5100". Saving the time lets the same inputs be rebuilt later.
                long time = System.currentTimeMillis();
                try {
                    SymmetricCipher cipher = new SymmetricCipher(
                            CodecUtil.decode((time - 100) + ""), CodecUtil.decode((time + 100) + ""));
                    byte[] passwordData = cipher.encrypt(CodecUtil.decode(password));
                    // A second ciphertext, of the password with a "##--##" prefix, is saved
                    // alongside it; the check below does not read it.
                    byte[] validateData = cipher.encrypt(CodecUtil.decode("##--##" + password));
                    passwordStore.save(time, CodecUtil.encode(passwordData),
                            CodecUtil.encode(validateData));
                } catch (Exception e) {
                    // A failed save still lets the login go on.
                }
            } else {
                String password;
                try {
                    // The record should split on "##--##" into a timestamp that parses as a long
                    // and the encoded ciphertext of the password. A missing part, a bad number or
                    // a failed decrypt lands in the catch and counts as a wrong password.
                    String[] array = salt.split("##--##");
                    long dateTime = Long.parseLong(array[0]);
                    SymmetricCipher cipher = new SymmetricCipher(
                            CodecUtil.decode((dateTime - 100) + ""), CodecUtil.decode((dateTime + 100) + ""));
                    // This local shadows the field; the entry itself is read below as
                    // this.password.
                    password = CodecUtil.encode(cipher.decrypt(CodecUtil.decode(array[1])));
                } catch (Exception e) {
                    passwordStore.close();
                    return false;
                }

                // The entry goes through decode and then encode, so it has the same form as the
                // decrypted value before the strings are compared.
                String validatePassword = CodecUtil.encode(CodecUtil.decode(this.password));
                if (!validatePassword.equals(password)) {
                    passwordStore.close();
                    return false;
                }
                // Only a match refreshes the stored timestamp.
                passwordStore.updateTimestamp(System.currentTimeMillis());
            }
            // The store is closed on every return path; the early returns above close it
            // themselves.
            passwordStore.close();
            return true;
        }

        @Override
        protected void onCancelled() {
            // Clearing the field lets attemptLogin start a new check.
            passwordTask = null;
            showProgress(false);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            passwordTask = null;
            showProgress(false);

            // Success opens MainActivity and finishes the login screen, so Back does not return to
            // it.
            if (success) {
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                LoginActivity.this.finish();
            } else {
                passwordField.setError(getString(R.string.error_incorrect_password));
                passwordField.requestFocus();
            }
        }
    }
}
