package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melrovik.privatebox.layout.FolderListFragment;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Dialog buttons of several screens, companion of ActionClickListener; kind picks the branch and
 * the types of first, second and third.
 * 1: confirm delete in the device list (FileListFragment2, List of selected paths, List of rows,
 * FileListAdapter2): files and empty folders are deleted, their rows go and selection ends.
 * 2: cancel delete in the box list (FolderListFragment.NavigationListener, Set of paths,
 * FileListAdapter): the selection is cleared and selection mode ends.
 * 3: "open with another app" in the device explorer (FileListFragment, File, MIME type).
 * 4: the web login dialog (its LinearLayout, HttpAuthHandler, password EditText).
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int kind;

    public ConfirmClickListener(Object first, Object second, Object third, int kind) {
        this(first, second, third, null, kind);
    }

    public ConfirmClickListener(Object first, Object second, Object third, Object fourth, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1: {
                List<String> paths = (List<String>) second;
                List<FileItem> rows = (List<FileItem>) third;
                FileListAdapter2 adapter = (FileListAdapter2) fourth;
                for (String path : paths) {
                    File file = new File(path);
                    if (!file.exists()) {
                        continue;
                    }
                    if (file.isDirectory()) {
                        String[] children = file.list();
                        if (children == null || children.length != 0) {
                            continue;
                        }
                    }
                    FileUtils.deleteFile(file);
                }
                Iterator<FileItem> it = rows.iterator();
                while (it.hasNext()) {
                    FileItem row = it.next();
                    if (row.path != null && paths.contains(row.path) && !new File(row.path).exists()) {
                        it.remove();
                    }
                }
                paths.clear();
                adapter.selectionMode = false;
                adapter.notifyDataSetChanged();
                break;
            }
            case 2: {
                FolderListFragment.NavigationListener listener = (FolderListFragment.NavigationListener) first;
                Set<String> paths = (Set<String>) second;
                FileListAdapter adapter = (FileListAdapter) third;
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    FileItem item = adapter.getItem(i);
                    if (item != null) {
                        item.selected = false;
                    }
                }
                paths.clear();
                adapter.selectionMode = false;
                adapter.viewMode = listener.outer.operationType;
                adapter.notifyDataSetChanged();
                break;
            }
            case 3: {
                FileListFragment fragment = (FileListFragment) first;
                File file = (File) second;
                String mimeType = (String) third;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), mimeType == null || mimeType.isEmpty() ? "*/*" : mimeType);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    fragment.startActivity(Intent.createChooser(intent, file.getName()));
                } catch (RuntimeException e) {
                    Toast.makeText(fragment.requireContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                LinearLayout layout = (LinearLayout) first;
                HttpAuthHandler handler = (HttpAuthHandler) second;
                EditText password = (EditText) third;
                // The user name is the layout's other text field, when it has one.
                String user = "";
                for (int i = 0; i < layout.getChildCount(); i++) {
                    View child = layout.getChildAt(i);
                    if (child instanceof EditText && child != password) {
                        user = ((EditText) child).getText().toString();
                        break;
                    }
                }
                handler.proceed(user, password.getText().toString());
                break;
            }
        }
    }
}
