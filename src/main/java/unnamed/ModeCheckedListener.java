package unnamed;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.AccessActivity;

/**
 * The show-password boxes: a checked box shows the field in clear text. Kind 0: the password
 * field of AccessActivity; kind 1: the new-password field of the change-password screen
 * (ChangePwdFragment).
 */
public final class ModeCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final Object target;
    public final int kind;

    public ModeCheckedListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        EditText field;
        if (kind == 0) {
            field = ((AccessActivity) target).password;
        } else {
            field = ((Fragment) target).requireView().findViewById(R.id.pwd_new);
        }
        if (field != null) {
            field.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
                    : PasswordTransformationMethod.getInstance());
            field.setSelection(field.getText().length());
        }
    }
}
