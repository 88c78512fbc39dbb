package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Builds the chapter index of a box text in the background for ReaderFragment: the same scan as
 * the other readers use (SectionLoader: one save record per chapter title, as byte ranges, which
 * PdfTextCache cuts the pages from). One run per file (named by its path) at a time. The returned
 * LiveData follows the run. (The textreader/worker chain stores line ranges instead, which no
 * reader reads, so it is not used here.)
 */
public final class TextCacheWork {

    public final LiveData<WorkInfo> enqueue(Context context, String txtPath) {
        Data input = new Data.Builder().putString("SECTIONS_FILE", txtPath).build();
        OneTimeWorkRequest scan = new OneTimeWorkRequest.Builder(SectionsLoadWorker.class)
                .setInputData(input).addTag(txtPath).build();
        WorkManager manager = WorkManager.getInstance(context);
        manager.enqueueUniqueWork("sections:" + txtPath, ExistingWorkPolicy.APPEND_OR_REPLACE, scan);
        return manager.getWorkInfoByIdLiveData(scan.getId());
    }

    /** Runs SectionLoader on the file named by SECTIONS_FILE. */
    public static final class SectionsLoadWorker extends Worker {
        public SectionsLoadWorker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        @NonNull
        @Override
        public Result doWork() {
            String path = getInputData().getString("SECTIONS_FILE");
            if (path == null || path.isEmpty()) {
                return Result.failure();
            }
            SectionLoader.load(path);
            return Result.success();
        }
    }
}
