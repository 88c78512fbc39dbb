/*
 * Lists a folder on shared storage, lets the user select files and starts an import into the app.
 * onCreateView reads the last import path from SettingsStore, builds the list through loadItems
 * and gives the adapter the shared selectedPaths set. The bottom bar's menuItemListener goes back
 * to FolderListFragment, toggles selection of every file in currentPath, or checks free space and
 * queues the import with a stop dialog. On API levels above 29, onCreate instead registers and
 * launches the system multi-content picker, and onCreateView returns no view.
 */
package com.melrovik.privatebox.layout;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.ActionDispatcher;
import unnamed.BackgroundExecutor;
import unnamed.BaseFragment;
import unnamed.CancelDialogListener;
import unnamed.FadeRunnable;
import unnamed.FileImportAdapter;
import unnamed.FileItem;
import unnamed.FileFilters;
import unnamed.FileListFilter;
import unnamed.FileUtils;
import unnamed.FragmentOwnerMapper;
import unnamed.GlobalState;
import unnamed.PathClickListener;
import unnamed.PermissionUtils;
import unnamed.SearchClickListener;
import unnamed.SettingsStore;
import unnamed.StartStopHolder;
import unnamed.UiHelper;

public class FolderImportListFragment extends BaseFragment
{
    public static final int DEFAULT_VALUE = 0;
    /**
     * Read from the "column-count" argument; 1 or less gives a linear list, more gives a grid.
     * loadItems pads rows by GlobalState.columnCount, not by this field.
     */
    public int columnCount = 1;
    public ProgressView progressView;
    /**
     * From the "folder_path" argument; back navigation and the free-space check use it, while the
     * listing uses currentPath.
     */
    public String folderPath = "";
    public PathNavigatorView pathNavigator;
    public PathClickListener itemListener;
    public RecyclerView fileList;
    public BottomNavigationView operationBar;
    public Dialog progressDialog;
    /**
     * Folder being listed; stays null until onCreateView reads SettingsStore, and select-all does
     * nothing while it is null.
     */
    public String currentPath = null;
    /**
     * Canonical path strings of the chosen files; the same set object is handed to
     * FileImportAdapter and to the confirm step. As a set, selecting the same file twice keeps one
     * entry.
     */
    public final HashSet selectedPaths = new HashSet();
    /**
     * Registered only on API levels above 29; otherwise it stays null and onDestroyView skips it.
     */
    public ActivityResultLauncher<String> resultLauncher;

