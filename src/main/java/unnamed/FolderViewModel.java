package unnamed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melrovik.privatebox.layout.FolderSelectListFragment;

/**
 * Activity-scoped model of the box folder list. load lists a folder off the UI thread with the
 * folder chooser's FolderSelectListFragment.buildFilteredList and posts the rows to folderData:
 * first the add-folder row (type -3), then the entries (sorted, without the app's
 * ".pbcache"/".privatebox" entries), then grid padding (type -4) up to a full row of
 * GlobalState.columnCount columns.
 */
public final class FolderViewModel extends ViewModel {
    public final MutableLiveData<ResultData<FileItem>> folderData = new MutableLiveData<>();

    /**
     * param is "get:" followed by the folder path, or a plain path.
     */
    public final void load(String param) {
        final String path = param.startsWith("get:") ? param.substring(4) : param;
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                folderData.postValue(new ResultData<>(FolderSelectListFragment.buildFilteredList(path)));
            }
        });
    }
}
