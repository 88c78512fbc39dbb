package unnamed;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Share from the players' file list (id 7): off the UI thread the chosen paths that still exist
 * are gathered, then on it the progress dialog closes and they are offered to other apps.
 */
public final class CopyTask implements Runnable {
    public final FileListFragment2 fragment;
    public final List<String> paths;
    public final Activity activity;
    public final int id;

    public CopyTask(FileListFragment2 fragment, List<String> paths, Activity activity, int id) {
        this.fragment = fragment;
        this.paths = paths;
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void run() {
        final List<File> files = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            if (file.isFile()) {
                files.add(file);
            }
        }
        UiHelper.runOnUiThreadSafely(activity, new Runnable() {
            @Override
            public void run() {
                if (fragment.progressDialog != null) {
                    fragment.progressDialog.dismiss();
                }
                if (files.size() == 1) {
                    FileUtils.shareFile(activity, files.get(0));
                } else if (!files.isEmpty()) {
                    FileUtils.shareFiles(activity, files);
                }
            }
        });
    }
}