   public final NavigationBarView.OnItemSelectedListener menuItemListener = new NavigationBarView.OnItemSelectedListener() {
            @Override
            public final boolean onNavigationItemSelected(MenuItem item) {
                String spaceNeeded ;
                switch (item.getItemId()) {
                    case R.id.nav_back -> {
                        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        String pathCheck = folderPath;
                        // If folderPath names a file, the folder list opens at its parent,
                        // otherwise at folderPath itself.
                        File currentFile = new File(folderPath);
                        if (currentFile.isFile())
                            pathCheck = currentFile.getParent();

                        FolderListFragment folderListFrag = FolderListFragment.newInstance(pathCheck, GlobalState.columnCount);

                        // Replaces whatever occupies root_main, tagged "folder_data_list", using
                        // the global column count rather than this fragment's.
                        fragmentTransaction.replace(R.id.root_main, folderListFrag, "folder_data_list");
                        fragmentTransaction.commit();
                        return true;

                    }

                    case R.id.nav_select_all -> {
                        if(currentPath == null) return true;

                        String pathCheck;
                        // The item title doubles as the toggle state. While it shows the
                        // select-all label, a tap adds every file passing SELECT_FILTER and
                        // switches the title; any other title clears the set and switches back.
                        if(item.getTitle().equals("全选"))
                        {
                            File folderPath = new File(currentPath);
                            if(folderPath.isDirectory())
                            {
                                File[] importFiles = folderPath.listFiles(FileFilters.SELECT_FILTER);

                                if(importFiles != null)
                                {
                                    for(File importFile : importFiles)
                                    {
                                        pathCheck = FileUtils.getCanonicalPathOrEmpty(importFile);
                                        // Files whose canonical path comes back empty are left out
                                        // of the selection.
                                        if(!TextUtils.isEmpty(pathCheck))
                                        {
                                            selectedPaths.add(pathCheck);
                                        }

                                    }
                                }
                            }

                            item.setTitle("取消选择");
                            item.setIcon(R.drawable.ic_select_cancel);
                            // Enables or disables the third menu item (index 2) to match whether a
                            // selection exists.
                            operationBar.getMenu().getItem(2).setEnabled(true);
                        }else
                        {
                            selectedPaths.clear();
                            item.setTitle("全选");
                            item.setIcon(R.drawable.ic_select_all);
                            operationBar.getMenu().getItem(2).setEnabled(false);
                        }

                        // Reloads the listing so the adapter redraws with the new selection; this
                        // also saves currentPath back to SettingsStore.
                        refreshList(currentPath);
                        return true;
                    }
                    case R.id.nav_confirm -> {
                        if(!selectedPaths.isEmpty() )
                        {
                            File whereFile = new File(folderPath);
                            // Free space is measured on folderPath's volume; File.getFreeSpace
                            // returns 0 when the path names no partition, which makes any
                            // non-empty selection fail the check below.
                            long availableSpace = whereFile.getFreeSpace();
                            long filesSize = 0;
                            // When folderPath holds this fixed label instead of a path, confirm
                            // does nothing but still reports the item as handled.
                            if("创建私盒根目录".equals(folderPath))
                            {
                                return true;
                            }

                            Iterator iterator = selectedPaths.iterator();

                            while (iterator.hasNext())
                            {
                                spaceNeeded = (String)iterator.next();

                                // File.length gives 0 for a missing file, so vanished selections
                                // add nothing.
                                filesSize += new File(spaceNeeded).length();
                            }

                            // Needs free space of at least twice the selected total: 300 MB
                            // selected requires 600 MB free.
                            if(availableSpace >= filesSize*2)
                            {
                                // Created on first confirm and reused on later ones.
                                if(progressDialog == null)
                                {
                                    progressDialog = UiHelper.createStopDialog(progressView,CancelDialogListener.INSTANCE);
                                }
                                progressDialog.show();
                                BackgroundExecutor.get().execute(new FadeRunnable(FolderImportListFragment.this,16));

                            }else
                            {
                                Toast.makeText(requireActivity(), R.string.error_space_not_full, Toast.LENGTH_SHORT).show();
                                // Returning false tells NavigationBarView not to show the item as
                                // selected.
                                return false;
                            }

                            return true;

                        }else
                        {
                            Toast.makeText(requireActivity(), "没有选择文件", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }




                    default -> {
                        return false;

                    }
                }


            }
        };



    /**
     * Static and UI-free: a missing folder gives an empty list with no padding. Otherwise,
     * importable entries are sorted, then directories come first and files after, each group
     * keeping the sorted order.
     */
    public static List<FileItem> loadItems(String folderPath)
    {
        List items = new ArrayList();
        File root = new File(folderPath);
        if (!root.exists()) {
            return items;

        } else {
            File[] files = root.listFiles(FileListFilter.IMPORTABLE_FILES);
            if (files != null && files.length > 0) {

                FileUtils.sortFiles(files);

                List directories = new ArrayList();
                List fileList = new ArrayList();

                for (File file : files) {
                    String filePath = file.getName();
                    FileItem fileItem = new FileItem();
                    fileItem.isDirectory = file.isDirectory();
                    fileItem.path = file.getPath();
                    // fillFileInfo receives only the name; the full path is set on the line above.
                    FileUtils.fillFileInfo(filePath, fileItem);
                    if (file.isDirectory()) {
                        directories.add(fileItem);

                    } else {
                        fileList.add(fileItem);

                    }
                }

                if (!directories.isEmpty()) {
                    items.addAll(directories);
                }

                if (!fileList.isEmpty()) {
                    items.addAll(fileList);
                }
            }
            // pad the last row with placeholder items
            int itemsSize = items.size() % GlobalState.columnCount;
            // Example: 7 items with GlobalState.columnCount at 3 leave 1, so 2 placeholders of type
            // -4 bring the list to 9. GlobalState.columnCount must not be 0, or the modulo throws
            // ArithmeticException.
            if(itemsSize !=0)
            {
                for(int i = 0; i < GlobalState.columnCount - itemsSize; ++i)
                {
                    FileItem fileItem = new FileItem();
                    // Placeholders carry only type -4 and no path.
                    fileItem.type = -4;

                    items.add(fileItem);
                }
            }

            return items;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            // getInt falls back to 0 when the key is absent, which selects the linear layout.
            this.columnCount = bundle.getInt("column-count");
            this.folderPath = bundle.getString("folder_path");
        }

        // Same API cutoff as onCreateView's SDK_INT > 29 check.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
        {
            ActivityResultContracts.GetMultipleContents contract = new ActivityResultContracts.GetMultipleContents();
            // GetMultipleContents delivers the chosen items as a List of Uri to this dispatcher.
            ActionDispatcher callback2 = new ActionDispatcher(this,17);
            // Registration is allowed only during creation (registerForActivityResult checks it).
            resultLauncher = registerForActivityResult(contract, callback2);
            // Started at once; onDestroyView() stops it.
            resultLauncher.launch("*/*");
        }


    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // On these API levels the fragment shows no UI, so fileList, operationBar and currentPath
        // stay unset and only the picker started in onCreate is used.
        if (Build.VERSION.SDK_INT > 29) return null;
        View rootView = inflater.inflate(R.layout.fragment_folder_import_list, container,
                false);
        UiHelper.setMainTitle(this.requireActivity(), this.getString(R.string.operation_import));
        operationBar = rootView.findViewById(R.id.folder_import_operation);
        operationBar.setOnItemSelectedListener(this.menuItemListener);
        View listView = rootView.findViewById(R.id.file_import_list);
        // If the view is not a RecyclerView, fileList and currentPath remain null.
        if (listView instanceof RecyclerView)
        {
            Context context = listView.getContext();
            fileList = (RecyclerView)listView;
            if (columnCount <= 1)
            {
                fileList.setLayoutManager(new LinearLayoutManager(context));
            } else
            {
                fileList.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            // The permission request is not awaited; the listing below loads at once, before any
            // grant.
            if (!PermissionUtils.hasPermission(this.requireActivity(), "android.permission.READ_EXTERNAL_STORAGE"))
            {
                FileUtils.requestStoragePermission(this.requireActivity());
            }
            currentPath = SettingsStore.INSTANCE.getImportPath();
            List<FileItem> items = loadItems(currentPath);
            // The last argument is true only for exactly one column.
            fileList.setAdapter(new FileImportAdapter(items, selectedPaths, itemListener, columnCount == 1));
        }

        // Any failure here is swallowed, which can leave pathNavigator or progressView null;
        // onDestroyView() checks both.
        try {
            pathNavigator = rootView.findViewById(R.id.import_path_navigator);
            pathNavigator.setLRight(170);
            pathNavigator.setOnItemClickListener(new PathClickListener(this));
            pathNavigator.buildPathViews(this.requireActivity(), currentPath, false);
            progressView = UiHelper.createImportProgressView(this.requireContext(), this.getString(R.string.operation_import));
        } catch (Exception ignored) {}
        View searchBtn = rootView.findViewById(R.id.import_search_file_btn);
        EditText editText = rootView.findViewById(R.id.import_search_file_key);
        searchBtn.setOnClickListener(new SearchClickListener(this, editText, 2));

        return rootView;
    }

    /**
     * Recursive case-insensitive substring match on file names, added to searchResult in walk
     * order. Directories are descended through NON_PRIVATE_FILES but never added themselves, and a
     * null listing is skipped. For example, key "Doc" matches "mydoc.txt".
     */
    public final void searchFiles(File fileOrDir, String key, List<FileItem> searchResult) {
        if (fileOrDir.isFile()) {
            String pathCheck = fileOrDir.getName().toLowerCase();
            if (pathCheck.contains(key.toLowerCase())) {
                FileItem itemData = new FileItem();
                itemData.path = fileOrDir.getPath();
                itemData.isDirectory = false;

                FileUtils.fillFileInfo(fileOrDir.getName(), itemData);
                searchResult.add(itemData);
            }
        } else if (fileOrDir.isDirectory()) {
            File[] files = fileOrDir.listFiles(FileListFilter.NON_PRIVATE_FILES);

            if (files != null) {
                for (File file2 : files) {
                    searchFiles(file2, key, searchResult);
                }
            }
        }

    }


    /**
     * Saves the path to SettingsStore first, then reloads. It does not assign currentPath, so a
     * caller moving to another folder must set that field itself. Without an adapter only the
     * setting changes.
     */
    public final void refreshList(String path)
    {
        SettingsStore.INSTANCE.setImportPath(path);
        List items = loadItems(path);
        FileImportAdapter adapter = (FileImportAdapter)fileList.getAdapter();
        if(adapter != null)
        {
            // Refills the adapter's own list in place, so the list object it was built with stays
            // in use.
            List previousItems = adapter.items;
            previousItems.clear();
            previousItems.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        // pathNavigator and progressView can be null here when onCreateView swallowed a failure or
        // returned early.
        if(pathNavigator != null) {
            pathNavigator.clearFolders();
        }
        pathNavigator = null;

        if(progressView != null) {
            progressView.reset();
        }

        if(resultLauncher != null) {
            // Releases the launcher's callback; it is registered again only when onCreate runs
            // anew.
            resultLauncher.unregister();
        }

        progressView = null;
        itemListener = null;
    }

    public interface ImportCallback
    {
    }
}
