/*
 * Shows the contents of one folder in a RecyclerView, as a list or a grid, and runs a
 * select-then-confirm workflow over those entries. loadFiles builds the items: an optional
 * navigation row, then folders, then files, then placeholder cells that fill the last grid row.
 * refreshList swaps those items into the existing adapter. showOperationBar puts the adapter into
 * selection mode and swaps the operation buttons for the bottom navigation, whose MenuItemListener
 * then selects all, confirms or exits. The shared field mode carries the chosen operation across
 * these steps, and resetOperationBar sets it back to 0 and restores the bars.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationBarView;
import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.MainActivity;
import com.melrovik.privatebox.tools.CTools;
import com.melrovik.privatebox.view.BottomNavView;
import com.melrovik.privatebox.view.PathNavigatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListFragment extends Fragment {
    /**
     * Value of mode when no operation is active. resetOperationBar writes the literal 0 to match
     * it, and the confirm branch skips its switch for this value.
     */
    public static final int NO_OP_MODE;

    /**
     * Operation chosen before selection starts. showOperationBar copies it into the adapter, and
     * the confirm handler maps it through ModeMapper.ordinalOf to pick the action. It starts at 2
     * and resetOperationBar sets it to 0.
     */
    public int mode = 2;
    /**
     * Comes from the fragment arguments: 1 or less gives a vertical list, anything more gives a
     * grid. The placeholder padding in loadFiles uses GlobalState.columnCount, not this field.
     */
    public int columnCount = 1;
    /**
     * Folder currently shown. refreshList assigns it before calling updateMenu, which reads it,
     * and the confirm handler passes it to FolderSelectFragment2.
     */
    public String folderPath = "";

    public BottomNavView bottomNav;
    public RecyclerView recyclerView;
    public View operationBar;
    /**
     * Passed to each FileListAdapter2 created in onCreateView. onDestroyView clears it, and the
     * next onCreateView creates a new one.
     */
    public FileActionHandler callback;
    public AlertDialog dialog;

    /**
     * Screen width at the last list-height adjustment. refreshList compares the current width
     * against it, so the height is recomputed only after the width changes.
     */
    public int lastWidth = 0;

    public PathNavigatorView pathNavigator;

    // Menu item listener (toolbar/bottom navigation)
    public final MenuItemListener menuListener = new MenuItemListener();

    static {
        NO_OP_MODE = 0;
    }

    /**
     * Handles the bottom navigation shown during selection: select all toggles selection, confirm
     * runs the chosen operation on the selected paths, and exit leaves selection mode. It returns
     * false for an unknown id or when the list has no adapter.
     */
    private final class MenuItemListener implements NavigationBarView.OnItemSelectedListener {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            int id = item.getItemId();

            // --- 1. 全选/取消全选 ---
            if (id == R.id.operation_select_all) {
                FileListAdapter2 adapter = (FileListAdapter2) recyclerView.getAdapter();
                if (adapter == null) return false;

                String titleSelectAll = getString(R.string.operation_select_all);
                // The item title doubles as the toggle state: while it reads select all, the next
                // tap selects, otherwise the tap clears. Title and icon are swapped after each
                // tap, and updateMenu and resetOperationBar put the select-all title back.
                if (item.getTitle().equals(titleSelectAll)) {
                    // 全选逻辑
                    for (FileItem fileItem : adapter.items) {
                        // 跳过导航项 (-3) 和占位项 (-4)
                        if (fileItem.type < 0) continue;

                        // In mode 1 a folder is selected only when it lists zero children. A
                        // non-empty folder is skipped, and so is an unreadable one, because list
                        // returns null. Non-folders pass through and are selected. Every other
                        // mode selects only regular files, so folders are never chosen there.
                        if (mode == 1) {
                            // 文件夹只有为空时才选中
                            File f = new File(fileItem.path);
                            if (f.isDirectory()) {
                                String[] children = f.list();
                                if (children == null || children.length != 0) continue;
                            }
                        } else {
                            // 其他模式只选中文件
                            if (!new File(fileItem.path).isFile()) continue;
                        }

                        fileItem.selected = true; // 选中
                    }
                    // A full refresh is used because any number of rows may have changed.
                    adapter.notifyDataSetChanged();

                    item.setTitle(getString(R.string.operation_cancel_all));
                    item.setIcon(R.drawable.ic_select_cancel);
                } else {
                    // 取消全选逻辑
                    for (FileItem fileItem : adapter.items) {
                        if (fileItem.selected) {
                            fileItem.selected = false;
                        }
                    }
                    adapter.notifyDataSetChanged();

                    item.setTitle(getString(R.string.operation_select_all));
                    item.setIcon(R.drawable.ic_select_all);
                }
                return true;
            }

            // --- 2. 最终确认 (核心操作) ---
            else if (id == R.id.operation_confirm) {
                FileListAdapter2 adapter = (FileListAdapter2) recyclerView.getAdapter();
                if (adapter == null) return false;

                ArrayList<String> selectedPaths = new ArrayList<>();
                List<FileItem> list = adapter.items;

                // 收集选中路径
                for (FileItem fi : list) {
                    if (fi.selected) {
                        selectedPaths.add(fi.path);
                    }
                }

                // With nothing selected, a toast asks the user to select again and both bars stay
                // as they are. With a selection, mode 0 skips the switch but still resets the
                // bars.
                if (!selectedPaths.isEmpty()) {
                    if (mode != 0) {
                        // Ordinals with no case below run no action; they only reach the bar reset
                        // after the switch.
                        switch (ModeMapper.ordinalOf(mode)) {
                            case 0:
                                // Deletion does not happen here. The positive button hands the
                                // selected paths, the list and the adapter to
                                // ConfirmDeleteListener. Because resetOperationBar runs as soon as
                                // show returns, mode is already 0 and the bars are reset before
                                // the user answers.
                                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                                builder.setTitle(R.string.confirm_delete_files)
                                        .setNegativeButton(R.string.button_cancel, new ActionClickListener(this, list, adapter, 1))
                                        .setPositiveButton(R.string.view_confirm, new ConfirmDeleteListener(this, selectedPaths, list, adapter, 0));
                                // The background is set after show, on the window of the dialog
                                // that was just shown.
                                builder.show().getWindow().setBackgroundDrawableResource(R.drawable.background_d);
                                break;
                            case 1:
                            case 6:
                                // Both ordinals replace this fragment in root_main with
                                // FolderSelectFragment2, passing the current folder, mode and
                                // selected paths. It receives GlobalState.columnCount rather than
                                // this fragment's columnCount, and no back-stack entry is added.
                                FragmentManager fm = requireActivity().getSupportFragmentManager();
                                FragmentTransaction transaction = fm.beginTransaction();
                                transaction.replace(
                                        R.id.root_main,
                                        FolderSelectFragment2.newInstance(folderPath, mode, selectedPaths, GlobalState.columnCount),
                                        "folder_data_list");
                                transaction.commit();
                                break;
                            case 3:
                                // CTools.isLogin compares the stored last active time with now. If
                                // it passes, the time is refreshed and MainActivity is started
                                // with the paths under IMPORT_THIS. Otherwise
                                // ActivityLauncher.requestLogin receives the paths instead.
                                FragmentActivity hostActivity_import = requireActivity();
                                SettingsStore preferences_import = SettingsStore.INSTANCE;
                                long loginTime_import = preferences_import.getLastActiveTime();
                                long currentTime_import = System.currentTimeMillis();

                                // 使用 CTools 检查是否需要重新验证权限
                                if (CTools.isLogin(loginTime_import, currentTime_import)) {
                                    // 已验证，直接交给 MainActivity 导入
                                    preferences_import.setLastActiveTime(currentTime_import);
                                    Intent someIntent = new Intent(hostActivity_import, MainActivity.class);
                                    someIntent.putStringArrayListExtra("IMPORT_THIS", selectedPaths);
                                    ActivityLauncher.startActivity(hostActivity_import, someIntent);
                                } else {
                                    // 需要重新验证
                                    ActivityLauncher.requestLogin(hostActivity_import, selectedPaths);
                                }

                                // Selection is cleared and the adapter leaves selection mode
                                // straight away, without waiting for the started activity.
                                for (FileItem element : list) {
                                    if (element.selected) {
                                        element.selected = false;
                                    }
                                }

                                // 操作完成后退出选择模式
                                int importMode = mode;
                                // operationMode still receives the current mode here, because mode
                                // is only set to 0 by resetOperationBar after the switch.
                                adapter.selectionMode = false;
                                adapter.operationMode = importMode;
                                adapter.notifyDataSetChanged();
                                updateMenu();
                                break;
                            case 5: // 导出
                                // Only paths that still exist as regular files are shared. One
                                // file goes through shareFile and several go through shareFiles.
                                // If none qualify, for example when only folders were selected,
                                // the no-data toast is shown.
                                ArrayList<String> exportPaths = new ArrayList<>(selectedPaths);
                                if (!exportPaths.isEmpty()) {
                                    FragmentActivity hostActivity = requireActivity();
                                    ArrayList<File> exportFiles = new ArrayList<>();
                                    if (!exportPaths.isEmpty()) {
                                        for (String path : exportPaths) {
                                            File file = new File(path);
                                            if (file.exists() && file.isFile()) {
                                                exportFiles.add(file);
                                            }
                                        }
                                    }
                                    if (exportFiles.size() > 0) {
                                        if (exportFiles.size() == 1) {
                                            FileUtils.shareFile(hostActivity, exportFiles.get(0));
                                        } else {
                                            FileUtils.shareFiles(hostActivity, exportFiles);
                                        }
                                    } else {
                                        Toast.makeText(hostActivity, getString(R.string.NO_DATA_TO_EXPORT), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                // Same cleanup as the import branch: deselect everything and leave
                                // selection mode, whatever the share result was.
                                for (FileItem element : list) {
                                    if (element.selected) {
                                        element.selected = false;
                                    }
                                }

                                // 操作完成后退出选择模式
                                int exportMode = mode;
                                adapter.selectionMode = false;
                                adapter.operationMode = exportMode;
                                adapter.notifyDataSetChanged();
                                updateMenu();
                                break;
                        }
                    }
                    // Runs after every branch of the switch, the dialog case included, and sets
                    // mode to 0.
                    resetOperationBar(FileListFragment.this, bottomNav, operationBar);
                } else {
                    Toast.makeText(AppConfig.getInstance().context, R.string.select_again, Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            // --- 3. 退出操作模式 ---
            else if (id == R.id.operation_exit) {
                // Leaves selection mode without acting on anything. operationMode gets the mode
                // that is still set, and resetOperationBar then sets mode to 0.
                FileListAdapter2 adapter = (FileListAdapter2) recyclerView.getAdapter();
                if (adapter == null) return false;

                int currentMode = mode;
                adapter.selectionMode = false;
                adapter.operationMode = currentMode;

                // 清理选中状态
                for (FileItem fileItem : adapter.items) {
                    if (fileItem.selected) {
                        fileItem.selected = false;
                    }
                }
                adapter.notifyDataSetChanged();

                resetOperationBar(FileListFragment.this, bottomNav, operationBar);
                return true;
            }
            return false;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the keys written by newInstance. Without arguments, the defaults of one column and
        // an empty path remain.
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            folderPath = getArguments().getString("FolderPath");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception while building the view makes this method return null instead of a view.
        try {
            View view = inflater.inflate(R.layout.fragment_file_list, container, false);
            UiHelper.setBackgroundImage(view);

            // --- 初始化视图 ---
            bottomNav = view.findViewById(R.id.main_operations_file_continues);
            recyclerView = view.findViewById(R.id.list_file);
            view.findViewById(R.id.file_explorer_title).setVisibility(View.GONE);

            Context context = AppConfig.getInstance().context;
            operationBar = view.findViewById(R.id.file_main_operation);

            // --- 设置列表布局 ---
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }

            // 构建文件列表数据
            List<FileItem> data = loadFiles(folderPath);

            // PathNavigatorView 初始化失败时忽略
            try {
                pathNavigator = view.findViewById(R.id.path_navigator_file);
                pathNavigator.setLRight(170);
                pathNavigator.setVisibility(View.VISIBLE);
                pathNavigator.buildPathViews(requireActivity(), folderPath, false);
                pathNavigator.setOnItemClickListener(new CallbackAdapter(this, 15));
            } catch (Exception ignored) {
            }

            // --- 创建适配器并设置 ---
            if (callback == null) callback = new FileActionHandler(this);
            // The third adapter argument is true only for the single-column layout.
            if (columnCount <= 1) {
                recyclerView.setAdapter(new FileListAdapter2(data, callback, true));
            } else {
                recyclerView.setAdapter(new FileListAdapter2(data, callback, false));
            }

            // --- 绑定操作按钮监听器 ---
            bindOperationButtons();

            // --- 设置菜单监听器 ---
            bottomNav.setOnItemSelectedListener(menuListener);

            // The height is fitted to the screen and the width remembered, so that refreshList can
            // detect a later width change.
            Point screen = UiHelper.getScreenSize(requireContext());
            UiHelper.setViewHeight(screen, recyclerView);
            lastWidth = screen.x;

            // Needs operationBar and bottomNav, so it has to run after those views are looked up
            // above.
            updateMenu();

            // --- 搜索功能 ---
            View search = view.findViewById(R.id.search_file_exe);
            EditText searchKey = view.findViewById(R.id.search_name_key);

            search.setOnClickListener(new SearchClickListener(this, searchKey, 9));

            // Reaches into the host activity's main_bar and its title views. If they are absent,
            // the exception makes this method return null.
            View mainBar = requireActivity().findViewById(R.id.main_bar);
            View titleLayout = mainBar.findViewById(R.id.privatebox_main_title);
            titleLayout.setVisibility(View.VISIBLE);
            titleLayout.findViewById(R.id.title_si).setBackground(new PrivateBoxIcon(AppConfig.getInstance().context, "私"));
            titleLayout.findViewById(R.id.title_he).setBackground(new PrivateBoxIcon(AppConfig.getInstance().context, ""));
            mainBar.findViewById(R.id.main_title_text).setVisibility(View.GONE);

            return view;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 递归搜索文件 (内部助手方法)
     * 包含文件夹自身的信息，并限制搜索深度和结果数量。
     * @param directory   当前搜索的文件或目录
     * @param query       搜索关键词
     * @param resultList  结果列表
     * @param startDepth  搜索起始深度（用于计算相对深度）
     */
    public final void searchFiles(File directory, String query, List<FileItem> resultList, int startDepth) {
        // 1. 判断当前项(文件或文件夹)是否匹配
        String name = directory.getName();
        // Matching is a case-insensitive substring test on the name alone. The starting directory
        // is tested too, so a query that matches the root adds the root itself.
        if (name.toLowerCase().contains(query.toLowerCase())) {
            FileItem f = new FileItem();
            f.path = directory.getPath();
            f.isDirectory = directory.isDirectory();

            FileUtils.fillFileInfo(name, f);
            resultList.add(f);
        }

        // 2. 如果是目录，继续向下递归
        if (directory.isDirectory()) {

            // 获取当前路径字符串
            String currentPath = FileUtils.getCanonicalPathOrEmpty(directory);

            // 计算当前的相对深度：总分隔符数量 - 起始目录分隔符数量
            int currentDepth = PermissionUtils.countChar(currentPath, File.separatorChar);
            int MAX_DEPTH = 8;
            if (currentDepth - startDepth > MAX_DEPTH) {
                return; // 超过深度，停止深入
            }

            // --- 保持性能限制 ---
            int MAX_RESULT_COUNT = 1000;
            // The count is checked before each directory is listed, so the list can pass 1000.
            // Once it holds 1001 entries no further directory is opened, but children of
            // directories already being listed keep getting tested and added.
            if (resultList.size() > MAX_RESULT_COUNT) return;

            // listFiles returns null for an unreadable path, and a null result simply ends this
            // branch.
            File[] children = directory.listFiles(FileFilters.SEARCH);
            if (children != null) {
                for (File child : children) {
                    searchFiles(child, query, resultList, startDepth);
                }
            }
        }
    }

    /**
     * 显示操作栏（可见性处理）
     */
    public final void showOperationBar(BottomNavView bottomNav, View operationBar) {
        // Swaps the operation buttons for the bottom navigation and pushes the current mode into
        // the adapter, so mode must be set before this is called.
        bottomNav.setVisibility(View.VISIBLE);
        operationBar.setVisibility(View.GONE);

        FileListAdapter2 adapter = (FileListAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.selectionMode = true; // Enter selection mode
            adapter.operationMode = mode; // Set current operation mode
            adapter.notifyDataSetChanged();
        }
    }

    public final void refreshList(final String targetPath) {
        // 1. 检查屏幕尺寸
        Point screen = UiHelper.getScreenSize(requireContext());
        // The height is recomputed only when the width differs from the one stored earlier, for
        // example after a rotation.
        if (lastWidth != screen.x) {
            UiHelper.setViewHeight(screen, recyclerView);
            lastWidth = screen.x;
        }

        // 2. 获取新列表
        List<FileItem> newData = loadFiles(targetPath);

        // 3. 更新UI所需的数据 (updateMenu 依赖 folderPath)
        this.folderPath = targetPath;

        // 4. 获取 Adapter 并刷新
        FileListAdapter2 adapter = (FileListAdapter2) recyclerView.getAdapter();
        if (adapter != null) {
            // The adapter's own list is cleared and refilled rather than replaced, so the adapter
            // keeps the same list object.
            List<FileItem> items = adapter.items;
            items.clear();
            items.addAll(newData);
            adapter.notifyDataSetChanged();
        }

        // 5. 更新菜单状态
        updateMenu();
    }

    /**
     * 重置操作栏（可见性处理）
     */
    public static void resetOperationBar(FileListFragment fileListFragment, BottomNavView bottomNav, View bottom_operations_file) {
        // Counterpart of showOperationBar. It restores the select-all title and icon, hides the
        // bottom navigation, shows the operation buttons and sets mode to 0 on the given fragment.
        MenuItem selectAllItem = bottomNav.getMenu().findItem(R.id.operation_select_all);
        selectAllItem.setTitle(R.string.operation_select_all);
        selectAllItem.setIcon(R.drawable.ic_select_all);

        bottomNav.setVisibility(View.GONE);
        bottom_operations_file.setVisibility(View.VISIBLE);
        fileListFragment.mode = 0;
    }

    public final List<FileItem> loadFiles(String targetFolder) {
        // 1. 初始化列表
        List<FileItem> m = new ArrayList<>();

        // 2. 路径非空时加入导航项
        if (!targetFolder.trim().isEmpty()) {
            // A non-blank folder gets a navigation row of type -3 at index 0. It carries the
            // folder's own path and is not marked as a directory.
            FileItem upItem = new FileItem();
            upItem.path = targetFolder;
            upItem.type = -3;
            upItem.isDirectory = false;
            m.add(upItem); // 添加到列表第0位
        }

        // 3. 读取文件
        File parent = new File(targetFolder);
        // listFiles returns null for a missing or unreadable folder. The result is then only the
        // navigation row and padding.
        File[] temp = parent.listFiles(FileListFilter.READABLE_ENTRIES);

        if (temp != null && temp.length > 0) {
            List<FileItem> subdirs = new ArrayList<>();
            List<FileItem> subfiles = new ArrayList<>();

            for (File file : temp) {
                String u = file.getName();
                FileItem item = new FileItem();
                item.isDirectory = file.isDirectory();
                item.path = file.getPath();

                FileUtils.fillFileInfo(u, item);

                // Folders are gathered before files, and each group keeps the order listFiles
                // returned, which is not sorted.
                if (file.isDirectory()) {
                    subdirs.add(item);
                }else
                {
                    subfiles.add(item);
                }
            }

            if (!subdirs.isEmpty()) {
                m.addAll(subdirs);
            }
            if (!subfiles.isEmpty()) {
                m.addAll(subfiles);
            }
        }

        // 4. 填充空白占位符 (Grid)
        int remainder = m.size() % GlobalState.columnCount;
        // Pads the list with type -4 placeholders up to a multiple of GlobalState.columnCount so
        // the last grid row is full. For example, with GlobalState.columnCount 3 and 7 entries, remainder 1
        // adds 2 placeholders for 9 in total. GlobalState.columnCount must not be 0, or the modulo throws
        // ArithmeticException.
        if (remainder != 0) {
            int emptyCount = GlobalState.columnCount - remainder;
            for (int i = 0; i < emptyCount; i++) {
                FileItem k = new FileItem();
                k.type = -4;
                m.add(k);
            }
        }

        // --- 5. 保存上一次访问的路径 ---
        String path = FileUtils.getCanonicalPathOrEmpty(parent);
        // Stores the folder as the last path whenever its canonical path is non-empty, even if
        // listing it found nothing.
        if (!TextUtils.isEmpty(path)) {
            SettingsStore.INSTANCE.setLastPath(path);
        }

        return m;
    }

    public static FileListFragment newInstance(String folderPath, int columnCount) {
        // These argument keys must match the ones onCreate reads.
        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putString("FolderPath", folderPath);
        fragment.setArguments(args);
        // The callback is assigned here, and onCreateView assigns a new one if it has been
        // cleared, so the adapter always receives a callback.
        fragment.callback = new FileActionHandler(fragment);
        return fragment;
    }

    @Override
    public final void onDestroyView() {
        // Clears the navigator's folders, then drops the navigator and the callback. The other
        // view fields keep their references until the next onCreateView reassigns them.
        if (pathNavigator != null) {
            pathNavigator.clearFolders();
        }
        pathNavigator = null;
        callback = null;
        super.onDestroyView();
    }

    public final void updateMenu() {
        File folder = new File(folderPath);
        // operationBar is enabled only if the folder exists and lists at least one entry through
        // EXISTING_VISIBLE. For a missing folder its enabled state is left unchanged.
        if (folder.exists()) {
            File[] files = folder.listFiles(FileListFilter.EXISTING_VISIBLE);
            boolean hasFiles = files != null && files.length > 0;
            operationBar.setEnabled(hasFiles);
        }

        // Also resets the select-all toggle, so a refresh always starts with the next tap
        // selecting.
        MenuItem selectAllItem = bottomNav.getMenu().findItem(R.id.operation_select_all);
        selectAllItem.setTitle(R.string.operation_select_all);
        selectAllItem.setIcon(R.drawable.ic_select_all);
    }

    public final void bindOperationButtons() {
        // Two listener classes share the five buttons. Delete, copy and share use
        // OperationClickListener with 0, 1 and 2. Move and import use TransferClickListener with 0
        // and 1.
        operationBar.findViewById(R.id.file_explorer_delete)
                .setOnClickListener(new OperationClickListener(this,0));
        operationBar.findViewById(R.id.file_explorer_move)
                .setOnClickListener(new TransferClickListener(this,0));
        operationBar.findViewById(R.id.file_explorer_copy)
                .setOnClickListener(new OperationClickListener(this,1));
        operationBar.findViewById(R.id.file_explorer_import)
                .setOnClickListener(new TransferClickListener(this,1));
        operationBar.findViewById(R.id.file_explorer_share)
                .setOnClickListener(new OperationClickListener(this,2));
    }

    public final void showOtherFileDialog(String selectedPath, File selectedFile) {
        // The positive button passes the file and its path to ConfirmClickListener, and the
        // negative one uses the shared CancelDialogListener. Both button labels are literal
        // strings, not resources.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(getString(R.string.show_file_other))
                .setPositiveButton("是", new ConfirmClickListener(this,selectedFile,selectedPath,3))
                .setNegativeButton("否", CancelDialogListener.INSTANCE);
        builder.show().getWindow().setBackgroundDrawableResource(R.drawable.background_d);
    }

}
