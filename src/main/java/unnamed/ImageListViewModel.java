/*
 * loadImages takes the activity's FileSelection of kind 6 and reloads it on the background
 * executor. It then posts a new list holding its paths, so observers get their own list rather
 * than the selection's.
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
public class ImageListViewModel extends AndroidViewModel {
    public final MutableLiveData<List<String>> images = new MutableLiveData<>();

    public ImageListViewModel(Application application) {
        super(application);
    }

    public final void loadImages(Activity activity) {
        final FileSelection selection = getFileSelection(activity);
        BackgroundExecutor.get().execute(new Runnable() {
            @Override
            public void run() {
                // The scan runs on the worker thread; postValue is used because setValue may only
                // be called on the main thread.
                selection.reload();
                images.postValue(new ArrayList<>(selection.paths));
            }
        });
    }

    public final FileSelection getFileSelection(Activity activity) {
        return FileSelection.of(activity, 6);
    }
}
