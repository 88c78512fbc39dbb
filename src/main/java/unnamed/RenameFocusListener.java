package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melrovik.privatebox.R;

import java.io.File;

/**
 * Commits an inline rename when the name field loses focus.
 */
public final class RenameFocusListener implements View.OnFocusChangeListener {
    public final FolderAdapter2 owner;
    public final FolderAdapter2.ViewHolder holder;

    public RenameFocusListener(FolderAdapter2 folderAdapter2, FolderAdapter2.ViewHolder viewHolder) {
        this.owner = folderAdapter2;
        this.holder = viewHolder;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            EditText editText = (EditText) view;
            if (editText.getText().length() > 0) {
                String name = editText.getText().toString();
                FolderAdapter2.ViewHolder viewHolder = this.holder;
                if (!viewHolder.item.extension.isEmpty()) {
                    // The extension is added back, so the user edits only the base name, e.g.
                    // "notes" with "txt" becomes "notes.txt".
                    name = name + "." + viewHolder.item.extension;
                }
                if (!new File(viewHolder.item.path, name).exists()) {
                    FileUtils.fillFileInfo(name, viewHolder.item);
                    editText.setText("");
                    ItemRenameListener listener = this.owner.renameListener;
                    if (listener != null) {
                        listener.onItemRenamed(viewHolder.item, view);
                    }
                    // A successful rename returns before the editor is hidden. An empty field or a
                    // name clash leaves the item unchanged and restores the title.
                    return;
                } else {
                    Toast.makeText(AppConfig.getInstance().context, R.string.error_same_file, 1).show();
                }
            }
            view.setVisibility(8);
            this.holder.titleView.setVisibility(0);
        }
    }
}
