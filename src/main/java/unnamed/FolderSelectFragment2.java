/*
 * Fragment that lets the user browse folders from the configured root, pick one as the target, and
 * then move or copy a list of paths into it on a background executor. newInstance packs the column
 * count, start path, operation name and paths into the arguments, and onCreate unpacks them into
 * fields. onCreateView builds the list from listFolderItems and wires up the bottom navigation.
 * The confirm item builds a FileOperationTask from exportPaths and selectedPath, and that task
 * reads the fragment's operationType when it runs. The back item calls replaceWithFolder, which
 * either removes this fragment to reveal a list fragment or swaps the main container to a file
 * list for folderPath.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.melrovik.privatebox.R;
import com.melrovik.privatebox.view.PathNavigatorView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FolderSelectFragment2 extends Fragment {
    /**
     * Same value as the default of operationType, which stays 0 when the arguments carry no
     * operation name.
     */
    public static final int NO_OPERATION = 0;
    public ArrayList exportPaths;// 要处理的路径列表
    /**
     * A value of 1 or less gives a single-column linear list; larger values give a grid with that
     * many columns.
     */
    public int columnCount = 1;
    public FolderSelectCallback selectionCallback;
    /**
     * Where back navigation returns; a value containing "FileSearchFragment" makes
     * replaceWithFolder remove this fragment instead of opening a new list.
     */
    public String folderPath = "";
    public RecyclerView fileList;
    public PathNavigatorView pathNavigator;
    public int operationType;// 功能操作，移动、复制等操作的类型
    public FileOperationTask pendingTask;
    /**
     * Zero keeps the background from the inflated layout.
     */
    public int backgroundColor = 0;
    /**
     * Set to the root path in onCreateView and used as the target directory when confirm is
     * pressed.
     */
    public String selectedPath; //实际选定的路径

    /**
     * The operation is stored by name through OperationCodec and turned back into an int in
     * onCreate. The callback set here may be cleared by onDestroyView, and onCreateView then makes
     * a new one.
     */
    public static FolderSelectFragment2 newInstance(String listPath, int operation,
                                                    ArrayList exportPaths, int columnCount) {
        FolderSelectFragment2 fragment = new FolderSelectFragment2();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putString("folder_path", listPath);
        args.putString("FolderOperation", OperationCodec.toName(operation));
        args.putStringArrayList("exportPaths", exportPaths);
        fragment.setArguments(args);
        fragment.selectionCallback = new FolderSelectCallback(fragment);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, every field keeps its default: folderPath stays empty and
        // operationType stays 0.
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            folderPath = getArguments().getString("folder_path");
            exportPaths = getArguments().getStringArrayList("exportPaths");
            String operation = getArguments().getString("FolderOperation");
            // A missing or empty name leaves operationType at 0, and performTransfer does nothing
            // for 0.
            if (!TextUtils.isEmpty(operation)) {
                operationType = OperationCodec.fromName(operation);
            }
        }
    }

    // 底部导航的点击事件处理
    public final NavigationBarView.OnItemSelectedListener navListener =
            new NavigationBarView.OnItemSelectedListener() {
                @Override
                public final boolean onNavigationItemSelected(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.nav_back:
                            replaceWithFolder(FolderSelectFragment2.this, false);
                            return true;
                        case R.id.nav_confirm:
                            // The task captures exportPaths and the selectedPath current at tap
                            // time, while operationType is read only when performTransfer runs on
                            // the executor.
                            pendingTask = new FileOperationTask(exportPaths, selectedPath,
                                    AppConfig.getInstance().context);
                            BackgroundExecutor.getInstance().execute(pendingTask::performTransfer);
                            return true;
                    }
                    // Any other item returns false, so NavigationBarView does not mark it as
                    // selected.
                    return false;
                }
            };

    @Override
    public final View onCreateView(LayoutInflater inflater,
                        ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder_select_list, container,
                false);
        if (backgroundColor != 0) {
            view.setBackgroundColor(backgroundColor);
        }
        // For operation 5 the activity title is left unchanged.
        if (5 != operationType) {
            UiHelper.setMainTitle(requireActivity(), "选择目标");
        }
        BottomNavigationView nav = view.findViewById(R.id.folder_select_operation);
        nav.setOnItemSelectedListener(navListener);

        // Set the adapter
        View recyclerView = view.findViewById(R.id.file_select_list);
        // If the found view is not a RecyclerView, list setup is skipped entirely and fileList
        // stays unset.
        if (recyclerView instanceof RecyclerView) {
            Context context = AppConfig.getInstance().context;
            fileList = (RecyclerView) recyclerView;
            if (columnCount <= 1) {
                fileList.setLayoutManager(new LinearLayoutManager(context));
            } else {
                fileList.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            pathNavigator = view.findViewById(R.id.select_path_navigator);
            // The permission request is not awaited; the listing below runs at once, and an
            // unreadable folder yields only the add entry and padding.
            boolean result = PermissionUtils.hasPermission(requireActivity(), "android.permission.READ_EXTERNAL_STORAGE");
            if (!result) {
                FileUtils.requestStoragePermission(requireActivity());
            }
            selectedPath = SettingsStore.INSTANCE.getRootPath();
            List<FileItem> list = listFolderItems(selectedPath);
            try {
                // Exceptions from the path navigator are swallowed, so the adapter below is still
                // set even if the breadcrumb fails.
                pathNavigator.buildPathViews(requireActivity(), selectedPath, false);
                pathNavigator.setOnItemClickListener(new CallbackAdapter(this,
                        16));
            } catch (Exception ignored) { }
            if (selectionCallback == null) {
                selectionCallback = new FolderSelectCallback(this);
            }
            FolderSelectAdapter adapter =
                    new FolderSelectAdapter(list, selectionCallback, columnCount == 1);
            fileList.setAdapter(adapter);
        }
        return view;
    }

    /**
     * 重要，遍历指定目录下的条目，并添加至列表
     */
    public final List<FileItem> listFolderItems(String folder) {
        List<FileItem> dataList = new ArrayList<>();
        // A null folder returns an empty list with no padding.
        if (folder == null) {
            return dataList;
        }
        File parentFile = new File(folder);
        // A blank or whitespace-only path gets no add entry, but it is still listed below.
        if(!folder.trim().isEmpty()){
            // 加上可以添加至当前文件夹的条目
            FileItem add = new FileItem();
            add.name = "添加目录";
            add.path = folder;
            add.type = -3;
            add.isDirectory = false;
            dataList.add(add);
        }
        // listFiles returns null when the path is not a readable directory, which leaves only the
        // add entry.
        File[] files = parentFile.listFiles(FileFilters.LIST_FILTER);
        if (files != null && files.length > 0) {
            FileUtils.sortFiles(files);//排序
            for (File file : files) {
                String fileName = file.getName();
                FileItem entry = new FileItem();
                entry.isDirectory = file.isDirectory();
                entry.path = file.getPath();
                FileUtils.fillFileInfo(fileName, entry);
                dataList.add(entry);
            }
        }
        // GlobalState.columnCount must be nonzero here, or the modulo throws ArithmeticException.
        int count = dataList.size() % GlobalState.columnCount;
        //补齐占位条目，使条目数为 GlobalState.columnCount 的整数倍
        if (count != 0) {
            for (int i = 0; i < GlobalState.columnCount - count; i++) {
                FileItem padding = new FileItem();
                padding.type = -4;
                dataList.add(padding);
            }
        }
        return dataList;
    }

    /**
     * Replaces the adapter's items in place and notifies it, keeping the same adapter; fileList
     * must already have been set by onCreateView.
     */
    public final void refreshList(String listPath) {
        List<FileItem> list = listFolderItems(listPath);
        FolderSelectAdapter adapter = (FolderSelectAdapter) fileList.getAdapter();
        if (adapter != null) {
            List<FileItem> dataList = adapter.items;
            dataList.clear();
            dataList.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The marker branch ends with a return, whether or not its transaction succeeded, so the
     * replace below runs only for ordinary folder paths.
     */
    public static void replaceWithFolder(FolderSelectFragment2 context, boolean refresh) {
        FragmentManager manager = context.requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction =
                manager.beginTransaction();
        if (context.folderPath.contains("FileSearchFragment")) {
            try {
                // With refresh set, the fragment tagged "file_list_fragment" reloads and is shown
                // again before this one is removed.
                if (refresh) {
                    Fragment listFragment = manager.findFragmentByTag("file_list_fragment");
                    if (listFragment instanceof FileListFragment2) {
                        FileListFragment2 action = (FileListFragment2) listFragment;
                        action.refreshList();
                        transaction.show(action);
                    }
                }
                transaction.remove(context);
                transaction.commit();
            } catch (Exception ignored) { }
            return;
        }
        // If folderPath names a file, the list opens on its parent directory.
        File parentFile = new File(context.folderPath);
        transaction.replace(R.id.root_main,
                FileListFragment.newInstance(parentFile.isFile() ? parentFile.getParent() :
                                context.folderPath,
                        GlobalState.columnCount),
                "folder_data_list");
        transaction.commit();
    }

    @Override
    public final void onDestroyView() {
        // References are dropped so a recreated view starts fresh; selectionCallback is rebuilt in
        // the next onCreateView.
        if (pathNavigator != null) {
            pathNavigator.clearFolders();
        }
        pathNavigator = null;
        selectionCallback = null;
        pendingTask = null;
        super.onDestroyView();
    }

    /**
     * Inner class, so performTransfer reads the enclosing fragment's current operationType rather
     * than a value captured at construction.
     */
    public final class FileOperationTask {
        public final String targetDir;
        public final Context context;
        public final List<String> sourcePaths;//待处理的文件列表

        public FileOperationTask(List paths, String targetDir, Context context) {
            this.targetDir = targetDir;
            this.context = context;
            this.sourcePaths = paths;
        }

        /**
         * Operation 2 moves, operation 7 copies, and any other value does nothing. The returned
         * list holds names skipped during a copy because the target already existed or the copy
         * failed.
         */
        public final List<String> performTransfer() {
            List<String> fileNames = new ArrayList<>();
            if (operationType == 2) {
                if (sourcePaths != null && !sourcePaths.isEmpty()) {
                    for (String sourcePath : sourcePaths) {
                        File sourceFile = new File(sourcePath);
                        String sourceDir = sourceFile.getParent();
                        // Parents are compared as path strings, so a source already in the target
                        // directory is skipped, while a different spelling of the same directory
                        // is not.
                        if (targetDir.equals(sourceDir)) {
                            continue;//如果两个文件夹相同，不处理
                        }
                        File targetFile = new File(targetDir, sourceFile.getName());
                        if (targetFile.exists()) {//目标路径已经存在
                            // The prefix uses the low 16 bits of the current milliseconds, a
                            // number from 0 to 65535, giving a name like "pb1234_a.jpg".
                            String newName = "pb" + (System.currentTimeMillis() & 65535)
                                    + '_' + sourceFile.getName();//重命名
                            targetFile = new File(targetDir, newName);
                        }
                        // The boolean from renameTo is not checked, so a failed move leaves the
                        // source in place and is not added to the returned list.
                        sourceFile.renameTo(targetFile);
                    }
                }
            } else if (operationType == 7) {
                if (sourcePaths != null && !sourcePaths.isEmpty()) {
                    for (String sourcePath : sourcePaths) {
                        File sourceFile = new File(sourcePath);
                        String sourceDir = sourceFile.getParent();
                        if (targetDir.equals(sourceDir)) {
                            continue;//如果两个文件夹相同，不处理
                        }
                        File targetFile = new File(targetDir, sourceFile.getName());
                        if (targetFile.exists()) {
                            fileNames.add(sourceFile.getName());
                            continue;//目标路径已经存在
                        }
                        //先创建文件，再复制内容
                        try {
                            // From API 26, Files.copy is used; without options it fails if the
                            // target exists, a case already skipped above.
                            if (Build.VERSION.SDK_INT >= 26) {
                                Files.copy(sourceFile.toPath(), targetFile.toPath()); //复制内容到新文件
                            } else {
                                FileUtils.touchFile(targetFile);
                                FileUtils.copyStream(new FileInputStream(sourceFile), new FileOutputStream(targetFile));
                            }
                        } catch (IOException e) {
                            // Deleting the partial target keeps a later attempt from seeing it as
                            // an existing file and skipping it.
                            targetFile.delete();
                            fileNames.add(sourceFile.getName());
                        }
                    }
                }
            }
            return fileNames;
        }
    }
}
