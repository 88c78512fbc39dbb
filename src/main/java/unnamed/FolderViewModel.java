package unnamed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity-scoped model of the box folder list. load lists a folder off the UI thread and posts
 * the rows to folderData: first the add-folder row (type -3), then the entries (sorted, without
 * the app's ".pbcache"/".privatebox" entries), then grid padding (type -4) up to a full row of
 * GlobalState.maxRetries columns.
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
                folderData.postValue(new ResultData<>(listFolder(path)));
            }
        });
    }

    public static List<FileItem> listFolder(String path) {
        List<FileItem> fileItems = new ArrayList<>();
        FileItem addItem = new FileItem();
        addItem.name = "添加目录";
        addItem.path = path;
        addItem.type = -3;
        addItem.isDirectory = false;
        fileItems.add(addItem);
        File[] fileArray = new File(path).listFiles(FileListFilter.EXISTING_ENTRIES);
        if (fileArray != null && fileArray.length > 0) {
            FileUtils.sortFiles(fileArray);
            for (File file : fileArray) {
                String name = file.getName();
                if (!name.contains(".pbcache") && !name.contains(".privatebox")) {
                    FileItem fileItem = new FileItem();
                    fileItem.isDirectory = file.isDirectory();
                    fileItem.path = file.getPath();
                    FileUtils.fillFileInfo(name, fileItem);
                    fileItems.add(fileItem);
                }
            }
        }
        int columns = GlobalState.maxRetries;
        if (columns > 1) {
            int remainder = fileItems.size() % columns;
            if (remainder != 0) {
                for (int i = 0; i < columns - remainder; i++) {
                    FileItem placeholder = new FileItem();
                    placeholder.type = -4;
                    fileItems.add(placeholder);
                }
            }
        }
        return fileItems;
    }
}
