/*
 * Shows a list of download records with a bottom bar for batch operations. onCreateView inflates
 * the layout and checks each required view. It sets up the adapter with download and open
 * callbacks and registers a receiver that updates a row's progress. onViewCreated gets the view
 * model and loads the records. The menu listener handles select all or clear all, leaving
 * selection, and confirming a delete or import, with operationMode deciding which action runs.
 * onDestroy unregisters the receiver.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.MainActivity;
import com.melrovik.privatebox.layout.FolderSelectListFragment;
import com.melrovik.privatebox.tools.CTools;
import com.melrovik.privatebox.view.BottomNavView;

import java.util.ArrayList;
import java.util.List;

public class WebFilesFragment extends BaseFragment {

    public static final int DEFAULT_ID = 0;

    /**
     * The same instance is registered in onCreateView and unregistered in onDestroy, so it must
     * stay one object for the fragment's life.
     */
    public final DownloadProgressReceiver downloadReceiver = new DownloadProgressReceiver();
    /**
     * Handles three menu ids: confirm, exit and select all. Any other id returns false so the
     * click is not consumed.
     */
    public final MenuItem.OnMenuItemClickListener menuClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public final boolean onMenuItemClick(MenuItem item) {
            int itemId = item.getItemId();
            int i = 0;
            // Branch order: neither confirm nor exit means select all (or an unknown id), exit
            // falls through to the block after the select-all code, and confirm reaches the final
            // block.
            if (itemId != R.id.operation_confirm) {
                if (itemId != R.id.operation_exit) {
                    if (itemId != R.id.operation_select_all) {
                        return false;
                    }
                    WebFilesAdapter adapter = (WebFilesAdapter) WebFilesFragment.this.binding.webList.getAdapter();
                    if (adapter == null) {
                        return false;
                    }
                    int icon;
                    // The title tells whether this press selects or clears all items
                    if (item.getTitle().equals(WebFilesFragment.this.getString(R.string.operation_select_all))) {
                        int count = adapter.getItemCount();
                        for (; i < count; i++) {
                            DownloadRecord record = adapter.getFile(i);
                            if (record != null) {
                                record.selected = true;
                                adapter.notifyItemChanged(i);
                            }
                        }
                        // After this title swap, the next press fails the title check and clears
                        // all selections instead.
                        item.setTitle(WebFilesFragment.this.getString(R.string.operation_cancel_all));
                        icon = R.drawable.ic_select_cancel;
                    } else {
                        int count = adapter.getItemCount();
                        for (int j = 0; j < count; j++) {
                            DownloadRecord record = adapter.getFile(j);
                            if (record != null) {
                                record.selected = false;
                                adapter.notifyItemChanged(j);
                            }
                        }
                        item.setTitle(WebFilesFragment.this.getString(R.string.operation_select_all));
                        icon = R.drawable.ic_select_all;
                    }
                    item.setIcon(icon);
                    return true;
                }
                // Exit: selection flags are cleared without per-row notifications before the
                // adapter leaves selecting mode.
                WebFilesAdapter adapter = (WebFilesAdapter) WebFilesFragment.this.binding.webList.getAdapter();
                if (adapter == null) {
                    return false;
                }
                int count = adapter.getItemCount();
                for (int j = 0; j < count; j++) {
                    DownloadRecord record = adapter.getFile(j);
                    if (record != null) {
                        record.selected = false;
                    }
                }
                adapter.setSelecting(false);
                WebFilesFragment fragment = WebFilesFragment.this;
                WebFilesBinding views = fragment.binding;
                // Restores the select-all item, hides the operation bar, shows the bottom layout
                // and sets operationMode to 0.
                closeOperations(fragment, views.operations, views.bottomLayout);
                return true;
            }
            WebFilesAdapter adapter = (WebFilesAdapter) WebFilesFragment.this.binding.webList.getAdapter();
            if (adapter == null) {
                return false;
            }
            int count = adapter.getItemCount();
            WebFilesFragment fragment = WebFilesFragment.this;
            int mode = fragment.operationMode;
            // With operationMode 0, nothing runs and a toast asks the user to choose again.
            if (mode != 0) {
                // Index 0 opens the delete dialog and index 3 imports. Any other index runs
                // neither, but the bar still closes below.
                int index = ModeMapper.ordinalOf(mode);
                if (index != 0) {
                    if (index == 3) {
                        // Collects the file paths of selected records as the import list.
                        ArrayList<String> list = new ArrayList<>();
                        for (int j = 0; j < count; j++) {
                            DownloadRecord record = adapter.getFile(j);
                            if (record.selected) {
                                list.add(record.downloadFile);
                            }
                        }
                        // With nothing selected, no screen is opened, but the selections are still
                        // cleared below.
                        if (!list.isEmpty()) {
                            FragmentActivity activity = WebFilesFragment.this.requireActivity();
                            // In the main activity, a folder picker is added on top of root_main
                            // with the tag folder_data_list, and the web_file_list fragment is
                            // hidden first if present.
                            if (activity instanceof MainActivity) {
                                FolderSelectListFragment folderFragment = FolderSelectListFragment.newInstance(AppContextHolder.getInstance().currentFolderPath, 4, list,
                                        GlobalState.columnCount);
                                FragmentManager manager = activity.getSupportFragmentManager();
                                FragmentTransaction transaction = manager.beginTransaction();
                                Fragment existing = manager.findFragmentByTag("web_file_list");
                                if (existing != null) {
                                    transaction.hide(existing);
                                }
                                transaction.add(R.id.root_main, folderFragment, "folder_data_list");
                                transaction.commit();
                            } else {
                                // Outside the main activity, import directly only while the login is still valid
                                SettingsStore state = SettingsStore.INSTANCE;
                                long lastActive = state.getLastActiveTime();
                                long currentTimeMillis = System.currentTimeMillis();
                                // When CTools.isLogin accepts the last active time, that time is
                                // refreshed to now and the main activity gets the list under
                                // IMPORT_THIS. Otherwise the list goes through the login start
                                // path.
                                if (CTools.isLogin(lastActive, currentTimeMillis)) {
                                    state.setLastActiveTime(currentTimeMillis);
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    intent.putStringArrayListExtra("IMPORT_THIS", list);
                                    ActivityLauncher.start(activity, intent);
                                } else {
                                    ActivityLauncher.startWithLogin(activity, list);
                                }
                            }
                        }
                        // Selection is cleared whether or not anything was imported.
                        for (int j = 0; j < count; j++) {
                            DownloadRecord record = adapter.getFile(j);
                            if (record != null) {
                                record.selected = false;
                            }
                        }
                        adapter.setSelecting(false);
                        resetSelectAllItem(WebFilesFragment.this);
                    }
                } else {
                    // The dialog's cancel button clears the selection. Its confirm button runs the
                    // delete listener with the same count and adapter.
                    AlertDialog.Builder builder = new AlertDialog.Builder(WebFilesFragment.this.binding.webList.getContext());
                    builder.setTitle(R.string.confirm_delete_files)
                            .setNegativeButton(R.string.button_cancel, new ClearSelectionListener(count, adapter))
                            .setPositiveButton(R.string.view_confirm, new DeleteConfirmListener(this, count, adapter));
                    // getWindow is called on the dialog returned by show, so the background is set
                    // on the dialog once it is shown.
                    builder.show().getWindow()
                            .setBackgroundDrawableResource(R.drawable.background_d);
                }
                // The bar closes right after either action starts, so it is already closed while
                // the delete dialog is still open.
                WebFilesFragment fragment2 = WebFilesFragment.this;
                WebFilesBinding views = fragment2.binding;
                closeOperations(fragment2, views.operations, views.bottomLayout);
            } else {
                Toast.makeText(fragment.binding.operations.getContext(), R.string.select_again, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };
    public WebFilesBinding binding;
    /**
     * 0 means no operation is chosen; other values go through ModeMapper.ordinalOf.
     */
    public int operationMode = 4;

    /**
     * Used as the query key in loadFiles. The inflated layout is always R.layout.web_files.
     */
    public final int layoutResId;
    public WebFilesModel viewModel;

    public WebFilesFragment(int i) {
        this.layoutResId = i;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.web_files, viewGroup, false);
        // Holds the id of the view being checked, so that on failure the exception names the first
        // missing view.
        int i = R.id.divider3;
        if (inflate.findViewById(R.id.divider3) != null) {
            i = R.id.file_web_delete;
            TextView textView = inflate.findViewById(R.id.file_web_delete);
            if (textView != null) {
                i = R.id.file_web_import;
                TextView textView2 = inflate.findViewById(R.id.file_web_import);
                if (textView2 != null) {
                    i = R.id.web_file_bottom_layout;
                    Flow flow = inflate.findViewById(R.id.web_file_bottom_layout);
                    if (flow != null) {
                        i = R.id.web_files_divider1;
                        if (inflate.findViewById(R.id.web_files_divider1) != null) {
                            i = R.id.web_list;
                            RecyclerView recyclerView = inflate.findViewById(R.id.web_list);
                            if (recyclerView != null) {
                                i = R.id.web_operations_file_continues;
                                BottomNavView findViewById = inflate.findViewById(R.id.web_operations_file_continues);
                                if (findViewById != null) {
                                    i = R.id.web_select_cancel;
                                    TextView textView3 = inflate.findViewById(R.id.web_select_cancel);
                                    if (textView3 != null) {
                                        // The binding is built only when every required view is
                                        // present. The two dividers are checked but not kept.
                                        this.binding = new WebFilesBinding((ConstraintLayout) inflate, textView, textView2, flow, recyclerView, findViewById, textView3);
                                        WebFilesBinding views = this.binding;
                                        ((ConstraintLayout) inflate).setBackground(new DrawableBackground());
                                        RecyclerView recyclerView2 = views.webList;
                                        FileClickCallback callback = new FileClickCallback() {
                                            @Override
                                            public final void onDownload(DownloadRecord record, View view) {
                                                Toast.makeText(view.getContext(), "\u5f00\u59cb\u4e0b\u8f7d", Toast.LENGTH_SHORT).show();
                                                // The download runs on a background executor and is
                                                // identified by the record's id.
                                                BackgroundExecutor.get().execute(new DownloadTask(view.getContext(), record.id));
                                            }

                                            @Override
                                            public final void onOpen(DownloadRecord entry, View view) {
                                                FileItem item = new FileItem();
                                                // Only the file path is set, since opening the file
                                                // needs nothing else here.
                                                item.path = entry.downloadFile;
                                                UiHelper.openFile(WebFilesFragment.this.requireActivity(), item);
                                            }
                                        };
                                        recyclerView2.setAdapter(new WebFilesAdapter(callback));
                                        RecyclerView recyclerView3 = views.webList;
                                        inflate.getContext();
                                        recyclerView3.setLayoutManager(new LinearLayoutManager(inflate.getContext()));
                                        Menu menu = views.operations.getMenu();
                                        int size = menu.size();
                                        // Every item in the operation bar's menu shares the one
                                        // click listener.
                                        for (int i2 = 0; i2 < size; i2++) {
                                            menu.getItem(i2).setOnMenuItemClickListener(this.menuClickListener);
                                        }
                                        views.operations.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                                        IntentFilter intentFilter = new IntentFilter();
                                        // The receiver listens only for the progress action and
                                        // gets broadcasts only from senders holding the permission
                                        // from CTools. A null handler makes onReceive run on the
                                        // main thread.
                                        intentFilter.addAction(CTools.getDownloadProgress());
                                        if (getActivity() != null) {
                                            getActivity().registerReceiver(this.downloadReceiver, intentFilter, CTools.getDownloadPermission(), null);
                                        }
                                        return inflate;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a required view is missing. The message gives that view's resource
        // name.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            // Unregisters the receiver registered on the activity in onCreateView.
            getActivity().unregisterReceiver(this.downloadReceiver);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The view model is scoped to this fragment, so it outlives the view and keeps its query
        // across view recreation.
        Object model = new ViewModelProvider(this).get(WebFilesModel.class);
        this.viewModel = (WebFilesModel) model;
        // loadFiles needs the adapter that onCreateView set on the list, or it returns without
        // loading.
        loadFiles();
        this.binding.deleteButton.setOnClickListener(new WebFilesClickListener(this, 0));
        this.binding.importButton.setOnClickListener(new ClickHandler(this, 4));
        this.binding.selectCancel.setOnClickListener(new WebFilesClickListener(this, 1));
    }

    /**
     * Reuses the view model's query, creating it once, and keys it by layoutResId. It loads the
     * records right away on the calling thread and binds them to the adapter.
     */
    public final void loadFiles() {
        WebFilesAdapter adapter = (WebFilesAdapter) this.binding.webList.getAdapter();
        if (adapter == null) {
            return;
        }
        WebFilesModel model = this.viewModel;
        int i = this.layoutResId;
        if (model.query == null) {
            model.query = new WebFileQuery();
        }
        WebFileQuery query = model.query;
        if (i != query.key) {
            query.key = i;
        }
        // androidx.paging is not available: the whole list is read at once.
        model.files = new MutableLiveData<>(query.load(requireContext()));
        // files is a new LiveData on each call, so it has no observers yet and the adapter always
        // subscribes to the newly loaded list.
        LiveData<List<DownloadRecord>> liveData = this.viewModel.files;
        if (liveData != null && !liveData.hasObservers()) {
            // The observer is tied to the view lifecycle, so it stops when the view is destroyed.
            liveData.observe(getViewLifecycleOwner(), adapter::setItems);
        }
    }

    /**
     * Static so the menu listener can call it with the binding's views. It is the only code here
     * that sets operationMode to 0.
     */
    public static void closeOperations(WebFilesFragment webFilesFragment, BottomNavView bottomNavView, View view) {
        MenuItem findItem = bottomNavView.getMenu().findItem(R.id.operation_select_all);
        findItem.setTitle(R.string.operation_select_all);
        findItem.setIcon(R.drawable.ic_select_all);
        bottomNavView.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
        webFilesFragment.operationMode = 0;
    }

    /**
     * Shows the operation bar, hides the given view and turns on selecting in the adapter. It
     * leaves operationMode unchanged.
     */
    public final void exitSelectionMode(BottomNavView bottomNavView, View view) {
        bottomNavView.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
        WebFilesAdapter adapter = (WebFilesAdapter) this.binding.webList.getAdapter();
        if (adapter != null) {
            adapter.setSelecting(true);
        }
    }

    /**
     * Returns the select-all item to its first state without touching visibility or operationMode.
     */
    public static void resetSelectAllItem(WebFilesFragment webFilesFragment) {
        MenuItem findItem = webFilesFragment.binding.operations.getMenu().findItem(R.id.operation_select_all);
        findItem.setTitle(R.string.operation_select_all);
        findItem.setIcon(R.drawable.ic_select_all);
    }

    public final class DownloadProgressReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (CTools.getDownloadProgress().equals(intent.getAction())) {
                // Missing extras default to 0, so an intent without an id can only match a record
                // whose id is 0.
                long longExtra = intent.getLongExtra("download_data_id", 0);
                long longExtra2 = intent.getLongExtra("download_progress", 0);
                WebFilesAdapter adapter = (WebFilesAdapter) WebFilesFragment.this.binding.webList.getAdapter();
                if (adapter != null) {

                    // Linear search for the first record with this id. The index stays -1 when no
                    // row matches, and the update is then ignored.
                    int i = 0;
                    int i2 = -1;
                    int count = adapter.getItemCount();
                    // Find the row of the download this progress update belongs to
                    while (true) {
                        if (i < count) {
                            DownloadRecord record = adapter.getFile(i);
                            if (record != null && longExtra == record.id) {
                                i2 = i;
                                break;
                            } else {
                                i++;
                            }
                        } else {
                            break;
                        }
                    }
                    if (i2 != -1) {
                        // Only the matching row stores the new progress and is redrawn.
                        adapter.getFile(i2).progress = longExtra2;
                        adapter.notifyItemChanged(i2);
                    }
                }
            }
        }
    }
}
