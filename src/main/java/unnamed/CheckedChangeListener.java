package unnamed;

import android.widget.CompoundButton;

/**
 * The show-password boxes of the change-password screen: kind 0 the confirm field, kind 1 the
 * old-password field (the new-password box is ModeCheckedListener kind 1).
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final ChangePwdFragment fragment;
    public final int kind;

    public CheckedChangeListener(ChangePwdFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        FolderCheckListener.showPassword(kind == 0 ? fragment.binding.pwdConfirm : fragment.binding.pwdOld, isChecked);
    }
}
