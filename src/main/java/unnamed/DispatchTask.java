/*
 * A Runnable whose integer action selects one of several UI or resource tasks, with the two Object
 * fields cast to whatever types that action expects. Action 7 releases a surface and its texture,
 * 27 resolves an audio cache file and posts a callback to the UI thread, 28 reports a finished
 * scan, and 25 handles the password check result. Any other action refreshes a folder list after
 * an import.
 */
package unnamed;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CaptureRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import androidx.lifecycle.LiveData;

import com.google.android.exoplayer2.Format;
import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.AccessActivity;
import com.melrovik.privatebox.activity.MainActivity;
import com.melrovik.privatebox.activity.TXTReaderActivity;
import com.melrovik.privatebox.layout.FileCountFragment;
import com.melrovik.privatebox.layout.FolderImportListFragment;
import com.melrovik.privatebox.layout.FolderListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * 按 action 分发执行的任务
 * 用字段记录要执行的逻辑
 */
public final class DispatchTask implements Runnable {

    /**
     * Selects the branch in run(); from and to must hold the types that branch casts them to, or
     * run() throws ClassCastException.
     */
    public final int action;
    public final Object from;
    public final Object to;

    public DispatchTask(Object from, Object to, int action) {
        this.action = action;
        this.from = from;
        this.to = to;
    }

    @Override
    public final void run() {
        switch (action) {
            case 7:{
                Surface surface = (Surface) from;
                SurfaceTexture surfaceTexture = (SurfaceTexture) to;
                surface.release();
                surfaceTexture.release();
            }
            break;
            case 27:{
                AudioPlayFragment fragment = (AudioPlayFragment)from;
                String fileName = (String)to;
                Objects.requireNonNull(fragment);
                String[] paths = new String[] {fileName};
                File file = null;

                // The array holds one path, so file ends up as the audio cache file for fileName.
                for(int index = 0; index < paths.length; ++index) {
                    String path = paths[index];
                    file = FileUtils.getAudioCacheFile(new File(path));
                }
                // The callback, with mode 3, runs on the fragment's activity UI thread;
                // requireActivity() throws if the fragment is not attached.
                UiHelper.runOnUiThreadSafely(fragment.requireActivity(),new FolderCallback(fragment,file,3));
            }
            break;
            case 28:
            {
                    FileCountFragment countFragment = (FileCountFragment)from;
                    Boolean param2 = (Boolean)to;
                    // The boolean in to is handed unchanged to the fragment's scan task.
                    countFragment.countTask.onScanFinished(param2);
            }
            break;
            // Used for every action other than 7, 25, 27 and 28.
            default:
            {
                FolderImportListFragment me = (FolderImportListFragment)from;
                FolderListFragment folderList = (FolderListFragment) to;
                Objects.requireNonNull(me);
                if (folderList != null) {
                    String mTargetDir = me.folderPath;
                    // The list is reloaded only when it shows the same folder the import went
                    // into; the log line below runs either way.
                    if (mTargetDir != null && mTargetDir.equals(folderList.folderPath)) {
                        FileListAdapter fileListAdapter = (FileListAdapter) folderList.fileRecyclerView.getAdapter();
                        FolderViewModel viewModel = folderList.folderViewModel;
                        viewModel.load("get:" + mTargetDir);
                        // The observer is attached only when none exists, so repeated imports do
                        // not stack duplicate observers; any exception from observe, such as
                        // getViewLifecycleOwner() failing when the fragment has no view, is
                        // ignored.
                        if (!viewModel.folderData.hasObservers()) {
                            try {
                                viewModel.folderData.observe(folderList.getViewLifecycleOwner(), new ResultConsumer(folderList, fileListAdapter, 1));
                            } catch (Throwable ignore) {
                            }
                        }
                    }
                }
                Logger2.Umeng.log("导入文件完毕");
            }
            break;
            case 25:
            {
                final AccessActivity activity = (AccessActivity)(from);
                Boolean unlocked = (Boolean)to;
                Objects.requireNonNull(activity);
                if (unlocked) {
                    final Intent result = ActivityLauncher.getLaunchIntent(activity);
                    // The pending import list is taken off the launch intent and removed from it,
                    // then forwarded to MainActivity only when it is non-empty.
                    ArrayList<String> toImport = result.getStringArrayListExtra("IMPORT_THIS");
                    result.removeExtra("IMPORT_THIS");
                    try {
                        final Intent intent = new Intent(activity, MainActivity.class);
                        if (toImport != null && !toImport.isEmpty()) {
                            intent.putExtra("IMPORT_THIS", toImport);
                        }
                        // The last active time is stored just before MainActivity starts; if
                        // starting fails the exception is swallowed and the activity still
                        // finishes.
                        SettingsStore.INSTANCE.setLastActiveTime(System.currentTimeMillis());
                        activity.startActivity(intent);
                    } catch (Exception ignored) {
                    }
                    activity.finish();
                } else {
                    // A wrong password leaves the activity open, shows the error on the field and
                    // moves focus back to it.
                    activity.password.setError(activity.getString(R.string.error_incorrect_password));
                    activity.password.requestFocus();
                }
            }
            break;
        }
    }
}
