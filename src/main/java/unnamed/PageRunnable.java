package unnamed;

import com.melrovik.privatebox.service.MusicBindService;

import java.io.File;
import java.util.List;

/**
 * A Runnable for (target, value, id). Id 0 (AudioPlayFragment.PlayerHandler): the progress bar
 * shows value percent. Ids 1 (AudioPlayFragment) and 3 (MusicBindService): the
 * track at index value of the target's playlist is decrypted to the cache ahead of its turn.
 * Id 2 (ReaderFragment): the next page is shown, flipped by value.
 */
public final class PageRunnable implements Runnable {
    public final Object target;
    public final int value;
    public final int id;

    public PageRunnable(Object target, int value, int id) {
        this.target = target;
        this.value = value;
        this.id = id;
    }

    @Override
    public void run() {
        List list;
        switch (id) {
            case 0:
                ((AudioPlayFragment.PlayerHandler) target).outer.progressBar.setProgress(value);
                return;
            case 1:
                list = ((AudioPlayFragment) target).playlist;
                break;
            case 2:
                // ReaderFragment: a forward page turn from the surface (value: flip direction).
                ReaderFragment.turnToNextPage((ReaderFragment) target, value, 1);
                return;
            case 3:
                list = ((MusicBindService) target).playlist;
                break;
            default:
                return;
        }
        if (list == null || value < 0 || value >= list.size()) {
            return;
        }
        FileUtils.getAudioCacheFile(new File((String) list.get(value)));
    }
}
