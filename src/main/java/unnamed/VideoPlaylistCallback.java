/*
 * Receives the path picked in the playlist popup. A different path found in videoList becomes the
 * current index and starts playing, and the popup closes in every case.
 */
package unnamed;

import android.widget.PopupWindow;

/**
 * A video picked in the box video player's playlist popup plays; the popup closes.
 */
public final class VideoPlaylistCallback implements StringCallback {
    public final VideoPlayFragment fragment;
    public final String currentPath;
    public final PopupWindow popup;

    public VideoPlaylistCallback(VideoPlayFragment fragment, String currentPath, PopupWindow popup) {
        this.fragment = fragment;
        this.currentPath = currentPath;
        this.popup = popup;
    }

    @Override
    public void onInput(String input) {
        // A null pick or the path already playing restarts nothing.
        if (input != null && !input.equals(currentPath)) {
            int index = fragment.videoList.indexOf(input);
            if (index != -1) {
                fragment.currentIndex = index;
                fragment.startPlayback();
            }
        }
        popup.dismiss();
    }
}
