package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.tools.CTools;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Keys of the change-password screen. Kind 0 is the confirm button: the old password must be the
 * stored one and the new one typed twice alike; the new password is then stored in a new login
 * record, which keeps the same file key (so the box files stay readable). Kinds 1 and 3 type the
 * key's text, kind 2 is backspace and kind 4 switches the letter keys between lower and upper case.
 */
public final class KeyClickListener implements View.OnClickListener {
    public final ChangePwdFragment fragment;
    public final int kind;

    public KeyClickListener(ChangePwdFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                changePassword();
                break;
            case 1:
            case 3:
                ChangePwdFragment.insertKey(fragment, v);
                break;
            case 2:
                fragment.deleteKey();
                break;
            default:
                for (int i = 0; i < fragment.smallCharacterKeyboard.getChildCount(); i++) {
                    View key = fragment.smallCharacterKeyboard.getChildAt(i);
                    if (key instanceof Button && ((Button) key).getText().length() == 1) {
                        String text = ((Button) key).getText().toString();
                        String lower = text.toLowerCase();
                        ((Button) key).setText(text.equals(lower) ? text.toUpperCase() : lower);
                    }
                }
                break;
        }
    }

    public final void changePassword() {
        ChangePwdBinding binding = fragment.binding;
        String oldPwd = binding.pwdOld.getText().toString();
        String newPwd = binding.pwdNew.getText().toString();
        String confirm = binding.pwdConfirm.getText().toString();
        Context context = fragment.requireContext();
        // The lock screen signs in only with 8 characters or more (ActivityClickHandler.attemptLogin).
        if (newPwd.length() < 8) {
            showError(binding.pwdNew, context.getString(R.string.error_invalid_password));
            return;
        }
        if (!newPwd.equals(confirm)) {
            showError(binding.pwdConfirm, context.getString(R.string.password_confirm_error));
            return;
        }
        RecordDatabase db = new RecordDatabase(context);
        try {
            if (!Arrays.equals(db.readLoginPassword(), oldPwd.getBytes(StandardCharsets.UTF_8))) {
                showError(binding.pwdOld, context.getString(R.string.error_incorrect_password));
                return;
            }
            // The new record is written as the first-start record is (LoginViewModel.checkOrStore).
            byte[] fileKey = db.loadLoginKey();
            long time = System.currentTimeMillis();
            AesCipher cipher = new AesCipher(PermissionUtils.preparePrivateKey(String.valueOf(CTools.leftNumber(time))),
                    PermissionUtils.preparePrivateKey(String.valueOf(CTools.rightNumber(time))));
            String code = new String(cipher.encrypt(newPwd.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
            String key = new String(cipher.encrypt(fileKey), StandardCharsets.UTF_8);
            db.insertLoginRecord(time, code, key);
        } finally {
            db.close();
        }
        binding.pwdOld.setText("");
        binding.pwdNew.setText("");
        binding.pwdConfirm.setText("");
        Toast.makeText(context, R.string.oper_success, Toast.LENGTH_SHORT).show();
    }

    public static void showError(EditText field, String message) {
        field.setError(message);
        field.requestFocus();
    }
}
