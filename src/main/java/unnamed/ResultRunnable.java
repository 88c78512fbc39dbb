package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.melrovik.privatebox.R;

import java.io.File;

/**
 * A background result posted back to the UI thread (TaskRunnable). Kind 0: the result of a box
 * folder operation (showOperationResult). Kind 4: the box video
 * (VideoPlayFragment) decrypted to the cache plays; a null or missing file only shows a failure
 * toast and leaves the loading view running.
 */
public final class ResultRunnable implements Runnable {
    public final Object target;
    public final Object value;
    public final int kind;

    public ResultRunnable(Object target, Object value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            showOperationResult();
            return;
        }
        if (kind != 4) {
            return;
        }
        VideoPlayFragment fragment = ((VideoPlayFragment) target).session.outer;
        String path = (String) value;
        if (path == null || !new File(path).exists()) {
            Toast.makeText(AppContextHolder.getInstance().context, R.string.fail_to_read_file, Toast.LENGTH_LONG).show();
            return;
        }
        if (fragment.binding == null) {
            return;
        }
        fragment.binding.loadingView.stop();
        fragment.binding.loadingView.setVisibility(View.GONE);
        fragment.progressHandler.sendEmptyMessage(214);
        if (fragment.player != null) {
            String canonicalPath = FileUtils.getCanonicalPathOrEmpty(new File(path));
            if (!TextUtils.isEmpty(canonicalPath)) {
                fragment.player.playUri(canonicalPath);
            }
            fragment.player.setPlayWhenReady(true);
            fragment.durationMs = fragment.player.getDuration();
            fragment.binding.durationText.setText(PermissionUtils.formatDuration(fragment.durationMs));
            VideoPlayFragment.refreshControls(fragment);
        }
    }

    /**
     * Kind 0: the result (a Boolean) of a box folder operation (FolderSelectListFragment: move,
     * export, import). The progress dialog closes; on success a toast and the folder list again,
     * otherwise a failure toast.
     */
    public final void showOperationResult() {
        com.melrovik.privatebox.layout.FolderSelectListFragment.BottomNavListener n =
                (com.melrovik.privatebox.layout.FolderSelectListFragment.BottomNavListener) target;
        Boolean success = (Boolean) value;
        com.melrovik.privatebox.layout.FolderSelectListFragment.OperationTask task = n.fragment.operationTask;
        if (task.fragment.progressDialog != null) {
            task.fragment.progressDialog.dismiss();
        }
        if (success) {
            // For operationType 3 outside the Downloads directory without write permission, a
            // success result shows the no-permission toast instead of the success message.
            if (task.fragment.operationType == 3 && !task.basePath.contains(android.os.Environment.DIRECTORY_DOWNLOADS)
                    && !PermissionUtils.hasPermission(task.context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                Toast.makeText(task.context, "没有权限写!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(task.context, R.string.oper_success, Toast.LENGTH_SHORT).show();
            }
            com.melrovik.privatebox.layout.FolderSelectListFragment.showCurrentFolder(task.fragment);
        } else {
            Toast.makeText(task.context, R.string.oper_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
