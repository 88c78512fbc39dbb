/*
 * Lets the user pick a destination folder and then starts an export job on a background executor.
 * The list holds a leading entry of type -3 for the current path, the filtered and sorted entries
 * of that path, and filler items of type -4 that complete the last grid row; navigateTo rebuilds
 * it in place when the path changes. Confirm compares the free space at the current path with the
 * required byte count before showing a progress dialog. exportFiles walks a source tree
 * recursively and decrypts each file into the chosen folder, keeping its folder relative to the
 * app base path. Back, or a failed confirm, shows a new FileCountFragment.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.melrovik.privatebox.R;
import com.melrovik.privatebox.layout.FileCountFragment;
import com.melrovik.privatebox.view.PathNavigatorView;
import com.melrovik.privatebox.view.ProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderSelectFragment extends BaseFragment {
    public static final int DEFAULT_INDEX = 0;
    public PathNavigatorView pathNavigator;
    public RecyclerView fileList;
    public String currentPath;
    public Dialog progressDialog;
    public ProgressView progressView;
    public FolderSelectController controller;
    /**
     * Values of 1 or less give a linear list and larger values a grid of that many columns;
     * requiredSpace is compared in bytes with File.getFreeSpace and is the progress total.
     */
    public int columnCount = 1;
    /*需要的空间*/
    public long requiredSpace = 0L;

    /**
     * Arguments go into the Bundle so onCreate can read them back after the system recreates the
     * fragment; the controller set here is not restored that way, which is why onCreateView
     * creates one when it is null.
     */
    public static FolderSelectFragment newInstance(long need_space, int columnCount) {
        final FolderSelectFragment fragment = new FolderSelectFragment();
        final Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putLong("need_space", need_space);
        fragment.setArguments(args);
        fragment.controller = new FolderSelectController(fragment);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            requiredSpace = getArguments().getLong("need_space");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder_select_list, container, false);

        UiHelper.setMainTitle(requireActivity(), "\u9009\u62e9\u76ee\u6807");
        BottomNavigationView bottomNavigationView = view.findViewById(R.id.folder_select_operation);
        bottomNavigationView.setOnItemSelectedListener(bottomNavListener);

        // Set the adapter
        View listView = view.findViewById(R.id.file_select_list);
        if (listView instanceof RecyclerView) {
            Context context = AppContextHolder.getInstance().appContext;
            RecyclerView recyclerView = (RecyclerView) listView;
            fileList = recyclerView;
            // A columnCount of 0 or below also gets a linear list, but the adapter's single-column
            // flag below is true only for exactly 1.
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            pathNavigator = view.findViewById(R.id.select_path_navigator);
            // 获取权限
            if (!PermissionUtils.hasPermission(requireActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                FileUtils.requestStoragePermission(requireActivity());
            }
            // The list starts at the last saved path, which navigateTo keeps up to date.
            currentPath = SettingsStore.INSTANCE.getLastPath();
            List<FileItem> fileItemList = buildFileList(currentPath);
            try {
                // Failures while building the path views are only logged, so the list is still
                // shown.
                pathNavigator.buildPathViews(requireActivity(), currentPath, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            pathNavigator.setOnItemClickListener(new ActionDispatcher(this, 16));
            // onDestroyView clears the controller, so a recreated view needs a new one.
            if (controller == null) {
                controller = new FolderSelectController(this);
            }
            fileList.setAdapter(new FolderSelectAdapter(
                    fileItemList,
                    controller,
                    columnCount == 1
            ));
        }
        return view;
    }

    /**
     * Hiding and adding happen in one transaction; an existing information_list fragment is
     * removed and replaced by a new instance, so that view always starts fresh.
     */
    public final void showFileCountFragment() {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // 隐藏文件列表Fragment
        Fragment list_data = fm.findFragmentByTag("folder_data_list");
        if (list_data != null) {
            if (!list_data.isHidden()) {
                fragmentTransaction.hide(list_data);
            }
        }
        // 查找标签为information_list的Fragment，不存在则创建并添加，否则重新添加一个新的实例
        Fragment information_list = fm.findFragmentByTag("information_list");
        if (information_list == null) {
            fragmentTransaction.add(R.id.root_main, new FileCountFragment(), "information_list");
        } else {
            FileCountFragment fragmentB = new FileCountFragment();
            fragmentTransaction.remove(information_list);
            fragmentTransaction.add(R.id.root_main, fragmentB, "information_list");
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onDestroyView() {
        // Drops references to parts of the destroyed view hierarchy; onCreateView assigns them
        // again.
        if (pathNavigator != null) pathNavigator.clearFolders();
        pathNavigator = null;
        if (progressView != null) progressView.reset();
        progressView = null;
        controller = null;
        super.onDestroyView();
    }

    public final NavigationBarView.OnItemSelectedListener bottomNavListener = new NavigationBarView.OnItemSelectedListener() {
        @Override
        public final boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.nav_back:
                    showFileCountFragment();
                    return true;
                case R.id.nav_confirm:
                    // Example: 500 MB free against 600 MB required fails, shows a toast and
                    // returns to the count view; equal amounts pass.
                    final boolean hasEnough = new File(currentPath).getFreeSpace() >= requiredSpace;
                    if (!hasEnough) {
                        Toast.makeText(requireActivity(), R.string.error_space_not_full, Toast.LENGTH_SHORT).show();
                        showFileCountFragment();
                        return false;
                    }
                    progressView = UiHelper.createImportProgressView(requireContext(), getString(R.string.decrypt_export));
                    progressView.setTotal(requiredSpace);
                    // The dialog is built only when none exists yet and cannot be cancelled by
                    // touching outside it.
                    if (progressDialog == null && progressView != null) {
                        progressDialog = UiHelper.createStopDialog(progressView, CancelDialogListener.INSTANCE);
                        progressDialog.show();
                        progressDialog.setCanceledOnTouchOutside(false);
                    }
                    // The work runs on the background executor rather than on the main thread that
                    // handles this click.
                    BackgroundExecutor.executor().execute(new FadeRunnable(FolderSelectFragment.this, 15));
                    return true;
                default:
                    showFileCountFragment();
                    return false;
            }
        }
    };

    /**
     * A null or blank path gives an empty list; otherwise the first item carries the path itself,
     * followed by the entries FileListFilter.VISIBLE_DIRECTORIES accepts, sorted by
     * FileUtils.sortFiles, minus names containing .pbcache or .privatebox.
     */
    public final List<FileItem> buildFileList(String path) {
        List<FileItem> list = new ArrayList<>();
        if (path != null && !path.trim().isEmpty()) {
            // 添加“添加目录”项
            FileItem back = new FileItem();
            back.displayName = "\u6dfb\u52a0\u76ee\u5f55";
            back.path = path;
            back.type = -3;
            back.isDirectory = false;
            list.add(back);
            // listFiles returns null when the path is not a readable directory, which leaves only
            // the leading entry.
            final File[] fileArray = new File(path).listFiles(FileListFilter.VISIBLE_DIRECTORIES);
            if (fileArray != null && fileArray.length > 0) {
                FileUtils.sortFiles(fileArray);
                for (File file : fileArray) {
                    String fileName = file.getName();
                    if (fileName.contains(".pbcache") || fileName.contains(".privatebox")) {
                        continue;
                    }
                    FileItem fileItem = new FileItem();
                    fileItem.isDirectory = file.isDirectory();
                    fileItem.path = file.getPath();
                    FileUtils.fillFileInfo(fileName, fileItem);
                    list.add(fileItem);
                }
            }
        }
        int listSize = list.size();
        // Padding uses GlobalState.columnCount, not this fragment's columnCount; for example 5
        // items with 3 columns gives more = 2, so one filler is added for 6 items, and an empty
        // list gets none.
        int more = listSize % GlobalState.columnCount;
        if (more != 0) {
            // 补齐最后一行
            for (int i = 0; i < GlobalState.columnCount - more; i++) {
                FileItem fileItem = new FileItem();
                fileItem.type = -4;
                list.add(fileItem);
            }
        }
        return list;
    }

    /**
     * Directories are walked through FileFilters.EXPORT_FILTER; for a file, its folder below the
     * app base path is recreated under outFolder. Example: base /data/box, source
     * /data/box/a/x.jpg and outFolder /sdcard/out give /sdcard/out/a/x.jpg.
     */
    public final void exportFiles(File srcFile, String outFolder) {
        if (srcFile.isFile()) {
            if (!srcFile.isFile()) return;
            String folderPath = null;
            String parentPath = srcFile.getParent();
            if (parentPath != null) {
                folderPath = parentPath.replace(AppContextHolder.getInstance().basePath, "");
            }
            File path = new File(outFolder);
            if (!ProgressionUtils.isBlank(folderPath)) {
                path = new File(path, folderPath);
                FileUtils.makeDirs(path);
            }
            // Stops without exporting when the target folder does not exist after makeDirs.
            if (!path.exists()) return;
            // The output name comes from decodeIfEncoded, while the MIME lookup uses the extension
            // of the stored name.
            String fileName = FileNameObfuscator.getInstance().decodeIfEncoded(srcFile.getName());
            MimeTypes.MimeEntry info = MimeTypes.findEntry(FileNameObfuscator.getInstance().extensionOf(srcFile.getName()));
            File newFile;
            if (info != null && MimeTypes.isGzipType(info.type)) {
                // For gzip types the decoded name loses its last character before it becomes the
                // output name.
                fileName = fileName.substring(0, fileName.length() - 1);
                newFile = new File(path, fileName);
                if (newFile.exists()) {
                    // On a name clash the prefix pb, the low 16 bits of the current time in
                    // milliseconds and an underscore are added, for example pb4660_x.jpg.
                    newFile = new File(path, "pb" + (System.currentTimeMillis() & 0xffff) + "_" + fileName);
                }
            } else {
                newFile = new File(path, fileName);
                if (newFile.exists()) {
                    newFile = new File(path, "pb" + (System.currentTimeMillis() & 0xffff) + "_" + fileName);
                }
            }
            // The same gzip test chooses the decrypt routine, and progressView receives its
            // progress.
            if (info != null && MimeTypes.isGzipType(info.type)) {
                FileUtils.decryptGzipFile(srcFile, newFile, progressView);
            } else {
                FileUtils.decryptFile(srcFile, newFile, progressView);
            }
        } else if (srcFile.isDirectory()) {
            File[] files = srcFile.listFiles(FileFilters.EXPORT_FILTER);
            if (files == null || files.length <= 0) return;
            for (File file : files) {
                exportFiles(file, outFolder);
            }
        }
    }

    /**
     * Saves the path for the next visit, then refills the existing adapter's item list and
     * notifies it; fileList must already have been set by onCreateView.
     */
    public final void navigateTo(String targetPath) {
        SettingsStore.INSTANCE.setLastPath(targetPath);
        currentPath = targetPath;
        List<FileItem> newList = buildFileList(targetPath);
        FolderSelectAdapter adapter = (FolderSelectAdapter) fileList.getAdapter();
        if (adapter != null) {
            List<FileItem> list = adapter.items;
            list.clear();
            list.addAll(newList);
            adapter.notifyDataSetChanged();
        }
    }
}
