/*
 * Scans files on the shared worker pool and publishes their paths through fileList. Observers see
 * the list after postValue reaches the main thread.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of files of the same type beside the opened one, scanned off the UI thread.
 */
public class AudioViewModel extends AndroidViewModel {
    public final MutableLiveData<List<String>> fileList = new MutableLiveData<>();

    public AudioViewModel(Application application) {
        super(application);
    }

    public final void loadFiles(Activity activity) {
        // The selection is built on the calling thread; only reload runs on the worker.
        final FileSelection selection = getFileSelection(activity);
        BackgroundExecutor.get().execute(new Runnable() {
            @Override
            public void run() {
                selection.reload();
                // A copy is posted, so later reloads of the selection cannot change a list that
                // has already been delivered.
                fileList.postValue(new ArrayList<>(selection.paths));
            }
        });
    }

    public final FileSelection getFileSelection(Activity activity) {
        return FileSelection.of(activity, 2);
    }
}
