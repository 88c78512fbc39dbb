/*
 * Shows the entries of one folder in a RecyclerView and lets the user pick files for delete, move
 * or export through two bottom bars. The folder is loaded through an activity-scoped
 * FolderViewModel, whose LiveData feeds the FileListAdapter through a ResultConsumer. Picking an
 * operation in mainOperationsView stores it in operationType, hides that bar and shows
 * continueOperationsView, where select-all, confirm and exit act on the adapter's selected flags.
 * Confirm hands the selected paths to a dialog, a FolderSelectListFragment or the export popup,
 * then swaps the bars back and resets operationType. navigateTo reloads the list for another
 * folder, and onDestroyView releases the popup and clears cache folders.
 */
package com.melrovik.privatebox.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationBarView;
import com.melrovik.privatebox.R;
import com.melrovik.privatebox.view.BottomNavView;
import com.melrovik.privatebox.view.PathNavigatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import unnamed.ActionClickListener;
import unnamed.ActionDispatcher;
import unnamed.AppContextHolder;
import unnamed.BaseFragment;
import unnamed.ClickDispatcher;
import unnamed.ClickHandler;
import unnamed.ConfirmClickListener;
import unnamed.FileItem;
import unnamed.FileListAdapter;
import unnamed.FileListFilter;
import unnamed.FileUtils;
import unnamed.FolderViewModel;
import unnamed.GlobalState;
import unnamed.ModeMapper;
import unnamed.PdfRecord;
import unnamed.PopupActionListener;
import unnamed.PrivateBoxIcon;
import unnamed.ReaderFragment;
import unnamed.RecordDatabase;
import unnamed.ResultConsumer;
import unnamed.SearchClickListener;
import unnamed.TxtReaderFragment;
import unnamed.UiHelper;
import unnamed.ViewClickListener;

public class FolderListFragment extends BaseFragment {

    /**
     * operationType is set back to this value by exitSelectionMode when a selection ends.
     */
    public static final int NONE = 0;
    public static final int NO_FLAG = 0;

    // 0: none, 1: delete, 2: move, 3: export
    public int operationType = 3;

    public RecyclerView fileRecyclerView;
    /**
     * Read from the "column-count" argument; 1 or less gives a single-column list, any larger
     * value a grid with that many columns.
     */
    public int columnCount = 1;

    /**
     * Read from the "FolderPath" argument, prefixed with the app root path in onCreateView when it
     * does not already contain it, and replaced by navigateTo.
     */
    public String folderPath = "";
    public View rootView;

    /**
     * Last screen width used to size the list; navigateTo compares against it so the list is
     * resized only when the width has changed.
     */
    public int screenWidth = 0;

    /**
     * Holds the delete, move and export items; only this bar or continueOperationsView is visible
     * at a time.
     */
    public BottomNavView mainOperationsView;
    /**
     * Holds select-all, confirm and exit; its confirm item gets its title and icon from whichever
     * operation opened it.
     */
    public BottomNavView continueOperationsView;

    /**
     * Built once per view in onCreateView, shown when export is confirmed, and dismissed and
     * nulled in onDestroyView.
     */
    public PopupWindow exportPopup;
    public AlertDialog confirmDialog;
    public AlertDialog progressDialog;
    public PathNavigatorView pathNavigator;

