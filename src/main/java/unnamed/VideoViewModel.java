/*
 * load builds the file selection on the calling thread. It then reloads the selection on the
 * background executor and posts a copy of its paths to fileData, which observers receive on the
 * main thread.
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
public class VideoViewModel extends AndroidViewModel {
    public final MutableLiveData<List<String>> fileData = new MutableLiveData<>();

    public VideoViewModel(Application application) {
        super(application);
    }

    public final void load(Activity activity) {
        final FileSelection selection = getFileList(activity);
        BackgroundExecutor.get().execute(new Runnable() {
            @Override
            public void run() {
                selection.reload();
                // postValue is used because this runs off the main thread; the copy keeps later
                // changes to selection.paths out of the posted list.
                fileData.postValue(new ArrayList<>(selection.paths));
            }
        });
    }

    public final FileSelection getFileList(Activity activity) {
        return FileSelection.of(activity, 1);
    }
}
