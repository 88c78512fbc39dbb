/*
 * Runs one UI-side completion chosen by taskType, casting target and extra to the types that case
 * expects: a folder operation result, a loaded video file, a cached thumbnail lookup, a share
 * result, or a file selection refreshed into LiveData. The fields carry no type, so a caller must
 * pair each taskType with matching objects or the casts throw ClassCastException. Every case
 * returns once its work is done, so none falls through into another.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.melrovik.privatebox.R;
import com.melrovik.privatebox.layout.FolderSelectListFragment;
import com.melrovik.privatebox.layout.FolderSelectListFragment.BottomNavListener;
import com.melrovik.privatebox.layout.FolderSelectListFragment.OperationTask;
import com.melrovik.privatebox.service.TextSectionsService;
import com.melrovik.privatebox.view.SimpleToggleButton;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The cases of the R8-merged DispatchRunnable that nothing in the app posts (0 folder-operation
 * result, 4 video loaded, 5 cached thumbnail, 7 share result, 8, 9 and default file-selection
 * refresh), moved out of DispatchRunnable unchanged. Their jobs are done by other classes now, and
 * they need classes that are not in the tree, so this file stays out of the build.
 */
public final class DispatchRunnableUnused implements Runnable {
    /**
     * Values other than 0, 4, 5, 7, 8 and 9 take the default branch, so an unknown number is
     * treated as an ActivitySelectionSource refresh.
     */
    public final int taskType;
    public final Object target;
    public final Object extra;

    /**
     * The parameter order (target, extra, taskType) differs from the field order.
     */
    public DispatchRunnableUnused(Object target, Object extra, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0: {
                BottomNavListener n = (BottomNavListener) target;
                // The Boolean is unboxed in the test below, so a null extra throws
                // NullPointerException.
                Boolean success = (Boolean) extra;
                OperationTask task = n.fragment.operationTask;
                // The progress dialog is dismissed before either toast, whether the operation
                // succeeded or failed.
                if (task.fragment.progressDialog != null) {
                    task.fragment.progressDialog.dismiss();
                }
                if (success) {
                    Toast msg;
                    // A fixed warning replaces the success message only when all three hold:
                    // operationType is 3, the base path lacks the Downloads directory name, and
                    // write permission is not granted.
                    if (task.fragment.operationType == 3 && !task.basePath.contains(Environment.DIRECTORY_DOWNLOADS) &&
                            !PermissionUtils.hasPermission(task.context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        msg = Toast.makeText(task.context, "没有权限写!", Toast.LENGTH_SHORT);
                    } else {
                        msg = Toast.makeText(task.context, R.string.oper_success, Toast.LENGTH_SHORT);
                    }
                    msg.show();
                    // The folder view is refreshed only after success.
                    FolderSelectListFragment.showCurrentFolder(task.fragment);
                } else {
                    Toast.makeText(task.context, R.string.oper_fail, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 4: {
                VideoPlayFragment videoFragment = (VideoPlayFragment) target;
                File file = (File) extra;
                PlaybackSession session = videoFragment.session;
                // getClass() is used only to throw NullPointerException early when session is
                // null.
                session.getClass();
                VideoPlayFragment fragment = session.fragment;
                // On a null or missing file only a long toast is shown, and the loading view is
                // left running.
                if (file == null || !file.exists()) {
                    Toast.makeText(AppContextHolder.getInstance().context,
                            fragment.x(R.string.fail_to_read_file),
                            Toast.LENGTH_LONG).show();
                } else {
                    fragment.binding.loadingView.stop();
                    fragment.binding.loadingView.setVisibility(View.GONE);
                    fragment.progressHandler.sendEmptyMessage(214);
                    if (fragment.player != null) {
                        String path = FileUtils.getCanonicalPathOrEmpty(file);
                        // An empty canonical path skips setDataSource, but playWhenReady, duration
                        // and controls are still updated.
                        if (!TextUtils.isEmpty(path)) {
                            fragment.player.setDataSource(path);
                        }
                        fragment.player.setPlayWhenReady(true);
                        // The duration is read right after the source is set, then formatted for
                        // the duration view.
                        fragment.durationMs = fragment.player.getDuration();
                        fragment.binding.durationView.setText(PermissionUtils.formatDuration(fragment.durationMs));
                        VideoPlayFragment.refreshControls(fragment);
                    }
                }
                return;
            }
            case 5: {
                String key = (String) target;
                ImageListAdapter.ViewHolder holder = (ImageListAdapter.ViewHolder) extra;
                ThumbnailCache cache = ThumbnailCache.INSTANCE;
                String thumbPath = cache.getCachedPath(key);
                // A cached thumbnail is used only when its file exists and is non-empty; with a
                // null holder the case still returns without generating.
                if (!TextUtils.isEmpty(thumbPath)) {
                    File file = new File(thumbPath);
                    if (file.exists() && file.length() > 0) {
                        ZoomImageBase vImage = holder == null ? null : holder.imageView;
                        if (vImage != null) {
                            vImage.setImageURI(Uri.fromFile(file));
                        }
                        return;
                    }
                }
                // Reached when no path is cached or the cached file is missing or empty.
                cache.generate(key);
                return;
            }
            case 7: {
                ArchiveListAdapter arch = (ArchiveListAdapter) target;
                List<File> fileList = (List<File>) extra;
                FileListFragment2 fragment = arch.fragment;
                if (fragment.progressDialog != null) {
                    // The progress view's animation is cleared before the dialog is dismissed.
                    View v = fragment.progressDialog.findViewById(R.id.data_progress);
                    if (v != null) {
                        v.clearAnimation();
                    }
                    fragment.progressDialog.dismiss();
                }
                Toast toast;
                // One file goes to shareFile, several to shareFiles, both followed by the success
                // toast; an empty list only shows the no-data toast.
                if (fileList.size() > 0) {
                    if (fileList.size() == 1) {
                        FileUtils.shareFile(fragment.Z(), fileList.get(0));
                    } else {
                        FileUtils.shareFiles(fragment.Z(), fileList);
                    }
                    toast = Toast.makeText(fragment.Z(), R.string.oper_success, Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(fragment.Z(), fragment.x(R.string.NO_DATA_TO_EXPORT), Toast.LENGTH_SHORT);
                }
                toast.show();
                return;
            }
            // Cases 8, 9 and the default share one pattern: obtain a FileSelection, update it,
            // then post its value through stateData.k.
            case 8: {
                SelectionSource n = (SelectionSource) target;
                Activity a = (Activity) extra;
                FileSelection selection = n.obtain(a);
                selection.update();
                n.stateData.k(selection.value);
                return;
            }
            case 9: {
                CachedSelectionSource s = (CachedSelectionSource) target;
                Activity a = (Activity) extra;
                // The selection is created once and kept on the source, so later runs reuse and
                // update the same object.
                if (s.selection == null) {
                    s.selection = new FileSelection(a, 6);
                }
                FileSelection selection = s.selection;
                selection.update();
                s.stateData.k(selection.value);
                return;
            }
            default: {
                ActivitySelectionSource ss = (ActivitySelectionSource) target;
                Activity a = (Activity) extra;
                FileSelection selection = ss.obtain(a);
                selection.update();
                ss.stateData.k(selection.value);
                return;
            }
        }
    }
}
