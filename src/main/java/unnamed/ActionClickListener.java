/*
 * Handles a dialog button by the mode in kind: mode 0 deletes the selected paths and reloads the
 * current folder, and any other mode only clears the selected flag of every listed item and takes
 * the adapter out of selection mode. Each branch casts target, items and adapter to its own types,
 * so the constructor arguments must suit the kind or onClick throws ClassCastException. In mode 0
 * the caller's selection set is emptied in place.
 */
package unnamed;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.melrovik.privatebox.layout.FolderListFragment;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class ActionClickListener implements DialogInterface.OnClickListener {

     /**
      * 0 picks the deleting branch, 1 the FileListFragment branch, and any other value the
      * FileListFragment2 branch.
      */
     public final int kind;
     // This will be a FolderListFragment.NavigationListener, FileListFragment or FileListFragment2
     public final Object target;
     // This will be a Set<String> or List<FileItem>
     public final Collection items;
     // This will be a FileListAdapter or FileListAdapter2
     public final RecyclerView.Adapter adapter;

     public ActionClickListener(Object target, Collection items, RecyclerView.Adapter adapter, int kind) {
          this.kind = kind;
          this.target = target;
          this.items = items;
          this.adapter = adapter;
     }

     @Override
     public final void onClick(DialogInterface dialog, int which) {
          switch (kind) {
               case 0: {
                    FolderListFragment.NavigationListener target = (FolderListFragment.NavigationListener) this.target;
                    Set items = (Set) this.items;
                    FileListAdapter adapter = (FileListAdapter) this.adapter;

                    Objects.requireNonNull(target);
                    // Paths that no longer exist are skipped, so a path listed twice is deleted
                    // once and then passed over.
                    for (String item : (Set<String>) items) {
                         File file = new File(item);
                         if (!file.exists()) {
                              continue;
                         }
                         if (file.isDirectory()) {
                              // Only empty folders are deleted
                              String[] child = file.list();
                              // list() gives null when the folder can't be read; that case and a
                              // non-empty folder both leave the folder in place.
                              if (child == null || child.length != 0) {
                                   continue;
                              }
                         } else {
                              // A file's thumbnail sits in a .thumbfiles folder beside it under
                              // the same name, so a/b.jpg has a/.thumbfiles/b.jpg, and it is
                              // removed before the file.
                              File child = new File(file.getParent(), ".thumbfiles");
                              if (child.exists()) {
                                   File thumbnail = new File(child, file.getName());
                                   if (thumbnail.exists()) {
                                        FileUtils.deleteFile(thumbnail);
                                   }
                              }
                              // Only txt, txtz and pdf files, in any letter case, get a
                              // RecordDatabase lookup keyed by absolute path, and a database
                              // helper is opened and closed again for each such file.
                              String ext = FileNameObfuscator.getInstance().extensionOf(file.getName());
                              if ("txt".equalsIgnoreCase(ext) || "txtz".equalsIgnoreCase(ext)
                                        || "pdf".equalsIgnoreCase(ext)) {
                                   RecordDatabase dbHelper = new RecordDatabase(target.outer.fileRecyclerView.getContext());
                                   PdfRecord record = dbHelper.findFileInfoByName(file.getAbsolutePath());
                                   if (record != null) {
                                        dbHelper.deleteFileInfo(record.offset);
                                   }
                                   dbHelper.close();
                              }
                         }
                         FileUtils.deleteFile(file);
                    }
                    // Clearing the shared set empties the caller's selection before the folder is
                    // reloaded.
                    items.clear();
                    FolderListFragment m = target.outer;
                    // Leaving selection mode sets the adapter's view mode back to the fragment's
                    // operationType.
                    int n = m.operationType;
                    adapter.selectionMode = false;
                    adapter.viewMode = n;
                    // The folder is reloaded through a request string made of get: followed by
                    // folderPath, and refreshControls runs last so the controls see the reloaded
                    // state.
                    m.loadFolder(new StringBuilder("get:").append(target.outer.folderPath).toString());
                    adapter.notifyDataSetChanged();

                    target.outer.refreshControls();
                    break;
               }
               case 1: {
                    FileListFragment target = (FileListFragment) this.target;
                    List items = (List) this.items;
                    FileListAdapter2 adapter = (FileListAdapter2) this.adapter;


                    Objects.requireNonNull(target);
                    // Items are unselected in place; the list keeps all its entries.
                    for (FileItem item : (List<FileItem>) items) {
                         if (item.selected)
                              item.selected = false;
                    }
                    // The adapter goes back to the fragment's mode and redraws every row.
                    int n = target.mode;
                    adapter.selectionMode = false;
                    adapter.operationMode = n;

                    adapter.notifyDataSetChanged();
                    break;
               }
               default: {
                    FileListFragment2 target = (FileListFragment2) this.target;
                    List items = (List) this.items;
                    FileListAdapter2 adapter = (FileListAdapter2) this.adapter;

                    Objects.requireNonNull(target);
                    // Same steps as kind 1, but the mode is read from FileListFragment2's
                    // operationMode.
                    for (FileItem item : (List<FileItem>) items) {
                         if (item.selected)
                              item.selected = false;
                    }
                    int n = target.operationMode;
                    adapter.selectionMode = false;
                    adapter.operationMode = n;

                    adapter.notifyDataSetChanged();
                    break;
               }
          }
     }
}
