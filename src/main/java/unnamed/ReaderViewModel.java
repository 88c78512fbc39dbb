package unnamed;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Section list of the book a reader shows. saveRecord picks the book (its fileInfo record) and
 * loads the list off the UI thread: numbered files (numeric remark) get sections of 100 lines,
 * other files their saved chapters, followed by a placeholder row (id -1) while the chapter scan
 * has not finished (record not locked).
 */
public final class ReaderViewModel extends AndroidViewModel {
    private final MutableLiveData<ResultData<FileSaveRecord>> records = new MutableLiveData<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ReaderViewModel(@NonNull Application application) {
        super(application);
    }

    public final void saveRecord(final PdfRecord record) {
        if (record == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                records.postValue(new ResultData<>(loadSections(record)));
            }
        });
    }

    public final LiveData<ResultData<FileSaveRecord>> getRecordsLiveData() {
        return records;
    }

    static List<FileSaveRecord> loadSections(PdfRecord record) {
        RecordDatabase db = RecordDatabase.INSTANCE;
        // findFileInfoByName reads the fileRemark column into key
        String remark = record.key;
        List<FileSaveRecord> list;
        if (PermissionUtils.isNumeric(remark)) {
            int pages = Integer.parseInt(remark);
            list = new ArrayList<>();
            int count = pages / 100 + (pages % 100 > 0 ? 1 : 0);
            for (int i = 0; i < count; i++) {
                FileSaveRecord section = new FileSaveRecord();
                section.id = i;
                section.title = "第" + (i + 1) + "节";
                list.add(section);
            }
        } else {
            list = new ArrayList<>(db.listFileSaveRecords(record.offset));
            if (!record.locked) {
                FileSaveRecord placeholder = new FileSaveRecord();
                placeholder.id = -1L;
                placeholder.title = "正在初始化章节,请稍等... ...";
                list.add(placeholder);
            }
        }
        return list;
    }

    @Override
    protected void onCleared() {
        executor.shutdown();
    }
}
