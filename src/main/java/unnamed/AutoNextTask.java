package unnamed;

import java.io.File;

/**
 * Decrypts the video at index of the fragment's list to the cache before its turn (id 1).
 */
public final class AutoNextTask implements Runnable {
    public final VideoPlayFragment fragment;
    public final int index;
    public final int id;

    public AutoNextTask(VideoPlayFragment fragment, int index, int id) {
        this.fragment = fragment;
        this.index = index;
        this.id = id;
    }

    @Override
    public void run() {
        if (index >= 0 && index < fragment.videoList.size()) {
            FileUtils.getAudioCacheFile(new File(fragment.videoList.get(index)));
        }
    }
}
