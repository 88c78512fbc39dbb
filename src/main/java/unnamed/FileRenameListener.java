/*
 * Commits an inline name edit when the name field loses focus; kind 0 selects FileListAdapter and
 * every other kind selects FileListAdapter2, and both branches run the same steps. On an item of
 * type -3 the typed text names a new entry under item.path, which goes to the adapter's callback
 * unless that path exists. Any other item is renamed on disk: folders only when empty, files with
 * the extension appended, carrying a matching thumbnail and, for txtz, txt and pdf, the
 * RecordDatabase record. The editor is then hidden and the name label shown.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.layout.FolderItemClickHandler;
import com.melrovik.privatebox.layout.FolderListFragment;

import java.io.File;
import java.util.Objects;

/**
 * Holds one row's adapter, holder and extension; kind decides which adapter and holder classes
 * these are cast to, so a mismatched pair throws ClassCastException on the first focus change.
 */
public final class FileRenameListener implements View.OnFocusChangeListener {
    public final RecyclerView.Adapter adapter;
    public final RecyclerView.ViewHolder holder;
    public final int kind;
    /**
     * Appended after a dot to file names on rename, where an empty string leaves the typed name as
     * is; it also decides whether the RecordDatabase record is moved.
     */
    public final String extension;

    public FileRenameListener(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, String extension,
            int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.holder = holder;
        this.extension = extension;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {

        // Only kind 0 takes the first branch; every other value falls to default.
        switch (this.kind) {
            case 0:
                {
            FileListAdapter fileBrowser = (FileListAdapter) this.adapter;
            FileListAdapter.FileViewHolder fileHolder = (FileListAdapter.FileViewHolder) this.holder;
            String extension = this.extension;
            // The casts above accept null, so a null adapter is caught here with a
            // NullPointerException.
            Objects.requireNonNull(fileBrowser);
            // Gaining focus does nothing; all work happens when the field loses focus.
            if (!hasFocus) {
                EditText editText = (EditText) view;
                // An empty field skips both creating and renaming, but the view swap at the end
                // still runs.
                if (editText.getText().length() > 0) {
                    // For type -3 the text is not a rename: it is joined to item.path as the name
                    // of a new entry, and only the item's name changes here.
                    if (fileHolder.item.type == -3) {
                        File file = new File(fileHolder.item.path, editText.getText().toString());
                        // An existing entry of that name stops the step with a toast and leaves
                        // the typed text in the field.
                        if (file.exists()) {
                            Toast.makeText(AppContextHolder.getInstance().context, (int) R.string.error_same_file, Toast.LENGTH_LONG).show();
                        } else {
                            fileHolder.item.name = editText.getText().toString();
                            editText.setText("");
                            // The click callback receives the updated item; with no callback set,
                            // the new name stays only in the item.
                            FolderListFragment.FolderItemClickListener callback = fileBrowser.itemClickListener;
                            if (callback != null) {
                                FileItem fileItem = fileHolder.item;
                                ((FolderItemClickHandler) callback).onItemClick(fileItem);
                            }
                        }

                    } else {
                        // Every other type renames the file or folder at item.path, keeping its
                        // parent directory.
                        File oldFile = new File(fileHolder.item.path);
                        String newName = editText.getText().toString();
                        if (!TextUtils.isEmpty(newName) && oldFile.exists()) {
                            if (oldFile.isDirectory()) {
                                // only empty folders can be renamed
                                String[] list = oldFile.list();
                                // File.list returns null when the path cannot be listed, so both
                                // that case and a folder with any entries are refused; the return
                                // skips the view swap below, leaving the editor shown.
                                if (list == null || list.length > 0) {
                                    Toast.makeText(AppContextHolder.getInstance().context, fileHolder.nameEdit.getContext().getString(R.string.rename_cannot_info), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                File renamedDir = new File(oldFile.getParent(), newName);
                                // renameTo reports failure with false, and then the item, field
                                // and label are left unchanged.
                                if (oldFile.renameTo(renamedDir)) {
                                    String name = renamedDir.getName();
                                    fileHolder.item.path = renamedDir.getPath();
                                    // The label is set from item.name only after fillFileInfo has
                                    // been given the new name and the item.
                                    FileUtils.fillFileInfo(name, fileHolder.item);
                                    editText.setText("");
                                    fileHolder.nameText.setText(fileHolder.item.name);
                                }
                            } else {
                                // For example, typed "notes" with extension "txt" becomes
                                // "notes.txt", while a typed "notes.txt" would become
                                // "notes.txt.txt".
                                if (!extension.isEmpty()) {
                                    newName = newName + "." + extension;
                                }
                                // In this branch the full name, extension included, goes through
                                // encodeFileName, and that encoded string is used both as the
                                // on-disk name and as the thumbnail name.
                                String encodeFileName = FileNameObfuscator.getInstance().encodeFileName(newName);
                                File renamedFile = new File(oldFile.getParent(), encodeFileName);
                                // If the target name is taken, nothing is renamed and no message
                                // is shown; the field keeps the text.
                                if (!renamedFile.exists()) {
                                    // keep the cached thumbnail in step with the renamed file
                                    MimeTypes.MimeEntry entry = MimeTypes.getEntry(oldFile.getPath());
                                    if (entry != null && (MimeTypes.isImage(entry.type) || MimeTypes.isVideo(entry.type))) {
                                        // Thumbnails sit in a .thumbfiles folder beside the file
                                        // under the file's own name, e.g. /x/a.jpg has
                                        // /x/.thumbfiles/a.jpg; this rename runs before the file's
                                        // own rename.
                                        File thumbnailFile = new File(oldFile.getParent() + "/.thumbfiles", oldFile.getName());
                                        if (thumbnailFile.exists()) {
                                            thumbnailFile.renameTo(new File(oldFile.getParent() + "/.thumbfiles", encodeFileName));
                                        }
                                    }
                                    // On success the item's path and the label follow the new
                                    // file, as in the folder case.
                                    if (oldFile.renameTo(renamedFile)) {
                                        String name = renamedFile.getName();
                                        fileHolder.item.path = renamedFile.getPath();
                                        FileUtils.fillFileInfo(name, fileHolder.item);
                                        editText.setText("");
                                        fileHolder.nameText.setText(fileHolder.item.name);
                                        // Records for these types are keyed by full path, so the
                                        // stored path moves from the old one to the new one. oldFile
                                        // still holds the old path after renameTo.
                                        if ("txtz".equalsIgnoreCase(extension) || "txt".equalsIgnoreCase(extension) || "pdf".equalsIgnoreCase(extension)) {
                                            RecordDatabase database = new RecordDatabase(AppContextHolder.getInstance().context);
                                            database.renameFileInfoByName(oldFile.getPath(), renamedFile.getPath());
                                            database.close();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached on every focus loss except the non-empty-folder return: the editor hides
                // and the name label reappears.
                view.setVisibility(View.GONE);
                fileHolder.nameText.setVisibility(View.VISIBLE);
            }
                    break;
                }
            // Same steps as case 0 with three differences: a new-entry item goes to the adapter's
            // ResultListener, the folder toast text comes from the application context, and file
            // names are used without encoding.
            default:
                {
                    FileListAdapter2 folderBrowser = (FileListAdapter2) this.adapter;
                    FileListAdapter2.FolderBrowserHolder folderHolder = (FileListAdapter2.FolderBrowserHolder) this.holder;
                    String extension = this.extension;
                    Objects.requireNonNull(folderBrowser);
                    if (!hasFocus) {
                        EditText editText = (EditText) view;
                        if (editText.getText().length() > 0) {
                            if (folderHolder.item.type == -3) {
                                File file = new File(folderHolder.item.path, editText.getText().toString());
                                if (file.exists()) {
                                    Toast.makeText(AppContextHolder.getInstance().context, (int) R.string.error_same_file, Toast.LENGTH_LONG).show();
                                }
                                else {
                                    folderHolder.item.name = editText.getText().toString();
                                    editText.setText("");
                                    ResultListener listener = folderBrowser.listener;
                                    if (listener != null) {
                                        listener.onResult(folderHolder.item);
                                    }
                                }
                            } else {

                                File oldFile = new File(folderHolder.item.path);
                                String newName = editText.getText().toString();
                                if (!TextUtils.isEmpty(newName) && oldFile.exists()) {
                                    if (oldFile.isDirectory()) {
                                        // only empty folders can be renamed
                                        String[] list = oldFile.list();
                                        if (list == null || list.length > 0) {
                                            Toast.makeText(AppContextHolder.getInstance().context, AppContextHolder.getInstance().context.getString(R.string.rename_cannot_info), Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        File renamedDir = new File(oldFile.getParent(), newName);
                                        if (oldFile.renameTo(renamedDir)) {
                                            String name = renamedDir.getName();
                                            folderHolder.item.path = renamedDir.getPath();
                                            FileUtils.fillFileInfo(name, folderHolder.item);
                                            editText.setText("");
                                            folderHolder.nameText.setText(folderHolder.item.name);
                                        }
                                    }
                                    else {
                                        if (!extension.isEmpty()) {
                                            newName = newName + "." + extension;
                                        }
                                        // Without encoding, the typed name plus extension is both
                                        // the on-disk name and the thumbnail name.
                                        File renamedFile = new File(oldFile.getParent(), newName);
                                        if (!renamedFile.exists()) {
                                            // keep the cached thumbnail in step with the renamed file
                                            MimeTypes.MimeEntry entry = MimeTypes.getEntry(oldFile.getPath());
                                            if (entry != null && (MimeTypes.isImage(entry.type) || MimeTypes.isVideo(entry.type))) {
                                                File thumbnailFile = new File(oldFile.getParent() + "/.thumbfiles", oldFile.getName());
                                                if (thumbnailFile.exists()) {
                                                    thumbnailFile.renameTo(new File(oldFile.getParent() + "/.thumbfiles", newName));
                                                }
                                            }
                                            if (oldFile.renameTo(renamedFile)) {
                                                String name = renamedFile.getName();
                                                folderHolder.item.path = renamedFile.getPath();
                                                FileUtils.fillFileInfo(name, folderHolder.item);
                                                editText.setText("");
                                                folderHolder.nameText.setText(folderHolder.item.name);
                                                // As in case 0, the path-keyed record moves from the
                                                // old path to the new one.
                                                if ("txtz".equalsIgnoreCase(extension) || "txt".equalsIgnoreCase(extension) || "pdf".equalsIgnoreCase(extension)) {
                                                    RecordDatabase database = new RecordDatabase(AppContextHolder.getInstance().context);
                                                    database.renameFileInfoByName(oldFile.getPath(), renamedFile.getPath());
                                                    database.close();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // As above, skipped only by the folder-not-empty return.
                        view.setVisibility(View.GONE);
                        folderHolder.nameText.setVisibility(View.VISIBLE);
                    }
                    break;
                }
        }
    }
}
