/*
 * Builds a password-change screen with old, new and confirm password fields that take input from
 * on-screen button grids instead of the system soft keyboard. onCreateView inflates the layout and
 * checks every required child view. It then builds the binding, wires the checkbox and button
 * listeners, and fills the number grid with the ten digits in random order. insertKey and
 * deleteKey both edit whichever field currentInput picks by focus. The fill methods return early
 * once their grid has children, and onDestroyView empties the grids and drops the references.
 */
package unnamed;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.melrovik.privatebox.R;

import java.security.SecureRandom;
import java.util.Random;

public class ChangePwdFragment extends BaseFragment {
    /**
     * Views found in onCreateView; stays null until every required view has been found.
     */
    public ChangePwdBinding binding;
    /**
     * Grid references are assigned after the binding is built and set back to null in
     * onDestroyView.
     */
    public GridLayout characterKeyboard;
    public GridLayout smallCharacterKeyboard;
    public GridLayout numberKeyboard;
    /**
     * The integer 0 handed to several listener constructors in this class.
     */
    public static final int UNSET = 0;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment machinery adds the returned view to the container
        // later.
        View v = inflater.inflate(R.layout.fragment_change_pwd, container, false);
        // Every view of the layout must be present; the first missing one is reported
        int missingId = R.id.btn_pwd_confirm;
        Button btnPwdConfirm = (Button) FileTypes.findChildViewById(v, R.id.btn_pwd_confirm);
        if (btnPwdConfirm != null) {
            // The grid is only tested for presence here; it is looked up again once the binding
            // exists.
            if ((GridLayout) FileTypes.findChildViewById(v, R.id.character_keyboard_chg) != null) {
                missingId = R.id.displayConfirmNewPassword;
                CheckBox displayConfirmNewPassword =
                        (CheckBox) FileTypes.findChildViewById(v, R.id.displayConfirmNewPassword);
                if (displayConfirmNewPassword != null) {
                    missingId = R.id.displayNewPassword;
                    CheckBox displayNewPassword =
                            (CheckBox) FileTypes.findChildViewById(v, R.id.displayNewPassword);
                    if (displayNewPassword != null) {
                        missingId = R.id.displayOldPassword;
                        CheckBox displayOldPassword =
                                (CheckBox) FileTypes.findChildViewById(v, R.id.displayOldPassword);
                        if (displayOldPassword != null) {
                            if ((GridLayout) FileTypes.findChildViewById(v, R.id.number_keyboard_chg) != null) {
                                missingId = R.id.pwd_confirm;
                                EditText pwdConfirm = (EditText) FileTypes.findChildViewById(v, R.id.pwd_confirm);
                                if (pwdConfirm != null) {
                                    missingId = R.id.pwd_new;
                                    EditText pwdNew = (EditText) FileTypes.findChildViewById(v, R.id.pwd_new);
                                    if (pwdNew != null) {
                                        missingId = R.id.pwd_old;
                                        EditText pwdOld = (EditText) FileTypes.findChildViewById(v, R.id.pwd_old);
                                        if (pwdOld != null) {
                                            if ((GridLayout) FileTypes.findChildViewById(v,
                                                    R.id.small_character_keyboard_chg) != null) {
                                                LinearLayout root = (LinearLayout) v;
                                                // Built only after every lookup succeeded, so the
                                                // binding never holds a null view.
                                                binding = new ChangePwdBinding(btnPwdConfirm,
                                                        displayConfirmNewPassword, displayNewPassword,
                                                        displayOldPassword, pwdConfirm, pwdNew, pwdOld);
                                                UiHelper.setMainTitle(requireActivity(), "修改密码");
                                                // The confirm button gets a KeyClickListener with
                                                // argument 0, while digit keys use 1 and the number
                                                // grid's delete key uses 2.
                                                binding.btnPwdConfirm.setOnClickListener(new KeyClickListener(this, UNSET));
                                                binding.displayNewPassword.setButtonDrawable(R.drawable.password_selector);
                                                // Only the new-password checkbox uses
                                                // ModeCheckedListener; the other two checkboxes use
                                                // CheckedChangeListener with arguments 0 and 1.
                                                binding.displayNewPassword.setOnCheckedChangeListener(
                                                        new ModeCheckedListener(this, 1)
                                                );
                                                binding.displayConfirmNewPassword.setButtonDrawable(R.drawable.password_selector);
                                                binding.displayConfirmNewPassword.setOnCheckedChangeListener(
                                                        new CheckedChangeListener(this, UNSET)
                                                );
                                                binding.displayOldPassword.setButtonDrawable(R.drawable.password_selector);
                                                binding.displayOldPassword.setOnCheckedChangeListener(
                                                        new CheckedChangeListener(this, 1)
                                                );
                                                // Same views the presence checks above found; kept
                                                // in fields so the fill methods and onDestroyView
                                                // can reach them.
                                                characterKeyboard = v.findViewById(R.id.character_keyboard_chg);
                                                smallCharacterKeyboard = v.findViewById(R.id.small_character_keyboard_chg);
                                                numberKeyboard = v.findViewById(R.id.number_keyboard_chg);
                                                // Only the number grid is filled when the view is
                                                // created; the letter grid is filled by
                                                // fillCharacterKeyboard.
                                                fillNumberKeyboard();
                                                // Focus starts on the old-password field, so
                                                // currentInput targets it until focus moves.
                                                binding.pwdOld.requestFocus();
                                                // Turning off the soft keyboard on all three fields
                                                // leaves the in-layout grids as the only source of
                                                // typed characters.
                                                binding.pwdOld.setShowSoftInputOnFocus(false);
                                                binding.pwdNew.setShowSoftInputOnFocus(false);
                                                binding.pwdConfirm.setShowSoftInputOnFocus(false);
                                                return v;
                                            }
                                            // Reached when all three fields exist but the small
                                            // character grid does not.
                                            missingId = R.id.small_character_keyboard_chg;
                                        }
                                    }
                                }
                            } else {
                                // The grid checks do not set missingId beforehand, so the id is
                                // set here when the number grid is absent.
                                missingId = R.id.number_keyboard_chg;
                            }
                        }
                    }
                }
            } else {
                missingId = R.id.character_keyboard_chg;
            }
        }
        // Every failed lookup ends here, with the full resource name of the first missing view in
        // the message.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(v.getResources().getResourceName(missingId)));
    }

    /**
     * Adds twelve buttons: ten shuffled digits, a switch-to-characters key and a delete key.
     */
    public final void fillNumberKeyboard() {
        // Once the grid has buttons, a repeat call adds nothing, so calling this twice does not
        // duplicate keys.
        if (numberKeyboard.getChildCount() > 0) {
            return;
        }
        // Four keys per row share the screen width; a 1080-pixel screen gives 270 pixels per key.
        int width = UiHelper.getScreenSize(requireContext()).x / 4;
        // 创建可输入数字的按钮
        // 暴力乱序数字
        int[] digit = new int[10];
        for (int i = 0; i < digit.length; i++) {
            digit[i] = i;
        }
        Random rd = new SecureRandom();
        // Fisher–Yates shuffle: going from index 9 down to 1, each slot swaps with a SecureRandom
        // index in 0..i, so every digit order is equally likely.
        for (int i = digit.length - 1; i > 0; i--) {
            int at = rd.nextInt(i + 1);
            // When at equals i the swap would change nothing, so it is skipped.
            if (at != i) {
                int backup = digit[i];
                digit[i] = digit[at];
                digit[at] = backup;
            }
        }
        for (int i = 0; i < digit.length; i++) {
            int target = digit[i];
            Button btn = UiHelper.createButton(
                    requireActivity(),
                    KeyLabels.concat("", target),
                    width,
                    new KeyClickListener(this, 1)
            );
            // Buttons are added in shuffled order, so a digit's position in the grid changes each
            // time the view is built.
            numberKeyboard.addView(btn);
        }
        // 添加切换至字符的按钮
        Button changeBtn = UiHelper.createButton(
                requireActivity(), "字符", width, new ButtonClickListener(this, UNSET)
        );
        numberKeyboard.addView(changeBtn);
        // 添加删除键
        Button delete = UiHelper.createButton(
                requireActivity(), "退格", width, new KeyClickListener(this, 2));
        // A long press on delete goes to LongClickHandler2 with argument 1, separate from the
        // short-press listener.
        delete.setOnLongClickListener(new LongClickHandler2(this, 1));
        numberKeyboard.addView(delete);
    }

    /**
     * Static entry point that inserts the pressed button's label into the focused field at the
     * cursor.
     */
    public static void insertKey(ChangePwdFragment fragment, View btn) {
        EditText field = fragment.currentInput();
        // Uses the selection end, so with a selected range the label goes after it and the
        // selected text stays.
        int cursor = field.getSelectionEnd();
        Editable editable = field.getText();
        editable.insert(cursor, ((Button) btn).getText());
        // setText can move the cursor, so the selection is set explicitly afterwards.
        field.setText(editable);
        // Assumes the label is one character long.
        int target = cursor + 1;
        // If the text is not at least one past the old cursor after the insert, the character did
        // not land; for example, a full field of length 6 with cursor 6 still has length 6, which
        // is less than 7.
        if (target > editable.length()) {
            field.setError("超过字数限制");
            field.setSelection(cursor);
        } else {
            field.setError(null);
            field.setSelection(target);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Removes the generated buttons and drops the grid references; the null checks cover a view
     * whose grids were never assigned.
     */
    @Override
    public final void onDestroyView() {
        if (characterKeyboard != null) {
            characterKeyboard.removeAllViews();
        }
        characterKeyboard = null;
        if (smallCharacterKeyboard != null) {
            smallCharacterKeyboard.removeAllViews();
        }
        smallCharacterKeyboard = null;
        if (numberKeyboard != null) {
            numberKeyboard.removeAllViews();
        }
        numberKeyboard = null;
        super.onDestroyView();
    }

    /**
     * Removes the one character before the cursor in the focused field, e.g. "1234" with cursor 2
     * becomes "134" with cursor 1.
     */
    public final void deleteKey() {
        EditText field = currentInput();
        // An empty field or a cursor at position 0 deletes nothing, but any error on the field is
        // still cleared.
        if (field.length() > 0) {
            int selection = field.getSelectionEnd();
            if (selection > 0) {
                Editable editable = field.getText();
                field.setText(editable.delete(selection - 1, selection));
                field.setSelection(selection - 1);
            }
        }
        field.setError(null);
    }

    /**
     * The old-password field wins if focused, then the new one; the confirm field is returned
     * whenever neither has focus, including when no field is focused.
     */
    public final EditText currentInput() {
        return binding.pwdOld.hasFocus() ? binding.pwdOld :
                binding.pwdNew.hasFocus() ? binding.pwdNew :
                        binding.pwdConfirm;
    }

    /**
     * Fills the small character grid with 26 shuffled lowercase letters plus switch, caps and
     * delete keys, 29 buttons in all.
     */
    public final void fillCharacterKeyboard() {
        // The guard looks only at the small character grid; characterKeyboard is not filled here.
        if (smallCharacterKeyboard.getChildCount() > 0) {
            return;
        }
        // Six keys per row; a 1080-pixel screen gives 180 pixels per key.
        int width = UiHelper.getScreenSize(requireContext()).x / 6;
        // 创建可输入字母的按钮
        // 随机排列字符顺序
        int k = 'a';
        char[] characters = new char[26];
        for (int i = 0; i < 26; i++, k++) {
            characters[i] = (char) k;
        }
        Random rd = new SecureRandom();
        // Same shuffle as the digits, applied to the 26 letters with indices 25 down to 1.
        for (int i = 25; i > 0; i--) {
            int at = rd.nextInt(i + 1);
            if (at != i) {
                char backup = characters[i];
                characters[i] = characters[at];
                characters[at] = backup;
            }
        }
        for (char character : characters) {
            Button btn = UiHelper.createButton(
                    requireActivity(),
                    character + "",
                    width,
                    new KeyClickListener(this, 3)
            );
            smallCharacterKeyboard.addView(btn);
        }
        // 添加切换至数字的按钮
        Button changeBtn = UiHelper.createButton(
                requireActivity(), "数字", width, new ButtonClickListener(this, 1)
        );
        smallCharacterKeyboard.addView(changeBtn);
        // 添加大写键
        Button special = UiHelper.createButton(
                requireActivity(), "大写", width, new KeyClickListener(this, 4));
        smallCharacterKeyboard.addView(special);
        // 添加删除键
        Button delete0 = UiHelper.createButton(
                requireActivity(), "退格", width, new ButtonClickListener(this, 2));
        // Long press uses the same LongClickHandler2 argument as the number grid's delete key.
        delete0.setOnLongClickListener(new LongClickHandler2(this, 1));
        smallCharacterKeyboard.addView(delete0);
    }

}
