/*
 * Runs the positive action of several dialogs, chosen by kind. Kind 0 hands imported URIs to the
 * explorer. Kind 1 opens the first URI as a file and closes the explorer. Kind 3 empties the box
 * and rescans it. Every other kind stops the in-app audio view, brings the folder list back, arms
 * the sleep message and the music service, then dismisses the dialog and sends the task to the
 * back.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.FileExplorerActivity;
import com.melrovik.privatebox.activity.MainActivity;
import com.melrovik.privatebox.layout.FileCountFragment;
import com.melrovik.privatebox.layout.FolderListFragment;
import com.melrovik.privatebox.service.MusicBindService;
import com.melrovik.privatebox.view.AudioIconView;

import java.io.File;
import java.util.List;
import java.util.Objects;

/**
 * Dialog button handler whose behaviour depends on kind. Kinds 0 and 1 need a FileExplorerActivity
 * host and a List of Uri payload. Kind 3 needs a FileCountFragment payload. Any other kind needs a
 * MainActivity host and a FragmentManager payload, and a mismatch throws ClassCastException.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final BaseActivity host;
    public final Object payload;

    public DialogClickListener(BaseActivity activity, Object obj, int i) {
        this.kind = i;
        this.host = activity;
        this.payload = obj;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0:
                FileExplorerActivity.handleImportedUris((FileExplorerActivity) host, (List) payload);
                return;
            case 1:
                FileExplorerActivity fileExplorerActivity = (FileExplorerActivity) host;
                List uris = (List) payload;
                Objects.requireNonNull(fileExplorerActivity);
                // Only the first URI is opened; an empty list throws IndexOutOfBoundsException
                // here.
                String filePath = FileUtils.getFilePathFromUri(fileExplorerActivity, (Uri) uris.get(0));
                FileItem fileItem = new FileItem();
                fileItem.path = filePath;
                UiHelper.openFile(fileExplorerActivity, fileItem);
                // Finishing after openFile closes the explorer once the file has been handed off.
                fileExplorerActivity.finish();
                return;
            case 3: {
                // "Clear all" on the overview: every file of the box goes, with its records and
                // thumbnails; the box's top folders stay. The overview then counts again.
                FileCountFragment fragment = (FileCountFragment) payload;
                // A null result, such as when the root cannot be listed, skips the deletion but
                // still starts the rescan below.
                File[] tops = new File(AppContextHolder.getInstance().rootPath).listFiles(FileListFilter.EXISTING_ENTRIES);
                if (tops != null) {
                    for (File top : tops) {
                        // list() is taken before the type check and is null for plain files, so
                        // children only matters in the directory branch.
                        String[] children = top.list();
                        if (!top.isDirectory()) {
                            FileUtils.deleteFile(top);
                        } else if (children != null && children.length > 0) {
                            // Top folders with entries are passed to deleteFilesRecursive with
                            // true; empty top folders are left untouched.
                            FileUtils.deleteFilesRecursive(top, true);
                        }
                    }
                }
                // A fresh FileCountTask replaces the fragment's old one before the scan starts, so
                // the recount goes into the new task.
                fragment.countTask = fragment.new FileCountTask();
                // Kind 0 of ScanRunnable runs the rescan off the UI thread on the shared
                // background executor.
                BackgroundExecutor.get().execute(new ScanRunnable(fragment, 0));
                return;
            }
            default:
                MainActivity mainActivity = (MainActivity) host;
                FragmentManager fragmentManager = (FragmentManager) payload;
                Objects.requireNonNull(mainActivity);
                SyncCounters audioState = GlobalState.audioState;
                // An empty track path skips the audio and fragment setup, but the dialog is still
                // dismissed and the task still moved back.
                if (!audioState.trackPath.isEmpty()) {
                    AudioIconView audioIconView = mainActivity.findViewById(R.id.main_bar).findViewById(R.id.audio_btn);
                    audioIconView.stop();
                    audioIconView.setVisibility(View.GONE);
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    mainActivity.findViewById(R.id.canhide_layout).setVisibility(View.GONE);
                    // The audio list is removed, while the folder list is shown again if present,
                    // or else created for the track's parent folder with the global column count.
                    Fragment audioList = fragmentManager.findFragmentByTag("audio_data_list");
                    if (audioList != null) {
                        transaction.remove(audioList);
                    }
                    Fragment folderList = fragmentManager.findFragmentByTag("folder_data_list");
                    if (folderList != null) {
                        transaction.show(folderList);
                    } else {
                        // For a track path of /root/box/a.mp3 the new list opens /root/box, tagged
                        // so a later pass finds it with findFragmentByTag.
                        transaction.replace(R.id.root_main, FolderListFragment.newInstance(new File(audioState.trackPath).getParent(), GlobalState.columnCount), "folder_data_list");
                    }
                    transaction.commit();
                    int minutes = audioState.sleepMinutes;
                    Handler handler;
                    // delayed message after the configured number of minutes
                    if (minutes > 0 && (handler = mainActivity.serviceHandler) != null) {
                        // Minutes are turned into milliseconds, e.g. 30 gives 30 * 1000 * 60 =
                        // 1,800,000 ms; zero or negative minutes, or no service handler, send no
                        // message.
                        handler.sendEmptyMessageDelayed(6666, minutes * 1000 * 60);
                    }
                    mainActivity.startService(new Intent(mainActivity, MusicBindService.class));
                }
                // Dismissal and moveTaskToBack run whether or not a track was set.
                dialogInterface.dismiss();
                mainActivity.moveTaskToBack(false);
                return;
        }
    }
}
