package unnamed;

import android.content.DialogInterface;
import android.net.Uri;

import com.melrovik.privatebox.activity.FileExplorerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The "share" button of the file explorer's picked-files dialog (kind 0): the picked files are
 * offered to other apps, then the explorer closes, as the other buttons of that dialog do.
 */
public final class ShareFilesListener implements DialogInterface.OnClickListener {
    public final FileExplorerActivity activity;
    public final List uris;
    public final int kind;

    public ShareFilesListener(FileExplorerActivity activity, List uris, int kind) {
        this.activity = activity;
        this.uris = uris;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        List<File> files = new ArrayList<>();
        for (Object uri : uris) {
            String path = FileUtils.getFilePathFromUri(activity, (Uri) uri);
            if (path != null && !path.isEmpty()) {
                files.add(new File(path));
            }
        }
        if (files.size() == 1) {
            FileUtils.shareFile(activity, files.get(0));
        } else {
            FileUtils.shareFiles(activity, files);
        }
        activity.finish();
    }
}
