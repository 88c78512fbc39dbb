/*
 * Shows a list of files of one kind and a bottom bar for picking several of them, then runs an
 * operation on the picks. onCreateView builds the screen, titles it from fileSelection.fileType
 * and wires the operation buttons. showOperations and resetOperations swap the visible bar between
 * the operation buttons and the selection navigation, whose listener acts on the items the adapter
 * marks as selected. operationMode is shared state: it is copied into the adapter when selection
 * starts or ends, it chooses what confirm does, and resetOperations sets it to 0. fileSelection
 * must be assigned before the view is created, and targetContainerId before confirm opens the
 * folder picker.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationBarView;
import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.MainActivity;
import com.melrovik.privatebox.tools.CTools;
import com.melrovik.privatebox.view.BottomNavView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileListFragment2 extends Fragment {
    public BottomNavView bottomNav;
    public Dialog progressDialog;

    public View operationBar;
    public ResultListener pendingTask;
    /**
     * Container view id that the folder picker fragment is added into when confirm opens it;
     * whoever creates this fragment must set it.
     */
    public int targetContainerId;
    /**
     * Starts at 2. resetOperations sets it to 0, and while it is 0 confirm does nothing with the
     * selection. Before dispatch, ModeMapper.ordinalOf maps the value to an index.
     */
    public int operationMode = 2;
    public FileSelection fileSelection;
    public RecyclerView fileRecycler;

    public View rootView;
    /**
     * Defaults to 1, but onCreate replaces it with the "column-count" argument whenever arguments
     * exist, so a Bundle lacking that key yields 0.
     */
    public int columnCount = 1;
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }


    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            this.columnCount = arguments.getInt("column-count");
        }
    }


    /**
     * Any exception while building the screen is swallowed, and the fragment then gets no view
     * (null); a null fileSelection is one such case.
     */
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        try {

            this.rootView = layoutInflater.inflate(R.layout.fragment_file_list, viewGroup, false);
            UiHelper.setBackgroundImage(this.rootView);
            this.rootView.findViewById(R.id.file_explorer_toolbar).setVisibility(View.GONE);
            this.operationBar = this.rootView.findViewById(R.id.file_main_operation);
            BottomNavView bottomNavView = this.rootView.findViewById(R.id.main_operations_file_continues);
            this.bottomNav = bottomNavView;
            // Taps on the selection bar go to operationMenuListener, so confirm, exit and
            // select-all are all handled there.
            bottomNavView.setOnItemSelectedListener(this.operationMenuListener);
            this.fileRecycler = this.rootView.findViewById(R.id.list_file);
            // The global column count is reloaded from saved settings on every view creation,
            // separately from this fragment's columnCount argument.
            GlobalState.columnCount = SettingsStore.INSTANCE.getColumnCount();
            bindOperationButtons();

            int textColor = this.getResources().getColor(android.R.color.transparent);
            this.bottomNav.setBackgroundColor(textColor);
            updateSelectAllItem();

            final View closeButton = this.rootView.findViewById(R.id.file_explorer_colse);
            closeButton.setVisibility(View.VISIBLE);
            final FileOperationClickListener closeListener = new FileOperationClickListener(this, 0);
            closeButton.setOnClickListener(closeListener);
            TextView textView = this.rootView.findViewById(R.id.file_explorer_title);
            // Title by fileType: 1 video, 2 audio, 3 pdf, 4 txt, 6 pictures. Any other value, 0
            // and 5 included, falls back to the document title.
            int fileType = this.fileSelection.fileType;
            if (fileType != 1) {
                if (fileType != 2) {
                    if (fileType != 3) {
                        if (fileType != 4) {
                            if (fileType != 6) {
                                textView.setText(R.string.list_file_document);
                            } else {
                                textView.setText(R.string.list_file_pic);
                            }
                        } else {
                            textView.setText(R.string.list_file_txt);
                        }
                    } else {
                        textView.setText(R.string.list_file_pdf);
                    }
                } else {
                    textView.setText(R.string.list_file_audio);
                }
            } else {
                textView.setText(R.string.list_file_video);
            }

            // The runnable gets this fragment and 20 and is handed to BackgroundExecutor rather
            // than run on the calling thread.
            FadeRunnable fade = new FadeRunnable(this, 20);
            BackgroundExecutor.get().execute(fade);
            return rootView;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reloads fileSelection, then rebuilds the adapter's items from its paths in order, skipping
     * paths for which createItem returns null. Example: for paths a, b, c where b yields null, the
     * list becomes a, c. Without an adapter the reload still happens but the list is left as it
     * was.
     */
    public final void refreshList() {
        this.fileSelection.reload();
        final FileListAdapter2 adapter = (FileListAdapter2) this.fileRecycler.getAdapter();
        if (adapter == null) {
            return;
        }
        final List<FileItem> items = adapter.items;
        // Cleared in place because this is the adapter's own list, so the refill below is what the
        // adapter shows.
        items.clear();
        final ArrayList<String> paths = this.fileSelection.paths;
        if (!paths.isEmpty()) {
            for (final String s : paths) {
                final FileItem item = this.fileSelection.createItem(s);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles the three selection-bar items. Any other id returns false, so that item is not shown
     * as selected.
     */
    public final NavigationBarView.OnItemSelectedListener operationMenuListener = new NavigationBarView.OnItemSelectedListener() {
        @Override
        public final boolean onNavigationItemSelected(final MenuItem menuItem) {
            final int itemId = menuItem.getItemId();
            if (itemId != R.id.operation_confirm) {
                if (itemId != R.id.operation_exit) {
                    if (itemId != R.id.operation_select_all) {
                        return false;
                    }
                    final FileListAdapter2 adapter = (FileListAdapter2) FileListFragment2.this.fileRecycler.getAdapter();
                    // The item's current title decides the direction: while it reads select-all
                    // this pass selects, otherwise it clears every pick. A null adapter also falls
                    // to the clearing branch, which then only resets the title and icon.
                    if (menuItem.getTitle().equals(FileListFragment2.this.getString(R.string.operation_select_all)) && adapter != null) {
                        for (final FileItem fileItem : adapter.items) {
                            // Items with a negative type are skipped and never selected.
                            if (fileItem.type < 0) {
                                continue;
                            }
                            // In mode 1 a directory is selectable only when it lists as empty. A
                            // folder with 3 entries, or one whose listing returns null, is
                            // skipped; an empty folder or any non-directory is selected. In every
                            // other mode only regular files are selected.
                            if (FileListFragment2.this.operationMode == 1) {
                                final File file = new File(fileItem.path);
                                if (file.isDirectory()) {
                                    final String[] list = file.list();
                                    if (list == null || list.length != 0) {
                                        continue;
                                    }
                                }
                            } else if (!new File(fileItem.path).isFile()) {
                                continue;
                            }
                            fileItem.selected = true;
                        }
                        adapter.notifyDataSetChanged();
                        // Flips the item so the next tap clears the picks instead.
                        menuItem.setTitle(FileListFragment2.this.getString(R.string.operation_cancel_all));
                        menuItem.setIcon(R.drawable.ic_select_cancel);
                    } else {
                        if (adapter != null) {
                            for (final FileItem fileItem2 : adapter.items) {
                                if (fileItem2.selected) {
                                    fileItem2.selected = false;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                        menuItem.setTitle(FileListFragment2.this.getString(R.string.operation_select_all));
                        menuItem.setIcon(R.drawable.ic_select_all);
                    }
                    return true;
                }
                // Exit: leaves selection mode, clears every pick and restores the operation bar.
                // The adapter keeps the current operationMode, copied before resetOperations sets
                // it to 0.
                final FileListAdapter2 adapter = (FileListAdapter2) FileListFragment2.this.fileRecycler.getAdapter();
                if (adapter != null) {
                    final int operationMode = FileListFragment2.this.operationMode;
                    adapter.selectionMode = false;
                    adapter.operationMode = operationMode;
                    for (final FileItem fileItem3 : adapter.items) {
                        if (fileItem3.selected) {
                            fileItem3.selected = false;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                resetOperations(FileListFragment2.this, FileListFragment2.this.bottomNav, FileListFragment2.this.operationBar);
            } else {
                final FileListAdapter2 adapter = (FileListAdapter2) FileListFragment2.this.fileRecycler.getAdapter();
                if (adapter == null) {
                    return false;
                }
                // Collects the paths of selected items in list order; every operation below
                // receives this list.
                final ArrayList<String> selectedPaths = new ArrayList<String>();
                final List<FileItem> set = adapter.items;
                for (final FileItem fileItem4 : set) {
                    if (fileItem4.selected) {
                        selectedPaths.add(fileItem4.path);
                    }
                }
                // Nothing selected only shows a toast and keeps
                // selection mode.
                if (!selectedPaths.isEmpty()) {
                    // Labelled blocks steer the dispatch: break handled jumps to resetting the
                    // bars, and break openSelection jumps to opening the folder picker. With
                    // operationMode 0 nothing runs, but the bars are still reset.
                    handled:
                    {
                        if (FileListFragment2.this.operationMode != 0) {
                            final FragmentActivity hostActivity = FileListFragment2.this.requireActivity();
                            // Dispatches on ModeMapper's index: 0 asks for confirmation in a
                            // dialog, 1 and 6 open the folder picker, 3 imports, 5 runs CopyTask.
                            // Any other index only resets the bars.
                            final int modeIndex = ModeMapper.ordinalOf(FileListFragment2.this.operationMode);
                            if (modeIndex == 0) {
                                // Both dialog buttons get the item list and the adapter, and the
                                // positive one also gets the selected paths, so the confirmed work
                                // runs from those listeners, not here.
                                final AlertDialog.Builder builder = new AlertDialog.Builder(FileListFragment2.this.fileRecycler.getContext()).setTitle(R.string.confirm_delete_files).setNegativeButton(R.string.button_cancel, new ActionClickListener(FileListFragment2.this, set, adapter, 2)).setPositiveButton(R.string.view_confirm, new ConfirmClickListener(FileListFragment2.this, selectedPaths, set, adapter, 1));
                                builder.show().getWindow().setBackgroundDrawableResource(R.drawable.background_d);
                                break handled;
                            }
                            openSelection:
                            {
                                if (modeIndex == 1) {
                                    break openSelection;
                                }
                                if (modeIndex == 3) {
                                    final SettingsStore settings = SettingsStore.INSTANCE;
                                    final long loginState = settings.getLastActiveTime();
                                    final long currentTimeMillis = System.currentTimeMillis();
                                    // If CTools.isLogin accepts the stored last-active time
                                    // against now, the time is refreshed and MainActivity starts
                                    // with the paths under "IMPORT_THIS". Otherwise the paths go
                                    // to ActivityLauncher.requestLogin.
                                    if (CTools.isLogin(loginState, currentTimeMillis)) {
                                        settings.setLastActiveTime(currentTimeMillis);
                                        final Intent intent = new Intent(hostActivity, MainActivity.class);
                                        intent.putStringArrayListExtra("IMPORT_THIS", selectedPaths);
                                        ActivityLauncher.launch(hostActivity, intent);
                                    } else {
                                        ActivityLauncher.requestLogin(hostActivity, selectedPaths);
                                    }
                                } else {
                                    if (modeIndex != 5) {
                                        if (modeIndex != 6) {
                                            break handled;
                                        }
                                        break openSelection;
                                    }
                                    final ArrayList copyPaths = new ArrayList(selectedPaths);
                                    if (!copyPaths.isEmpty()) {
                                        // The progress dialog is created once and reused. It is
                                        // shown before CopyTask is queued, and the task gets its
                                        // own copy of the paths.
                                        if (FileListFragment2.this.progressDialog == null) {
                                            FileListFragment2.this.progressDialog = UiHelper.createProgressDialog(FileListFragment2.this.fileRecycler.getContext());
                                        }
                                        FileListFragment2.this.progressDialog.show();
                                        BackgroundExecutor.get().execute(new CopyTask(FileListFragment2.this, copyPaths, hostActivity, 7));
                                    }
                                }
                                // After import or copy, every item is unselected and the adapter
                                // leaves selection mode before the bars are reset.
                                final Iterator<FileItem> iterator3 = set.iterator();
                                while (iterator3.hasNext()) {
                                    ((FileItem) iterator3.next()).selected = false;
                                }
                                final int operationMode2 = FileListFragment2.this.operationMode;
                                adapter.selectionMode = false;
                                adapter.operationMode = operationMode2;
                                adapter.notifyDataSetChanged();
                                FileListFragment2.this.updateSelectAllItem();
                                break handled;
                            }
                            // Folder picker path (indices 1 and 6): the adapter leaves selection
                            // mode but the items keep their selected flags, then the picker is
                            // added over targetContainerId.
                            final int operationMode3 = FileListFragment2.this.operationMode;
                            adapter.selectionMode = false;
                            adapter.operationMode = operationMode3;
                            adapter.notifyDataSetChanged();
                            FileListFragment2.this.updateSelectAllItem();
                            {
                                final FragmentManager manager = hostActivity.getSupportFragmentManager();
                                final FragmentTransaction transaction = manager.beginTransaction();
                                // The picker receives the mode, the chosen paths and the global
                                // column count. The "select_list_fragment" tag lets the fragment
                                // manager find it by tag.
                                final FolderSelectFragment2 instance = FolderSelectFragment2.newInstance("FileSearchFragment", FileListFragment2.this.operationMode, selectedPaths, GlobalState.columnCount);
                                instance.backgroundColor = -1;
                                transaction.add(FileListFragment2.this.targetContainerId, instance, "select_list_fragment");
                                transaction.commit();
                            }
                        }
                    }
                    // Every confirm with at least one pick ends here, restoring the operation bar
                    // and setting operationMode to 0.
                    resetOperations(FileListFragment2.this, FileListFragment2.this.bottomNav, FileListFragment2.this.operationBar);
                } else {
                    Toast.makeText(FileListFragment2.this.bottomNav.getContext(), R.string.select_again, Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }
    };

    /**
     * Static so listeners can return the fragment to its idle state: select-all item restored,
     * selection bar hidden, operation bar shown, operationMode 0. It leaves the adapter alone, so
     * callers clear the picks themselves.
     */
    public static void resetOperations(final FileListFragment2 fragment, final BottomNavView view, final View operationBar) {
        final MenuItem item = view.getMenu().findItem(R.id.operation_select_all);
        item.setTitle(R.string.operation_select_all);
        item.setIcon(R.drawable.ic_select_all);
        view.setVisibility(View.GONE);
        operationBar.setVisibility(View.VISIBLE);
        fragment.operationMode = 0;
    }

    /**
     * Reverse of resetOperations: shows the selection bar, hides the given view and puts the
     * adapter into selection mode with the current operationMode. operationMode must therefore be
     * set before this is called.
     */
    public final void showOperations(final BottomNavView bottomNavView, final View view) {
        bottomNavView.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
        final FileListAdapter2 adapter = (FileListAdapter2) this.fileRecycler.getAdapter();
        if (adapter != null) {
            final int operationMode = this.operationMode;
            adapter.selectionMode = true;
            adapter.operationMode = operationMode;
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public final void onDestroyView() {
        // Dismissing here stops the dialog from outliving the view. Nulling it makes the next copy
        // create a new dialog for the new view's context.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        this.progressDialog = null;
        this.pendingTask = null;
        super.onDestroyView();
    }

    /**
     * Restores only the select-all item's title and icon, without changing the bars' visibility.
     */
    public final void updateSelectAllItem() {
        final MenuItem item = this.bottomNav.getMenu().findItem(R.id.operation_select_all);
        item.setTitle(R.string.operation_select_all);
        item.setIcon(R.drawable.ic_select_all);
    }

    /**
     * Each operation button gets one of two listener types with an integer code.
     * FileOperationClickListener code 0 is used by the close button.
     */
    public final void bindOperationButtons() {
        this.operationBar.findViewById(R.id.file_explorer_delete).setOnClickListener(new FileOperationClickListener(this, 1));
        this.operationBar.findViewById(R.id.file_explorer_move).setOnClickListener(new FileActionClickListener(this, 0));
        this.operationBar.findViewById(R.id.file_explorer_copy).setOnClickListener(new FileOperationClickListener(this, 2));
        this.operationBar.findViewById(R.id.file_explorer_import).setOnClickListener(new FileActionClickListener(this, 1));
        this.operationBar.findViewById(R.id.file_explorer_share).setOnClickListener(new FileOperationClickListener(this, 3));
    }
}
