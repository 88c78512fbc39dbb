package unnamed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

/**
 * Keeps the background picture list of BackgroundImagesFragment across recreated views.
 */
public final class BackgroundImagesViewModel extends ViewModel {
    public BackgroundImageRepository repository;
    public LiveData<ResultData<FileItem>> images;
}
