/*
 * Handles the loss of focus on a row's name field.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melrovik.privatebox.R;

import java.io.File;

/**
 * Commits the name typed into a folder chooser row (FolderSelectAdapter) when the field loses
 * focus: the row's item takes the name and goes to the adapter's listener.
 */
public final class RenameFocusListener implements View.OnFocusChangeListener {
    public final FolderSelectAdapter owner;
    public final FolderSelectAdapter.FolderViewHolder holder;

    public RenameFocusListener(FolderSelectAdapter folderAdapter2, FolderSelectAdapter.FolderViewHolder viewHolder) {
        this.owner = folderAdapter2;
        this.holder = viewHolder;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus does nothing; all work happens when the field loses it.
        if (!hasFocus) {
            EditText editText = (EditText) view;
            if (editText.getText().length() > 0) {
                String name = editText.getText().toString();
                FolderSelectAdapter.FolderViewHolder viewHolder = this.holder;
                if (!TextUtils.isEmpty(viewHolder.item.extension)) {
                    // The item's extension is kept, so typing notes for an item with extension txt
                    // checks and uses notes.txt.
                    name = name + "." + viewHolder.item.extension;
                }
                // The existence check uses the item's own path as the parent directory.
                if (!new File(viewHolder.item.path, name).exists()) {
                    FileUtils.fillFileInfo(name, viewHolder.item);
                    // On success the field is cleared and the method returns before the visibility
                    // swap below, so the field is not hidden here.
                    editText.setText("");
                    FolderSelectListener listener = this.owner.listener;
                    if (listener != null) {
                        listener.onItemAction(viewHolder.item, view);
                    }
                    return;
                } else {
                    // On a name clash the typed text stays in the field, and the field is still
                    // hidden below.
                    Toast.makeText(AppContextHolder.getInstance().context, R.string.error_same_file, Toast.LENGTH_LONG).show();
                }
            }
            // An empty field also reaches this point: the editor is hidden and the plain text view
            // shown, with no change to the item.
            view.setVisibility(View.GONE);
            this.holder.contentText.setVisibility(View.VISIBLE);
        }
    }
}
