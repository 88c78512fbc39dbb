/*
 * Lets the user pick a target folder and then start a background operation on a list of selected
 * paths. newInstance packs the arguments, onCreate unpacks them, and onCreateView picks a start
 * folder and a list builder based on operationType. Taps on the path navigator and on list items
 * lead to refreshList, which swaps the adapter's contents in place. The bottom bar either goes
 * back through showCurrentFolder or confirms. Confirming checks free space, shows a stoppable
 * progress dialog and runs an OperationTask built from folderPath, exportPaths and currentPath.
 */
package com.melrovik.privatebox.layout;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.melrovik.privatebox.R;
import com.melrovik.privatebox.view.PathNavigatorView;
import com.melrovik.privatebox.view.ProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppContextHolder;
import unnamed.BackgroundExecutor;
import unnamed.BaseFragment;
import unnamed.CancelDialogListener;
import unnamed.FileClickListener;
import unnamed.FileFilters;
import unnamed.FileItem;
import unnamed.FileListFilter;
import unnamed.FileUtils;
import unnamed.FolderItemListener;
import unnamed.FolderSelectAdapter;
import unnamed.GlobalState;
import unnamed.OperationCodec;
import unnamed.SettingsStore;
import unnamed.TaskRunnable;
import unnamed.UiHelper;
import unnamed.WebPreferencesFragment;

/**
 * Must be created through newInstance, because that is the only place itemListener is set.
 */
public class FolderSelectListFragment extends BaseFragment {

    public static final int NONE = 0;
    /**
     * Read from the arguments. 1 or less gives a linear list, and more gives a grid with that many
     * columns.
     */
    public int columnCount = 1;
    /**
     * The path given by the caller. A sentinel string here blocks the back button and skips the
     * space check and progress setup on confirm.
     */
    public String folderPath = "";
    /**
     * The folder shown when the view is built, and the base path handed to OperationTask on
     * confirm.
     */
    public String currentPath;
    public RecyclerView fileRecyclerView;
    public FolderItemListener itemListener;
    /**
     * Decoded from the "FolderOperation" argument by OperationCodec. It stays 0 when that argument
     * is missing or empty.
     */
    public int operationType;
    public ProgressView progressView;
    public Dialog progressDialog;
    public PathNavigatorView pathNavigator;
    public OperationTask operationTask;
    /**
     * Strings that are parsed as Uris when the free space is checked.
     */
    public ArrayList<String> exportPaths;

    public final NavigationBarView.OnItemSelectedListener navListener = new BottomNavListener() {
        @Override
        public final boolean onNavigationItemSelected(MenuItem menuItem) {
            int id = menuItem.getItemId();
            if (id == R.id.nav_back) {
                // While folderPath holds the sentinel, back does not leave. It shows a toast and
                // consumes the tap.
                if ("创建私盒根目录".equals(FolderSelectListFragment.this.folderPath)) {
                    AppContextHolder contextHolder = AppContextHolder.getInstance();
                    Toast.makeText(contextHolder.context, R.string.select_root_path, Toast.LENGTH_LONG).show();
                    return true;
                } else {
                    FolderSelectListFragment.showCurrentFolder(FolderSelectListFragment.this);
                    return true;
                }
            } else if (id != R.id.nav_confirm) {
                FolderSelectListFragment.showCurrentFolder(FolderSelectListFragment.this);
                return false;
            } else {
                if (!"创建私盒根目录".equals(FolderSelectListFragment.this.folderPath)) {
                    {
                        // 剩余空间需不少于所选文件总大小的两倍
                        File file = new File(FolderSelectListFragment.this.currentPath);
                        // Example: selected files of 300 MB and 200 MB need at least 1000 MB free.
                        // Any file whose size comes back as -1 adds nothing to the total.
                        long freeSize = file.getFreeSpace();
                        long importSize = 0;
                        if (FolderSelectListFragment.this.exportPaths != null) {
                            for (String path : FolderSelectListFragment.this.exportPaths) {
                                long fileSize = FileUtils.getUriFileSize(AppContextHolder.getInstance().context, Uri.parse(path));
                                if (fileSize != -1) {
                                    importSize = importSize + fileSize;
                                }
                            }
                        }
                        if (freeSize < importSize * 2) {
                            Toast.makeText(FolderSelectListFragment.this.requireActivity(), R.string.error_space_not_full, Toast.LENGTH_SHORT).show();
                            FolderSelectListFragment.showCurrentFolder(FolderSelectListFragment.this);
                            return false;
                        }
                    }

                    // Only the dialog title depends on the operation: 2 uses file_move, 4 uses
                    // operation_import, and every other value uses decrypt_export.
                    int operation = FolderSelectListFragment.this.operationType;
                    if (operation == 2) {
                        FolderSelectListFragment.this.progressView = UiHelper.createImportProgressView(FolderSelectListFragment.this.requireContext(), FolderSelectListFragment.this.getString(R.string.file_move));
                    } else if (operation == 4) {
                        FolderSelectListFragment.this.progressView = UiHelper.createImportProgressView(FolderSelectListFragment.this.requireContext(), FolderSelectListFragment.this.getString(R.string.operation_import));
                    } else {
                        FolderSelectListFragment.this.progressView = UiHelper.createImportProgressView(FolderSelectListFragment.this.requireContext(), FolderSelectListFragment.this.getString(R.string.decrypt_export));
                    }
                }

                // The dialog is built and shown only the first time. A second confirm reuses the
                // existing dialog without calling show again.
                if (FolderSelectListFragment.this.progressDialog == null && FolderSelectListFragment.this.progressView != null) {
                    FolderSelectListFragment.this.progressDialog = UiHelper.createStopDialog(
                            FolderSelectListFragment.this.progressView, CancelDialogListener.INSTANCE);
                    FolderSelectListFragment.this.progressDialog.show();
                }

                FolderSelectListFragment fragment = FolderSelectListFragment.this;
                // The task copies folderPath, exportPaths and currentPath at confirm time.
                // currentPath becomes its basePath.
                fragment.operationTask = fragment.new OperationTask(fragment.folderPath, fragment.exportPaths, fragment.currentPath, AppContextHolder.getInstance().context);
                // `this` here is the listener itself, so TaskRunnable reaches the fragment and its
                // operationTask through the listener's outer and fragment fields.
                BackgroundExecutor.getExecutor().execute(new TaskRunnable(this, 20));
                return true;
            }
        }
    };