    /**
     * One listener serves both bars, so a single switch covers the operation items and the
     * selection items.
     */
    public final NavigationBarView.OnItemSelectedListener navigationListener
            = new NavigationListener() {
        @Override
        public final boolean onNavigationItemSelected(MenuItem item) {
            FileListAdapter listAdapter;
            HashSet<String> selectedPaths;
            int itemId = item.getItemId();
            switch (itemId) {
                case R.id.operation_delete:
                    // operationType must be set before enterSelectionMode, which copies it into
                    // the adapter's viewMode.
                    operationType = 1;
                    // The same confirm item is reused for every operation, so its title and icon
                    // are rewritten on each entry.
                    MenuItem confirmAction = continueOperationsView.getMenu()
                            .findItem(R.id.operation_confirm);
                    confirmAction.setTitle(R.string.view_confirm);
                    confirmAction.setIcon(R.drawable.ic_delete);
                    enterSelectionMode(FolderListFragment.this, continueOperationsView, mainOperationsView);
                    return true;

                case R.id.operation_move:
                    operationType = 2;
                    MenuItem moveAction = continueOperationsView.getMenu()
                            .findItem(R.id.operation_confirm);
                    moveAction.setTitle(R.string.move_target_folder);
                    moveAction.setIcon(R.drawable.button_back);
                    enterSelectionMode(FolderListFragment.this, continueOperationsView, mainOperationsView);
                    return true;

                case R.id.operation_export:
                    operationType = 3;
                    MenuItem exportAction = continueOperationsView.getMenu()
                            .findItem(R.id.operation_confirm);
                    exportAction.setTitle(R.string.select_target_folder);
                    exportAction.setIcon(R.drawable.ic_data_export);
                    enterSelectionMode(FolderListFragment.this, continueOperationsView, mainOperationsView);
                    return true;

                case R.id.operation_select_all:
                    // Select-all is a toggle keyed on the item's current title: the select-all
                    // title selects, any other title clears every selection.
                    listAdapter = (FileListAdapter) fileRecyclerView.getAdapter();
                    if (listAdapter != null) {
                        CharSequence menuTitle = item.getTitle();
                        if (menuTitle.equals(getString(R.string.operation_select_all))) {
                            int itemCount = listAdapter.getItemCount();
                            for (int idx = 0; idx < itemCount; idx++) {
                                FileItem entry = listAdapter.getItem(idx);
                                // Entries with a negative type (special rows) are never selected by select-all.
                                if (entry.type < 0) {
                                    continue;
                                }
                                // For example, a folder holding only hidden files has each of them
                                // passed to FileUtils.clearDirectory and is then selected, while a
                                // folder with one visible file is skipped; this clearing runs
                                // while selecting, before the user confirms.
                                if (FolderListFragment.this.operationType == 1) {
                                    // a folder is only selectable for deletion when it holds no visible files;
                                    // its hidden content is cleared first
                                    File pathObj = new File(entry.path);
                                    if (pathObj.isDirectory()) {
                                        File[] subItems = pathObj.listFiles();
                                        // A null listing skips the entry; an empty array skips the
                                        // checks and the folder is selected, and a non-directory
                                        // entry is selected without any check.
                                        if (subItems == null) {
                                            continue;
                                        } else if (subItems.length != 0) {
                                            boolean hasVisible = false;
                                            for (File sub : subItems) {
                                                if (!sub.isHidden()) {
                                                    hasVisible = true;
                                                    break;
                                                }
                                            }
                                            if (hasVisible) {
                                                continue;
                                            } else {
                                                for (File sub : subItems) {
                                                    FileUtils.clearDirectory(sub);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Outside delete mode only regular files can be selected, so
                                    // folders are skipped.
                                    File currentPath = new File(entry.path);
                                    if (!currentPath.isFile()) {
                                        continue;
                                    }
                                }
                                entry.selected = true;
                            }
                            listAdapter.notifyDataSetChanged();
                            // The title flips so the next tap runs the clearing branch;
                            // exitSelectionMode and refreshControls set it back.
                            item.setTitle(getString(R.string.operation_cancel_all));
                            item.setIcon(R.drawable.ic_select_cancel);
                        } else {
                            int itemCount = listAdapter.getItemCount();
                            for (int idx = 0; idx < itemCount; idx++) {
                                FileItem entry = listAdapter.getItem(idx);
                                if (entry.selected) {
                                    entry.selected = false;
                                }
                            }
                            listAdapter.notifyDataSetChanged();
                            item.setTitle(getString(R.string.operation_select_all));
                            item.setIcon(R.drawable.ic_select_all);
                        }
                    }
                    return true;
                case R.id.operation_confirm:
                    listAdapter = (FileListAdapter) fileRecyclerView.getAdapter();
                    selectedPaths = new HashSet<>(); // HashSet does not allow duplicates
                    // Only entries flagged selected are collected, whatever the bar's select-all
                    // state shows.
                    if (listAdapter != null) {
                        int itemCount = listAdapter.getItemCount();
                        for (int idx = 0; idx < itemCount; idx++) {
                            FileItem entry = listAdapter.getItem(idx);
                            if (entry.selected) {
                                selectedPaths.add(entry.path);
                            }
                        }
                    }
                    // With nothing selected a toast is shown and the method returns early, so the
                    // bars stay in selection mode for another try.
                    if (!selectedPaths.isEmpty()) {
                        // With operationType 0 nothing is started, yet selection mode is still
                        // left below.
                        if (operationType != 0) {
                            // The branch taken depends on the code ModeMapper.ordinalOf returns
                            // for the current operationType: 0 opens the confirmation dialog, 1
                            // opens folder selection, 2 shows the export popup.
                            int operationCode = ModeMapper.ordinalOf(operationType);
                            if (operationCode == 0) {
                                AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(fileRecyclerView.getContext());
                                confirmBuilder.setTitle(R.string.confirm_delete_files);
                                // Here this is the listener instance, not the fragment; both
                                // dialog buttons get the same selected paths and adapter, with
                                // codes 2 and 0.
                                confirmBuilder.setNegativeButton(R.string.button_cancel, new ConfirmClickListener(this, selectedPaths, listAdapter, 2));
                                confirmBuilder.setPositiveButton(R.string.view_confirm, new ActionClickListener(this, selectedPaths, listAdapter, 0));
                                AlertDialog confirmDlg = confirmBuilder.show();
                                Window dialogWindow = confirmDlg.getWindow();
                                dialogWindow.setBackgroundDrawableResource(R.drawable.background_d);
                            } else if (operationCode == 1) {
                                // Replaces the whole root_main container, passing the current
                                // folder, the operation type, the selected paths as a list and the
                                // global column count, under the tag "folder_data_list".
                                FragmentManager fragmentManager = FolderListFragment.this.requireActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                ArrayList<String> pathList = new ArrayList<>(selectedPaths);
                                fragmentTransaction.replace(R.id.root_main,
                                        FolderSelectListFragment
                                                .newInstance(folderPath, FolderListFragment.this.operationType, pathList, GlobalState.columnCount)
                                        , "folder_data_list");
                                fragmentTransaction.commit();
                            } else if (operationCode == 2) {
                                Point screenSize = UiHelper.getScreenSize(FolderListFragment.this.requireContext());
                                float screenDensity = UiHelper.getDensity(FolderListFragment.this.requireContext());
                                // Offsets are in pixels scaled by density: on a 1080-wide screen
                                // at density 2.75, x is 1080 - 66 = 1014 and y is -165 from the
                                // bottom.
                                exportPopup.showAtLocation(
                                        continueOperationsView,
                                        Gravity.BOTTOM,
                                        screenSize.x - Math.round(24 * screenDensity),
                                        Math.round(-60 * screenDensity));
                            }
                        }
                    } else {
                        Toast.makeText(FolderListFragment.this.continueOperationsView.getContext(), R.string.select_again, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    // Reached after a branch has been started with the current operationType;
                    // exitSelectionMode then resets it to NONE.
                    exitSelectionMode(FolderListFragment.this, continueOperationsView, mainOperationsView);
                    return true;
                case R.id.operation_exit:
                    listAdapter = (FileListAdapter) fileRecyclerView.getAdapter();
                    if (listAdapter != null) {
                        FileListAdapter currentAdapter = listAdapter;
                        int prevMode = operationType;
                        // viewMode takes the operation still in force, since exitSelectionMode
                        // resets operationType only afterwards.
                        currentAdapter.selectionMode = false;
                        currentAdapter.viewMode = prevMode;
                        int count = currentAdapter.getItemCount();
                        // Every entry's selected flag is cleared, so the next selection starts
                        // empty; null entries are skipped.
                        for (int idx = 0; idx < count; idx++) {
                            FileItem itemData = currentAdapter.getItem(idx);
                            if (itemData != null) {
                                itemData.selected = false;
                            }
                        }
                        currentAdapter.notifyDataSetChanged();
                    }
                    exitSelectionMode(FolderListFragment.this, continueOperationsView, mainOperationsView);
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * Shows bottomNavView, hides operationsView and switches the adapter into selection mode with
     * the fragment's current operationType as viewMode; nothing happens to the adapter when none
     * is attached.
     */
    public static void enterSelectionMode(FolderListFragment fragment, BottomNavView bottomNavView, BottomNavView operationsView) {
        FolderListFragment folderListFragment = fragment;
        BottomNavView bottomNavView2 = bottomNavView;
        BottomNavView bottomNavView3 = operationsView;
        bottomNavView2.setVisibility(View.VISIBLE);
        bottomNavView3.setVisibility(View.GONE);
        FileListAdapter listAdapter = (FileListAdapter) folderListFragment.fileRecyclerView.getAdapter();
        if (listAdapter != null) {
            int mode = folderListFragment.operationType;
            listAdapter.selectionMode = true;
            listAdapter.viewMode = mode;
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.columnCount = getArguments().getInt("column-count");
            this.folderPath = getArguments().getString("FolderPath");
        }
    }

    /**
     * Assigned only in newInstance, handed to the adapter in onCreateView and nulled in
     * onDestroyView.
     */
    public FolderItemClickHandler itemClickHandler;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception while building the view is logged and onCreateView returns null.
        try {
            rootView = inflater.inflate(R.layout.fragment_folder_list, container, false);
            // get sub widgets
            mainOperationsView = rootView.findViewById(R.id.main_operations);
            continueOperationsView = rootView.findViewById(R.id.main_operations_continues);
            // list
            View listView = rootView.findViewById(R.id.list);
            Context context = listView.getContext();
            fileRecyclerView = (RecyclerView) listView;
            // This runs before folderPath gets the root-path prefix below, so the import button is
            // judged on the path as passed in.
            updateImportButton(folderPath);
            // path navigator
            try {
                pathNavigator = rootView.findViewById(R.id.path_navigator);
                pathNavigator.setLRight(170);
                pathNavigator.setVisibility(View.VISIBLE);
                String rootPath = AppContextHolder.getInstance().rootPath;
                // For example rootPath "/data/box" and folderPath "/Docs" give "/data/box/Docs"; a
                // path containing the root anywhere is left unchanged.
                if (!folderPath.contains(rootPath)) {
                    folderPath = rootPath + folderPath;
                }
                pathNavigator.buildPathViews(requireActivity(), folderPath, true);
                pathNavigator.setOnItemClickListener(new ActionDispatcher(this, 18));
            } catch (Exception e) {
            }
            final int colNum = this.columnCount;
            if (colNum <= 1) {
                fileRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                fileRecyclerView.setLayoutManager(new GridLayoutManager(context, colNum));
            }
            // The adapter's second argument is true exactly when the single-column layout was
            // chosen.
            fileRecyclerView.setAdapter(new FileListAdapter(itemClickHandler, colNum <= 1));
            // The ViewModel is scoped to the activity, so it outlives this view and must exist
            // before loadFolder runs.
            folderViewModel = new ViewModelProvider(requireActivity()).get(FolderViewModel.class);

            // monitor ui
            loadFolder("get:" + folderPath);
            // operation buttons
            mainOperationsView.setBackgroundColor(Color.TRANSPARENT);
            mainOperationsView.setOnItemSelectedListener(navigationListener);
            continueOperationsView.setBackgroundColor(Color.TRANSPARENT);
            continueOperationsView.setOnItemSelectedListener(navigationListener);

            // Sizes the list from the screen and records the width that navigateTo later compares
            // against.
            Point pt = UiHelper.getScreenSize(requireContext());
            UiHelper.setViewHeight(pt, fileRecyclerView);
            screenWidth = pt.x;
            refreshControls();
            rootView.findViewById(R.id.import_btn).setOnClickListener(new ClickHandler(this, 3));
            View view_search = rootView.findViewById(R.id.search_file_btn);
            EditText editText = rootView.findViewById(R.id.search_file_key);
            Context activity = requireActivity();
            requireContext();
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
            view_search.setOnClickListener(new SearchClickListener(this, editText, 3));
            View mainBar = requireActivity().findViewById(R.id.main_bar);
            View ppBoxMain = mainBar.findViewById(R.id.privatebox_main_title);
            ppBoxMain.setVisibility(View.VISIBLE);
            ppBoxMain.findViewById(R.id.title_si).setBackground(new PrivateBoxIcon(ppBoxMain.getContext(), "\u79c1"));
            ppBoxMain.findViewById(R.id.title_he).setBackground(new PrivateBoxIcon(ppBoxMain.getContext(), ""));
            mainBar.findViewById(R.id.main_title_text).setVisibility(View.GONE);
            View _searchBtn = rootView.findViewById(R.id.privatebox_search_button);
            View search_main = rootView.findViewById(R.id.search_main);
            // The button is hidden here, but still gets a listener tied to the search_main view.
            _searchBtn.setVisibility(View.GONE);
            _searchBtn.setOnClickListener(new ViewClickListener(search_main, 0));
            {
                // The popup content comes from more_export; its cancel and direction buttons use
                // PopupActionListener codes 0 and 1, and its share button ClickDispatcher code 5.
                exportPopup = new PopupWindow(fileRecyclerView.getContext());
                LayoutInflater menuInflater = LayoutInflater.from(fileRecyclerView.getContext());
                View contentView = menuInflater.inflate(R.layout.more_export, null);
                exportPopup.setContentView(contentView);
                exportPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                exportPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

                // This local shadows the field, so the listeners below capture the popup just
                // built.
                PopupWindow exportPopup = this.exportPopup;
                View popupView = exportPopup.getContentView();

                popupView.findViewById(R.id.export_target_cancel).setOnClickListener(
                        new PopupActionListener(FolderListFragment.this, exportPopup, 0)
                );
                popupView.findViewById(R.id.export_target_share).setOnClickListener(
                        new ClickDispatcher(FolderListFragment.this, exportPopup, 5)
                );
                popupView.findViewById(R.id.export_target_direction).setOnClickListener(
                        new PopupActionListener(FolderListFragment.this, exportPopup, 1)
                );
            }

            return rootView;
        } catch (Exception e) {
            Log.e("FolderListFragment", "Failed to build the folder list view", e);
        }
        // Reached only when the try block above threw.
        return null;
    }

    @Override
    public final void onDestroyView() {
        // The popup is dismissed so it does not stay on screen after the view it was shown over is
        // gone.
        if (this.exportPopup != null) {
            this.exportPopup.dismiss();
            this.exportPopup = null;
        }
        if (this.pathNavigator != null) {
            this.pathNavigator.clearFolders();
        }

        pathNavigator = null;

        progressDialog = null;
        itemClickHandler = null;
        // The result is unused; the call throws if the fragment is no longer attached to an
        // activity.
        requireActivity();
        // Each entry of this cache folder is removed: directories are first passed to
        // FileUtils.deleteFilesRecursive, then every entry goes to FileUtils.deleteFile.
        String cacheDirName = "pbetccache";
        File dir = new File(FileUtils.getCacheRoot(), cacheDirName);
        if (dir.exists()) {
            File[] entries = dir.listFiles();
            if (entries != null) {
                for (File entry : entries) {
                    if (entry.isDirectory()) {
                        FileUtils.deleteFilesRecursive(entry, false);
                    }
                    FileUtils.deleteFile(entry);
                }
            }
        }
        FileUtils.clearSubCache(".pbthumbnailcache");
        super.onDestroyView();
    }

    /**
     * Asks the ViewModel to load the request, then attaches a ResultConsumer with the current
     * adapter only when folderData has no observers, so repeated navigation does not stack
     * observers; observers tied to the view lifecycle go away with the view, so a new view
     * attaches its own.
     */
    public final void loadFolder(String param) {
        FileListAdapter fileAdapter = (FileListAdapter) fileRecyclerView.getAdapter();
        folderViewModel.load(param);
        if (!folderViewModel.folderData.hasObservers()) {
            folderViewModel.folderData.observe(getViewLifecycleOwner(), new ResultConsumer(this, fileAdapter, 1));
        }
    }

    /**
     * The import button is hidden only when the path equals the app root path or
     * GlobalState.storageRoot exactly, so "/x/" and "/x" are not treated as the same.
     */
    public final void updateImportButton(String param) {
        String tmpRootPath = AppContextHolder.getInstance().rootPath;
        if (tmpRootPath.equals(param)
                || GlobalState.storageRoot.equals(param)) {
            rootView.findViewById(R.id.import_btn).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.import_btn).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The list is resized only when the screen width changed, for example from 1080 to 2340; the
     * import button uses the new path before folderPath is assigned, and loadFolder and
     * refreshControls read folderPath, so they must run after the assignment.
     */
    public final void navigateTo(String path) {
        Point pt = UiHelper.getScreenSize(requireContext());
        if (screenWidth != pt.x) {
            UiHelper.setViewHeight(pt, fileRecyclerView);
            screenWidth = pt.x;
        }
        updateImportButton(path);
        folderPath = path;
        loadFolder(new StringBuilder("get:").append(folderPath).toString());
        refreshControls();
    }

    /**
     * A record with a non-null key that is blank after trimming, such as "  ", opens
     * TxtReaderFragment; no record or a null or non-blank key opens ReaderFragment; both get the
     * path and the canonical path, or an empty string, as TXT_SERIAL.
     */
    public final void openReader(String txtPath, File txtFile) {
        PdfRecord fileInfo = RecordDatabase.INSTANCE.findFileInfoByName(txtFile.getAbsolutePath());
        FragmentTransaction fragmentTransaction = null;
        Fragment fragment = null;
        if (fileInfo != null && fileInfo.key != null && fileInfo.key.trim().isEmpty()) {
            FragmentManager mainFragmentManager = requireActivity().getSupportFragmentManager();
            fragmentTransaction = mainFragmentManager.beginTransaction();
            String filePathKey = FileUtils.getCanonicalPathOrEmpty(txtFile);
            fragment = new TxtReaderFragment();
            Bundle bundle = new Bundle();
            bundle.putString("TXT_PATH", txtPath);
            bundle.putString("TXT_SERIAL", filePathKey);
            fragment.setArguments(bundle);
        } else {
            FragmentManager mainFragmentManager = requireActivity().getSupportFragmentManager();
            fragmentTransaction = mainFragmentManager.beginTransaction();
            String filePathKey = FileUtils.getCanonicalPathOrEmpty(txtFile);
            fragment = new ReaderFragment();
            Bundle bundle = new Bundle();
            bundle.putString("TXT_PATH", txtPath);
            bundle.putString("TXT_SERIAL", filePathKey);
            fragment.setArguments(bundle);
        }
        fragmentTransaction.replace(R.id.root_main, fragment, "folder_data_list");
        fragmentTransaction.commit();
    }

    /**
     * Resets the select-all item in the bar being hidden so the next selection starts in select
     * mode, swaps the bars back and sets operationType to NONE; the adapter is not touched here.
     */
    public static void exitSelectionMode(FolderListFragment folderListFragment, BottomNavView bottomNavView, BottomNavView bottomNavView2) {
        FolderListFragment folderListFragment1 = folderListFragment;
        BottomNavView bottomNavView3 = bottomNavView;
        BottomNavView bottomNavView4 = bottomNavView2;
        MenuItem allItem = bottomNavView3.getMenu().findItem(R.id.operation_select_all);
        allItem.setTitle(R.string.operation_select_all);
        allItem.setIcon(R.drawable.ic_select_all);
        bottomNavView3.setVisibility(View.GONE);
        bottomNavView4.setVisibility(View.VISIBLE);
        folderListFragment1.operationType = FolderListFragment.NONE;
    }

    public interface FolderItemClickListener {
    }

    /**
     * The bottom bars' listener. The delete dialogs it opens reach the fragment through outer.
     */
    public abstract class NavigationListener implements NavigationBarView.OnItemSelectedListener {
        public final FolderListFragment outer = FolderListFragment.this;
    }

    /**
     * type is stored as the column count; the item click handler is created here because this is
     * the only place that sets it.
     */
    public static FolderListFragment newInstance(String path, int type) {
        FolderListFragment fragment = new FolderListFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", type);
        args.putString("FolderPath", path);
        fragment.setArguments(args);
        fragment.itemClickHandler = new FolderItemClickHandler(fragment);
        return fragment;
    }

    /**
     * Set in onCreateView and used by loadFolder.
     */
    public FolderViewModel folderViewModel;

    /**
     * When the folder exists, the operation bar is enabled only if the filtered listing is
     * non-null and non-empty; for a missing folder its enabled state is left as it was, and the
     * select-all item is always reset.
     */
    public final void refreshControls() {
        File targetDir = new File(folderPath);
        if (targetDir.exists()) {
            File[] children = targetDir.listFiles(FileListFilter.EXISTING_ENTRIES);
            mainOperationsView.setEnabled(children != null && children.length > 0);
        }
        MenuItem selectAllMenu = continueOperationsView.getMenu().findItem(R.id.operation_select_all);
        selectAllMenu.setTitle(R.string.operation_select_all);
        selectAllMenu.setIcon(R.drawable.ic_select_all);
    }

}
