package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import androidx.lifecycle.Observer;

import com.melrovik.privatebox.activity.AudioPlayActivity;

import java.util.List;

/**
 * Watches a player's or viewer's file list (kind 0 audio, 1 image, 2 video). A non-empty list
 * enables the list button; for audio the launched file's index becomes the track index, which
 * previous/next and auto play step from.
 */
public final class FileListObserver implements Observer<List<String>> {
    public final Activity activity;
    public final View listButton;
    public final Uri launchUri;
    public final int kind;

    public FileListObserver(Activity activity, View listButton, Uri launchUri) {
        this(activity, listButton, launchUri, 0);
    }

    public FileListObserver(Activity activity, View listButton, Uri launchUri, int kind) {
        this.activity = activity;
        this.listButton = listButton;
        this.launchUri = launchUri;
        this.kind = kind;
    }

    @Override
    public void onChanged(List<String> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        listButton.setEnabled(true);
        if (kind == 0 && launchUri != null) {
            int index = list.indexOf(((AudioPlayActivity) activity).audioPath);
            if (index != -1) {
                GlobalState.audioState.setTrackIndex(index);
            }
        }
    }
}