    /**
     * Takes the user back from the picker. Which screen is restored depends on operationType.
     */
    public static void showCurrentFolder(FolderSelectListFragment fragment) {
        FragmentActivity host = fragment.requireActivity();
        if (4 == fragment.operationType) {
            FragmentManager fm = host.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // If a "web_file_list" fragment exists, it is shown again and this picker is removed
            // in the same transaction.
            Fragment frg = fm.findFragmentByTag("web_file_list");
            if (frg != null) {
                transaction.show(frg);
                transaction.remove(fragment);
            } else {
                String fileSelectPath = AppContextHolder.getInstance().currentFolderPath;
                // With no saved folder path there is nothing to go back to, so the method returns
                // before commit and the transaction is dropped.
                if (!TextUtils.isEmpty(fileSelectPath)) {
                    transaction.replace(R.id.root_main, FolderListFragment.newInstance(fileSelectPath, GlobalState.columnCount), "folder_data_list");
                } else {
                    return;
                }
            }
            transaction.commit();
        } else if (5 == fragment.operationType) {
            FragmentManager fm = host.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // The settings fragment always goes into yaokan_activity_layout under
            // "web_setting_list": through add when none is tagged yet, through replace otherwise.
            if (fm.findFragmentByTag("web_setting_list") == null) {
                transaction.add(R.id.yaokan_activity_layout, new WebPreferencesFragment(), "web_setting_list");
            } else {
                transaction.replace(R.id.yaokan_activity_layout, new WebPreferencesFragment(), "web_setting_list");
            }
            transaction.commit();
        } else {
            FragmentManager fm = host.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            File folder = new File(fragment.folderPath);
            String path;
            // If folderPath points to a file, its parent folder opens, so the list shows the
            // folder that contains it.
            if (folder.isFile()) {
                path = folder.getParent();
            } else {
                path = fragment.folderPath;
            }
            // The folder list is rebuilt with GlobalState.columnCount, not with this fragment's
            // own columnCount.
            transaction.replace(R.id.root_main, FolderListFragment.newInstance(path, GlobalState.columnCount), "folder_data_list");
            transaction.commit();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The keys match the ones newInstance writes.
            this.columnCount = bundle.getInt("column-count");
            this.folderPath = bundle.getString("folder_path");
            this.exportPaths = bundle.getStringArrayList("exportPaths");
            String operation = bundle.getString("FolderOperation");
            if (!TextUtils.isEmpty(operation)) {
                // fromName reverses the OperationCodec.toName call in newInstance, so the int
                // survives the trip through the Bundle as a name.
                this.operationType = OperationCodec.fromName(operation);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder_select_list, container, false);

        if (5 != this.operationType) {
            UiHelper.setMainTitle(requireActivity(), "选择目标");
        }

        BottomNavigationView bottomNav = view.findViewById(R.id.folder_select_operation);
        bottomNav.setOnItemSelectedListener(this.navListener);

        View view2 = view.findViewById(R.id.file_select_list);
        // If the list view is not a RecyclerView, the bottom bar still works but no list or
        // navigator is set up.
        if (view2 instanceof RecyclerView) {
            AppContextHolder contextHolder = AppContextHolder.getInstance();
            Context context = contextHolder.context;
            this.fileRecyclerView = (RecyclerView) view2;

            if (this.columnCount <= 1) {
                this.fileRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                this.fileRecyclerView.setLayoutManager(new GridLayoutManager(context, this.columnCount));
            }

            View pathNavigator = view.findViewById(R.id.select_path_navigator);
            this.pathNavigator = (PathNavigatorView) pathNavigator;

            List<FileItem> files;

            // Operations 2 and 4 start in the app's current folder and list only directories. The
            // other operations list files from a start folder that depends on the operation.
            if (2 == this.operationType || 4 == this.operationType) {
                this.currentPath = AppContextHolder.getInstance().currentFolderPath;
                files = this.buildDirectoryList(this.currentPath);

                try {
                    // Errors from the navigator are swallowed, so the list below is still attached
                    // even if the breadcrumb cannot be built.
                    this.pathNavigator.buildPathViews(this.requireActivity(), this.currentPath, true);
                    this.pathNavigator.setOnItemClickListener(new FileClickListener(this, 0));
                } catch (Exception ignored) {

                }
            } else if (3 == this.operationType) {
                this.currentPath = FileUtils.getDownloadsDirPath();
                // If the downloads path comes back empty, the picker falls back to the last folder
                // stored in SettingsStore.
                if ("".equals(this.currentPath)) {
                    this.currentPath = SettingsStore.INSTANCE.getLastSelectPath();
                }
                files = this.buildFilteredList(this.currentPath);

                try {
                    this.pathNavigator.buildPathViews(this.requireActivity(), this.currentPath, false);
                    this.pathNavigator.setOnItemClickListener(new FileClickListener(this, 1));
                } catch (Exception ignored) {

                }
            } else if (5 == this.operationType) {
                this.currentPath = FileUtils.getDownloadCacheDir(this.requireActivity());
                files = this.buildFilteredList(this.currentPath);

                try {
                    this.pathNavigator.buildPathViews(this.requireActivity(), this.currentPath, false);
                    this.pathNavigator.setOnItemClickListener(new FileClickListener(this, 1));
                } catch (Exception ignored) {

                }
            } else {
                this.currentPath = SettingsStore.INSTANCE.getLastSelectPath();
                files = this.buildFilteredList(this.currentPath);

                try {
                    this.pathNavigator.buildPathViews(this.requireActivity(), this.currentPath, false);
                    this.pathNavigator.setOnItemClickListener(new FileClickListener(this, 1));
                } catch (Exception ignored) {

                }
            }

            // The adapter gets the list and the item listener. The third argument tells it whether
            // the list is a single column.
            FolderSelectAdapter adapter = new FolderSelectAdapter(files, this.itemListener, 1 == this.columnCount);
            this.fileRecyclerView.setAdapter(adapter);
        }

        return view;
    }

    /**
     * Lists the folders of path for picking a destination, with a type -3 add-folder entry first.
     * Entries are not sorted.
     */
    public final List<FileItem> buildDirectoryList(String path) {
        ArrayList<FileItem> fileItems = new ArrayList<>();
        // A null or blank path gives a list with no entries, and since 0 leaves no remainder, no
        // padding is added either.
        if (path != null && !path.trim().isEmpty()) {
            FileItem addItem = new FileItem();
            addItem.name = "添加目录";
            addItem.path = path;
            addItem.type = -3;
            addItem.isDirectory = false;
            fileItems.add(addItem);

            // Only entries the NON_PRIVATE_DIRECTORIES filter accepts are listed. A null result
            // from listFiles, which happens when the path is not a readable directory, leaves only
            // the add entry.
            File[] fileArray = new File(path).listFiles(FileListFilter.NON_PRIVATE_DIRECTORIES);
            if (fileArray != null && fileArray.length > 0) {
                for (File file : fileArray) {
                    String name = file.getName();
                    FileItem fileItem = new FileItem();
                    fileItem.isDirectory = file.isDirectory();
                    fileItem.path = file.getPath();
                    // fillFileInfo fills in the rest of the item from the file name.
                    FileUtils.fillFileInfo(name, fileItem);

                    fileItems.add(fileItem);
                }
            }
        }

        // 用空位补齐最后一行
        int remainder = fileItems.size() % GlobalState.columnCount;
        // GlobalState.columnCount must be nonzero or the modulo throws. Example: with 4 and 6 items
        // the remainder is 2, so two type -4 placeholders make 8.
        if (remainder != 0) {
            for (int i = 0; i < GlobalState.columnCount - remainder; i++) {
                FileItem placeholder = new FileItem();
                placeholder.type = -4;
                fileItems.add(placeholder);
            }
        }

        return fileItems;
    }

    /**
     * Static and reads no fragment state, so it can also be called without an instance.
     */
    public static List<FileItem> buildFilteredList(String path) {
        ArrayList<FileItem> fileItems = new ArrayList<>();
        if (path != null && !path.trim().isEmpty()) {
            FileItem addItem = new FileItem();
            addItem.name = "添加目录";
            addItem.path = path;
            addItem.type = -3;
            addItem.isDirectory = false;
            fileItems.add(addItem);

            // Entries are sorted with FileUtils.sortFiles before they are turned into items.
            File[] fileArray = new File(path).listFiles(FileFilters.EXISTING_ENTRIES);
            if (fileArray != null && fileArray.length > 0) {
                FileUtils.sortFiles(fileArray);

                for (File file : fileArray) {
                    String name = file.getName();
                    // Names containing ".pbcache" or ".privatebox" are left out of the list.
                    if (!name.contains(".pbcache") && !name.contains(".privatebox")) {
                        FileItem fileItem = new FileItem();
                        fileItem.isDirectory = file.isDirectory();
                        fileItem.path = file.getPath();
                        FileUtils.fillFileInfo(name, fileItem);

                        fileItems.add(fileItem);
                    }
                }
            }

            // 用空位补齐最后一行
            int remainder = fileItems.size() % GlobalState.columnCount;
            if (remainder != 0) {
                for (int i = 0; i < GlobalState.columnCount - remainder; i++) {
                    FileItem placeholder = new FileItem();
                    placeholder.type = -4;
                    fileItems.add(placeholder);
                }
            }
        }

        return fileItems;
    }

    /**
     * Called when the user moves to another folder.
     */
    public final void refreshList(String path) {
        List<FileItem> files;
        if (2 == this.operationType || 4 == this.operationType) {
            files = this.buildDirectoryList(path);
        } else {
            // Outside operations 2 and 4, the folder is saved as the last selected path, which
            // later opens of those operations use as their start.
            SettingsStore.INSTANCE.setLastSelectPath(path);
            files = this.buildFilteredList(path);
        }

        // The adapter's own list is cleared and refilled in place, not replaced. If no adapter is
        // attached, nothing changes.
        FolderSelectAdapter adapter = (FolderSelectAdapter) this.fileRecyclerView.getAdapter();
        if (adapter != null) {
            List<FileItem> data = adapter.items;
            data.clear();
            data.addAll(files);
            // notifyDataSetChanged rebinds every row, which suits a full list swap.
            adapter.notifyDataSetChanged();
        }
    }

    public static FolderSelectListFragment newInstance(String savePath, int operationType, ArrayList<String> exportPaths, int columnCount) {
        FolderSelectListFragment fragment = new FolderSelectListFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putString("folder_path", savePath);
        // The operation is stored by name, and onCreate turns it back into an int.
        args.putString("FolderOperation", OperationCodec.toName(operationType));
        args.putStringArrayList("exportPaths", exportPaths);
        fragment.setArguments(args);
        // The item listener is not kept in the Bundle, so it only exists on an instance made by
        // this method.
        fragment.itemListener = new FolderItemListener(fragment);
        return fragment;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clears the navigator's folders and resets the progress view before dropping them, so no
        // views are held after the view is destroyed.
        PathNavigatorView navigator = this.pathNavigator;
        if (navigator != null) {
            navigator.clearFolders();
        }
        this.pathNavigator = null;
        ProgressView progress = this.progressView;
        if (progress != null) {
            progress.reset();
        }
        this.progressView = null;
        this.itemListener = null;
    }

    /**
     * The bottom bar's listener. The task it starts and the task's result reach the fragment
     * through outer (also named fragment).
     */
    public abstract class BottomNavListener implements NavigationBarView.OnItemSelectedListener {
        public final FolderSelectListFragment outer = FolderSelectListFragment.this;
        public final FolderSelectListFragment fragment = FolderSelectListFragment.this;
    }

    /**
     * Holds what the background job needs: the destination folder, the selected paths, the base
     * path and an application context. totalSize starts at 0.
     */
    public final class OperationTask {
        public final FolderSelectListFragment outer = FolderSelectListFragment.this;
        public final FolderSelectListFragment fragment = FolderSelectListFragment.this;
        public long totalSize = 0L;
        public final String folderPath;
        public final String basePath;
        public final Context context;
        public final List<String> paths;

        /**
         * The order of the arguments matters: the confirm handler passes folderPath, exportPaths,
         * currentPath and then the context.
         */
        public OperationTask(String folderPath, List<String> paths, String basePath, Context context) {
            this.folderPath = folderPath;
            this.basePath = basePath;
            this.context = context;
            this.paths = paths;
        }
    }
}
