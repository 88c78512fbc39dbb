package unnamed;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.melrovik.privatebox.textreader.worker.InitSectionsWorker;
import com.melrovik.privatebox.textreader.worker.PrepareSectionsFileWorker;
import com.melrovik.privatebox.textreader.worker.SectionsWorker;

/**
 * Builds the chapter index of a text file in the background: PrepareSectionsFileWorker picks the
 * file to scan, InitSectionsWorker writes the titles it finds to a sec_ file, SectionsWorker
 * stores them as save records. One chain per file (named by its path) runs at a time. The
 * returned LiveData follows the last worker.
 */
public final class TextCacheWork {

    public final LiveData<WorkInfo> enqueue(Context context, String txtPath) {
        Data input = new Data.Builder().putString("SECTIONS_FILE", txtPath).build();
        OneTimeWorkRequest prepare = new OneTimeWorkRequest.Builder(PrepareSectionsFileWorker.class)
                .setInputData(input).addTag(txtPath).build();
        OneTimeWorkRequest scan = new OneTimeWorkRequest.Builder(InitSectionsWorker.class).addTag(txtPath).build();
        OneTimeWorkRequest store = new OneTimeWorkRequest.Builder(SectionsWorker.class).addTag(txtPath).build();
        WorkManager manager = WorkManager.getInstance(context);
        manager.beginUniqueWork("sections:" + txtPath, ExistingWorkPolicy.KEEP, prepare)
                .then(scan).then(store).enqueue();
        return manager.getWorkInfoByIdLiveData(store.getId());
    }
}
