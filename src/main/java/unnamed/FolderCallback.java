package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.melrovik.privatebox.layout.FolderListFragment;

/**
 * A Runnable run on the background executor or posted to the UI thread by several screens; kind
 * picks the branch and the types of target and arg.
 * 7 (FolderListFragment, ArrayList of selected box paths), background: each selected file is
 * decrypted into the share cache under its shown name; then, on the UI thread, the progress
 * dialog closes and the copies are offered to other apps.
 */
public final class FolderCallback implements Runnable {
    public final Object target;
    public final Object arg;
    public final int kind;

    public FolderCallback(Object target, Object arg, int kind) {
        this.target = target;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3: {
                // AudioPlayFragment: the track decrypted to the cache (arg, a File or null) plays.
                AudioPlayFragment fragment = (AudioPlayFragment) target;
                File file = (File) arg;
                if (fragment.loadingView == null || fragment.playerManager == null) {
                    break;
                }
                fragment.loadingView.stop();
                fragment.loadingView.setVisibility(android.view.View.GONE);
                if (file == null || !file.exists()) {
                    android.widget.Toast.makeText(fragment.requireContext(), com.melrovik.privatebox.R.string.fail_to_read_file, android.widget.Toast.LENGTH_LONG).show();
                    break;
                }
                fragment.playerManager.playUri(FileUtils.getCanonicalPathOrEmpty(file));
                fragment.playerManager.seekTo(GlobalState.pathCache.timestamp);
                fragment.playerManager.setPlayWhenReady(true);
                fragment.trackDuration = fragment.playerManager.getDuration();
                fragment.updateControls();
                fragment.handler.sendEmptyMessage(214);
                break;
            }
            case 7: {
                final FolderListFragment fragment = (FolderListFragment) target;
                List<String> paths = (List<String>) arg;
                final List<File> shared = new ArrayList<>();
                File shareDir = FileUtils.getShareCacheDir();
                for (String path : paths) {
                    File srcFile = new File(path);
                    if (!srcFile.isFile()) {
                        continue;
                    }
                    String fileName = FileNameObfuscator.getInstance().decodeIfEncoded(srcFile.getName());
                    MimeTypes.MimeEntry info = MimeTypes.findEntry(FileNameObfuscator.getInstance().hashFileName(srcFile.getName()));
                    boolean gzip = info != null && MimeTypes.isGzipType(info.type);
                    if (gzip) {
                        fileName = fileName.substring(0, fileName.length() - 1);
                    }
                    File newFile = new File(shareDir, fileName);
                    if (gzip) {
                        FileUtils.decryptGzipFile(srcFile, newFile, null);
                    } else {
                        FileUtils.decryptFile(srcFile, newFile, null);
                    }
                    if (newFile.exists()) {
                        shared.add(newFile);
                    }
                }
                UiHelper.runOnUiThreadSafely(fragment.requireActivity(), new Runnable() {
                    @Override
                    public void run() {
                        if (fragment.progressDialog != null) {
                            fragment.progressDialog.dismiss();
                        }
                        if (shared.size() == 1) {
                            FileUtils.shareFile(fragment.requireContext(), shared.get(0));
                        } else {
                            FileUtils.shareFiles(fragment.requireContext(), shared);
                        }
                    }
                });
                break;
            }
            default:
                break;
        }
    }
}
