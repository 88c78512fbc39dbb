package unnamed;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.melrovik.privatebox.activity.AccessActivity;

/**
 * One checked-change listener for several views; kind picks the branch and the target type.
 * 1 (FileListAdapter row) and 3 (FileListAdapter2 row): the row's item follows its checkbox.
 * 0 (AccessActivity, both password fields) and 4 (an EditText, the web login dialog): a checked box
 * shows the password in clear text, an unchecked one hides it again.
 */
public final class FolderCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final Object target;
    public final int kind;

    public FolderCheckListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 1: {
                FileListAdapter.FileViewHolder holder = (FileListAdapter.FileViewHolder) target;
                if (holder.item != null) {
                    holder.item.selected = isChecked;
                }
                break;
            }
            case 3: {
                FileListAdapter2.FolderBrowserHolder holder = (FileListAdapter2.FolderBrowserHolder) target;
                if (holder.item != null) {
                    holder.item.selected = isChecked;
                }
                break;
            }
            case 0: {
                AccessActivity activity = (AccessActivity) target;
                showPassword(activity.password, isChecked);
                showPassword(activity.confirm, isChecked);
                break;
            }
            default:
                showPassword((EditText) target, isChecked);
                break;
        }
    }

    public static void showPassword(EditText editText, boolean show) {
        editText.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        editText.setSelection(editText.getText().length());
    }
}
