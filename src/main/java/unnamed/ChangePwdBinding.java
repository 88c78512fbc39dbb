/*
 * Holds the seven views of the change-password layout in final fields, set once by the
 * constructor, so ChangePwdFragment and its listeners reach the text fields and show-password
 * boxes through one object.
 */
package unnamed;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * The views of the change-password layout (fragment_change_pwd) that ChangePwdFragment works with.
 */
public final class ChangePwdBinding {
    public final Button btnPwdConfirm;
    public final CheckBox displayConfirmNewPassword;
    public final CheckBox displayNewPassword;
    public final CheckBox displayOldPassword;
    public final EditText pwdConfirm;
    public final EditText pwdNew;
    public final EditText pwdOld;

    /**
     * Argument order matters: the check boxes come as confirm, new, old, then the text fields in
     * the same order, so swapping two same-typed arguments still compiles but wires the wrong
     * views.
     */
    public ChangePwdBinding(Button btnPwdConfirm, CheckBox displayConfirmNewPassword, CheckBox displayNewPassword,
                            CheckBox displayOldPassword, EditText pwdConfirm, EditText pwdNew, EditText pwdOld) {
        this.btnPwdConfirm = btnPwdConfirm;
        this.displayConfirmNewPassword = displayConfirmNewPassword;
        this.displayNewPassword = displayNewPassword;
        this.displayOldPassword = displayOldPassword;
        this.pwdConfirm = pwdConfirm;
        this.pwdNew = pwdNew;
        this.pwdOld = pwdOld;
    }
}
