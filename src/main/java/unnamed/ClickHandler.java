/*
 * One click listener serves many screens. The int type picks the action, and target is the object
 * that action works on, cast to the class that type expects. A mismatched pair fails with
 * ClassCastException only when the click happens. Any type without its own case is handled as an
 * address-list click. Actions range from finishing an activity and showing menus to swapping
 * fragments and updating database records, after which a section callback is told the data
 * changed.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.CameraActivity;
import com.melrovik.privatebox.activity.FileExplorerActivity;
import com.melrovik.privatebox.activity.HTMLExplorerActivity;
import com.melrovik.privatebox.layout.FolderImportListFragment;
import com.melrovik.privatebox.layout.FolderListFragment;
import com.melrovik.privatebox.view.TouchScaleImageView;

import java.util.Objects;

public final class ClickHandler
        implements View.OnClickListener {
    /**
     * Selects the branch in onClick; values 0 to 10 have their own case.
     */
    public final int type;
    /**
     * Object the chosen action acts on; its runtime class must match type.
     */
    public final Object target;

    public ClickHandler(final Object target, final int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0:
                ((CameraActivity) target).finish();
                break;
            // Anchors the explorer's existing popup below the clicked view.
            case 1:
                ((FileExplorerActivity) target).popupWindow.showAsDropDown(v);
                break;
            case 2:
                // A new WebPageMenu is built on every click from the activity's web view.
                HTMLExplorerActivity activity = (HTMLExplorerActivity) target;
                new WebPageMenu(activity.webView, activity).show();
                break;
            case 3: {
                FolderListFragment fragment = (FolderListFragment) target;
                final String currentPath = fragment.pathNavigator.getCurrentPath();
                // With an empty current path the click does nothing.
                if (!TextUtils.isEmpty(currentPath)) {
                    String path = currentPath;
                    final String root = AppContextHolder.getInstance().rootPath;
                    // contains matches anywhere in the string, not only at the start. With root
                    // "/r", a current path "/x/r/y" is kept as is, while "docs" is passed to
                    // StringConcat.concat after root.
                    if (!currentPath.contains(root)) {
                        path = StringConcat.concat(root, path);
                    }
                    // Replaces whatever fills root_main with a new import list fragment tagged
                    // folder_data_list. The fragment is given the global column count and the
                    // resolved path as arguments, and an item listener built around itself.
                    FragmentManager manager = fragment.requireActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    final int columnCount = GlobalState.columnCount;
                    final FolderImportListFragment fragment2 = new FolderImportListFragment();
                    Bundle args = new Bundle();
                    args.putInt("column-count", columnCount);
                    args.putString("folder_path", path);
                    fragment2.setArguments(args);
                    fragment2.itemListener = new PathClickListener(fragment2);
                    transaction.replace(R.id.root_main, fragment2, "folder_data_list");
                    transaction.commit();
                }
                break;
            }
            case 4: {
                WebFilesFragment fragment = ((WebFilesFragment) target);
                // Switches the files fragment into operation mode 4, relabels the confirm menu
                // item with the import text and icon, then leaves selection mode.
                fragment.operationMode = 4;
                final MenuItem item = fragment.binding.toolbar.getMenu().findItem(R.id.operation_confirm);
                item.setTitle(R.string.import_target_folder);
                item.setIcon(R.drawable.ic_data_import);
                fragment.exitSelectionMode(fragment.binding.toolbar, fragment.binding.contentView);
                break;
            }
            // Forwards the click to the holder's icon view, so the icon's own listener runs.
            case 5:
                ((FolderSelectAdapter.FolderViewHolder) target).iconView.callOnClick();
                break;
            case 6: {
                // Cases 6 and 7 are the same (a page view of the PDF list). When no read listener is set, the
                // click does nothing.
                TouchScaleImageView.PdfReadListener pdfReadListener = ((TouchScaleImageView) target).pdfReadListener;
                if (null != pdfReadListener) {
                    pdfReadListener.onPdfRead();
                }
                break;
            }
            case 7: {
                TouchScaleImageView.PdfReadListener pdfReadListener = ((TouchScaleImageView) target).pdfReadListener;
                if (null != pdfReadListener) {
                    pdfReadListener.onPdfRead();
                }
                break;
            }
            case 8: {
                SectionListAdapter.SectionHolder viewHolder = (SectionListAdapter.SectionHolder) target;
                // An item id of -1 is skipped. Otherwise the database call gets the PDF record's
                // offset, the item id and 1, and the adapter's callback, when set, is told the
                // data changed.
                if (viewHolder.item.id != -1) {
                    RecordDatabase.INSTANCE.updateFileInfoParentAndLength(viewHolder.outer.pdfRecord.offset, viewHolder.item.id, 1);
                    final SectionCallback callback = ((SectionListAdapter.SectionHolder) target).outer.callback;
                    if (null != callback) {
                        callback.onChanged();
                    }
                }
                break;
            }
            case 9: {
                SectionAdapter.ItemHolder viewHolder = (SectionAdapter.ItemHolder) target;
                // Same steps as case 8, but the offset comes from the adapter's current record.
                if (viewHolder.item.id != -1) {
                    RecordDatabase.INSTANCE.updateFileInfoParentAndLength(viewHolder.outer.current.offset, viewHolder.item.id, 1);
                    final SectionCallback callback = viewHolder.outer.callback;
                    if (null != callback) {
                        callback.onChanged();
                    }
                }
                break;
            }
            case 10: {
                BackgroundImagesFragment fragment = (BackgroundImagesFragment) target;
                FragmentActivity activity2 = fragment.requireActivity();
                FragmentManager manager = activity2.getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // In one transaction the fragment tagged information_list is shown again when
                // present, and this fragment is removed.
                Fragment prev = manager.findFragmentByTag("information_list");
                if (null != prev) {
                    transaction.show(prev);
                }
                transaction.remove(fragment);
                transaction.commit();
                break;
            }
            default:
                // Every type not listed above lands here. The target must be an AddressAdapter
                // and v a TextView, and the clicked text goes to the callback when one is set.
                AddressAdapter holder = (AddressAdapter) target;
                Objects.requireNonNull(holder);
                TextView textView = (TextView) v;
                final CharSequence text = textView.getText();
                final StringCallback listener = holder.callback;
                if (null != listener) {
                    listener.onInput(text.toString());
                }
                break;
        }
    }
}
