/*
 * Handles a file item chosen in a file list fragment. Items of type -3 create a folder under the
 * item's path, and type -4 does nothing. Directories reload both the list and the path bar. Files
 * are routed by extension and MIME type to a viewer activity, or else to the fragment's other-file
 * dialog. All UI work goes through the one fragment passed to the constructor.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.AudioPlayActivity;
import com.melrovik.privatebox.activity.HTMLExplorerActivity;
import com.melrovik.privatebox.activity.ImageShowActivity;
import com.melrovik.privatebox.activity.PDFReaderActivity;
import com.melrovik.privatebox.activity.TXTReaderActivity;
import com.melrovik.privatebox.activity.VideoPlayActivity;

import java.io.File;
import java.util.Objects;

public final class FileActionHandler implements ResultListener {

    /**
     * Every branch uses this fragment's list, path navigator, activity or dialog. It must be
     * attached when onResult runs, because requireActivity throws on a detached fragment.
     */
    public final FileListFragment fileListFragment;

    public FileActionHandler(FileListFragment fileListFragment) {
        this.fileListFragment = fileListFragment;
    }

    @Override
    public void onResult(FileItem fileItem) {
        switch (fileItem.type) {
            case -3: {
                // Create a new folder inside the current path.
                if (new File(fileItem.path, fileItem.name).mkdir()) {
                    FileListFragment fileListFragment = this.fileListFragment;
                    // On success only the list is reloaded at the parent path, and the path
                    // navigator is left as it is.
                    fileListFragment.refreshList(fileItem.path);
                } else {
                    Toast.makeText(this.fileListFragment.requireActivity(), R.string.fail_to_create_folder, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Type -4 is accepted and deliberately ignored.
            case -4:
                break;
            default:
                if (fileItem.isDirectory) {
                    FileListFragment fileListFragment = this.fileListFragment;
                    fileListFragment.refreshList(fileItem.path);
                    // The path navigator is updated after the list, with false as its second
                    // argument.
                    this.fileListFragment.pathNavigator.refreshPath(fileItem.path, false);
                } else {
                    File file;
                    FileListFragment fileListFragment = this.fileListFragment;
                    Objects.requireNonNull(fileListFragment);

                    String suffix = fileItem.extension;
                    // A null or empty extension skips the viewer lookup and ends at the other-file
                    // dialog with a null MIME type.
                    if (suffix != null && !suffix.isEmpty()) {
                        String mimeType = MimeTypes.getMimeType(suffix);
                        if (mimeType != null) {
                            String filePath = fileItem.path;
                            File file1 = new File(filePath);
                            // A missing file ends handling silently, with no dialog or message.
                            if (!file1.exists()) {
                                return;
                            }

                            Uri uri = Uri.fromFile(file1);

                            Intent intent = null;
                            // Checks run in a fixed order and the first match wins: a MIME type
                            // containing image, then video and audio extensions, then pdf and txt
                            // ignoring case, then any other MIME type starting with text. For
                            // example, a txt file whose MIME type starts with text opens in
                            // TXTReaderActivity, not HTMLExplorerActivity.
                            if (mimeType.contains("image")) {
                                intent = new Intent(fileListFragment.requireActivity(), ImageShowActivity.class);
                            } else if (FileTypes.isVideo(suffix)) {
                                intent = new Intent(fileListFragment.requireActivity(), VideoPlayActivity.class);
                            } else if (FileTypes.isAudio(suffix)) {
                                intent = new Intent(fileListFragment.requireActivity(), AudioPlayActivity.class);
                            } else if ("pdf".equalsIgnoreCase(suffix)) {
                                intent = new Intent(fileListFragment.requireActivity(), PDFReaderActivity.class);
                            } else if ("txt".equalsIgnoreCase(suffix)) {
                                intent = new Intent(fileListFragment.requireActivity(), TXTReaderActivity.class);
                            } else if (mimeType.startsWith("text")) {
                                intent = new Intent(fileListFragment.requireActivity(), HTMLExplorerActivity.class);
                            } else {
                                fileListFragment.showOtherFileDialog(mimeType, file1);
                                return;
                            }
                            // The viewer receives the file as a file URI in the intent data.
                            intent.setData(uri);
                            ActivityLauncher.start(fileListFragment.requireActivity(), intent);
                            return;
                        }
                        // An extension with no known MIME type also falls back to the dialog,
                        // without a MIME type.
                        file = new File(fileItem.path);
                    } else {
                        file = new File(fileItem.path);
                    }
                    fileListFragment.showOtherFileDialog(null, file);
                    return;
                }
                break;
        }
    }
}
