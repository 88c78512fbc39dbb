package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentTransaction;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.layout.FolderListFragment;
import com.melrovik.privatebox.layout.FolderSelectListFragment;

import java.util.ArrayList;

/**
 * The export popup of the box list and the "OK" of the PDF export dialog. The popup is dismissed
 * first in every kind.
 * (FolderListFragment, popup, 0) export_target_cancel: the selection is cleared.
 * (FolderListFragment, popup, 1) export_target_direction: the selected paths go to a folder
 * chooser (operation 3, export) that replaces the list.
 * (popup, 1) as a dialog button: only dismisses the popup.
 */
public final class PopupActionListener implements View.OnClickListener, DialogInterface.OnClickListener {
    public final FolderListFragment fragment;
    public final PopupWindow popup;
    public final int kind;

    public PopupActionListener(FolderListFragment fragment, PopupWindow popup, int kind) {
        this.fragment = fragment;
        this.popup = popup;
        this.kind = kind;
    }

    public PopupActionListener(PopupWindow popup, int kind) {
        this(null, popup, kind);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        popup.dismiss();
    }

    @Override
    public final void onClick(View v) {
        popup.dismiss();
        if (fragment == null) {
            return;
        }
        FileListAdapter adapter = (FileListAdapter) fragment.fileRecyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            FileItem item = adapter.getItem(i);
            if (item != null && item.selected) {
                paths.add(item.path);
                item.selected = false;
            }
        }
        adapter.notifyDataSetChanged();
        if (kind == 1 && !paths.isEmpty()) {
            FragmentTransaction transaction = fragment.requireActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.root_main,
                    FolderSelectListFragment.newInstance(fragment.folderPath, 3, paths, GlobalState.columnCount),
                    "folder_data_list");
            transaction.commit();
        }
    }
}
