package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.melrovik.privatebox.activity.FileExplorerActivity;
import com.melrovik.privatebox.activity.MainActivity;
import com.melrovik.privatebox.layout.FolderImportListFragment;
import com.melrovik.privatebox.layout.FolderListFragment;
import com.melrovik.privatebox.view.PathNavigatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One click listener for several screens; kind picks the branch and the types of target and arg.
 * 0: the file explorer's exit button (target FileExplorerActivity, arg the main bar).
 * 1: the main screen's read-aloud button (MainActivity): stops reading as message 6665 does.
 * 2, 3, 9: the search buttons of the import list, the box list and the device explorer (arg the
 * EditText with the key): the keyboard goes away and the names under the shown folder are
 * searched; an empty key shows the folder again.
 * 5, 6, 8: the row icon of the box list, the import list and the device list (target the adapter,
 * arg the holder): in selection mode it toggles the row's checkbox, otherwise it opens the row (the
 * import list has no mode: a folder opens, a file is selected or deselected).
 */
public final class SearchClickListener implements View.OnClickListener {
    public final Object target;
    public final Object arg;
    public final int kind;

    public SearchClickListener(Object target, Object arg, int kind) {
        this.target = target;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                ((FileExplorerActivity) target).hideInformationList((View) arg);
                break;
            case 1: {
                MainActivity activity = (MainActivity) target;
                if (activity.serviceHandler != null) {
                    activity.serviceHandler.sendEmptyMessage(6665);
                }
                break;
            }
            case 2: {
                FolderImportListFragment fragment = (FolderImportListFragment) target;
                String key = hideKeyboard((EditText) arg);
                if (key.isEmpty()) {
                    fragment.refreshList(fragment.currentPath);
                } else {
                    List<FileItem> results = new ArrayList<>();
                    fragment.searchFiles(new File(fragment.currentPath), key, results);
                    FileImportAdapter adapter = (FileImportAdapter) fragment.fileList.getAdapter();
                    if (adapter != null) {
                        adapter.items.clear();
                        adapter.items.addAll(results);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case 3: {
                FolderListFragment fragment = (FolderListFragment) target;
                String key = hideKeyboard((EditText) arg);
                if (key.isEmpty()) {
                    fragment.loadFolder("get:" + fragment.folderPath);
                } else {
                    List<FileItem> results = new ArrayList<>();
                    searchBox(new File(fragment.folderPath), key.toLowerCase(), results);
                    FileListAdapter adapter = (FileListAdapter) fragment.fileRecyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.attach(fragment.getLifecycle(), new ResultData<>(results));
                    }
                }
                break;
            }
            case 9: {
                FileListFragment fragment = (FileListFragment) target;
                String key = hideKeyboard((EditText) arg);
                String root = fragment.pathNavigator != null ? fragment.pathNavigator.getCurrentPath() : fragment.folderPath;
                FileListAdapter2 adapter = (FileListAdapter2) fragment.recyclerView.getAdapter();
                if (key.isEmpty() || root == null || adapter == null) {
                    break;
                }
                File directory = new File(root);
                List<FileItem> results = new ArrayList<>();
                int startDepth = PermissionUtils.countChar(FileUtils.getCanonicalPathOrEmpty(directory), File.separatorChar);
                fragment.searchFiles(directory, key, results, startDepth);
                adapter.items.clear();
                adapter.items.addAll(results);
                adapter.notifyDataSetChanged();
                break;
            }
            case 5: {
                FileListAdapter adapter = (FileListAdapter) target;
                FileListAdapter.FileViewHolder holder = (FileListAdapter.FileViewHolder) arg;
                if (adapter.selectionMode && holder.checkBox.getVisibility() == View.VISIBLE) {
                    holder.checkBox.toggle();
                } else {
                    holder.onClick(v);
                }
                break;
            }
            case 6: {
                FileImportAdapter adapter = (FileImportAdapter) target;
                FileImportAdapter.FileImportViewHolder holder = (FileImportAdapter.FileImportViewHolder) arg;
                if (holder.item == null) {
                    break;
                }
                if (holder.item.isDirectory) {
                    if (adapter.listener instanceof PathNavigatorView.OnItemClickListener) {
                        ((PathNavigatorView.OnItemClickListener) adapter.listener).onItemClick(holder.item.path);
                    }
                } else {
                    // The checkbox forwards its own clicks here, so the selection is kept here
                    // and the box only shows it.
                    if (!adapter.selectedPaths.remove(holder.item.path)) {
                        adapter.selectedPaths.add(holder.item.path);
                    }
                    holder.checkBox.setChecked(adapter.selectedPaths.contains(holder.item.path));
                }
                break;
            }
            default: {
                FileListAdapter2 adapter = (FileListAdapter2) target;
                FileListAdapter2.FolderBrowserHolder holder = (FileListAdapter2.FolderBrowserHolder) arg;
                if (adapter.selectionMode && holder.checkBox.getVisibility() == View.VISIBLE) {
                    holder.checkBox.toggle();
                } else {
                    holder.onClick(v);
                }
                break;
            }
        }
    }

    /**
     * Hides the soft keyboard of editText and returns its trimmed text.
     */
    public static String hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        return editText.getText().toString().trim();
    }

    /**
     * Adds to results every box entry under dir whose shown name contains key (lower case).
     * Hidden entries (thumbnails) are skipped.
     */
    public static void searchBox(File dir, String key, List<FileItem> results) {
        File[] files = dir.listFiles(FileListFilter.EXISTING_ENTRIES);
        if (files == null) {
            return;
        }
        for (File file : files) {
            FileItem item = new FileItem();
            item.path = file.getPath();
            item.isDirectory = file.isDirectory();
            FileUtils.fillFileInfo(file.getName(), item);
            if (item.name != null && item.name.toLowerCase().contains(key)) {
                results.add(item);
            }
            if (file.isDirectory()) {
                searchBox(file, key, results);
            }
        }
    }
}
