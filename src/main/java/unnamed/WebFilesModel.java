package unnamed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

/**
 * Holds the web files list of WebFilesFragment across configuration changes.
 */
public final class WebFilesModel extends ViewModel {
    public WebFileQuery query;
    public LiveData<List<DownloadRecord>> files;
}
