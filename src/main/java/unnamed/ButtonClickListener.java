package unnamed;

import android.view.View;

/**
 * Keys of the change-password keypads: kind 0 switches to the letter keypad, kind 1 back to the
 * digit keypad, kind 2 is the letter keypad's backspace.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final ChangePwdFragment fragment;
    public final int kind;

    public ButtonClickListener(ChangePwdFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                fragment.fillCharacterKeyboard();
                fragment.numberKeyboard.setVisibility(View.GONE);
                fragment.smallCharacterKeyboard.setVisibility(View.VISIBLE);
                break;
            case 1:
                fragment.smallCharacterKeyboard.setVisibility(View.GONE);
                fragment.numberKeyboard.setVisibility(View.VISIBLE);
                break;
            default:
                fragment.deleteKey();
                break;
        }
    }
}
