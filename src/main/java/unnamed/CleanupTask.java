/*
 * Looks up the ids of unfinished work with getUnfinishedWorkWithName, passing the stored string,
 * and cancels each chain inside a single database transaction. When shouldPrune is set, it then
 * asks the configured schedulers to schedule work again.
 */
package unnamed;

import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpecDao;

import java.util.List;
import java.util.Iterator;

public final class CleanupTask extends AbstractTaskRunner {
    public final WorkManagerImpl workManager;
    public final String workSpecId;
    public final boolean shouldPrune;

    public CleanupTask(WorkManagerImpl manager, String id, boolean shouldPrune) {
        workManager = manager;
        workSpecId = id;
        this.shouldPrune = shouldPrune;
    }

    @Override
    public final void doWork() {
        WorkDatabase workDatabase = workManager.getWorkDatabase();
        // All cancellations commit together; if any of them throws, setTransactionSuccessful is
        // skipped and endTransaction rolls the whole batch back.
        workDatabase.beginTransaction();
        try {
            WorkSpecDao workSpecDao = workDatabase.workSpecDao();
            String id = workSpecId;
            List<String> workSpecIds = workSpecDao.getUnfinishedWorkWithName(id);
            Iterator<String> iterator = workSpecIds.iterator();
            while (iterator.hasNext()) {
                cancelWorkChain(workManager, iterator.next());
            }
            workDatabase.setTransactionSuccessful();
        } finally {
            workDatabase.endTransaction();
        }
        // Scheduling runs only after the transaction has ended, so the schedulers read the
        // committed state.
        if (shouldPrune) {
            WorkManagerImpl workRunData = workManager;
            Schedulers.schedule(workRunData.getConfiguration(), workRunData.getWorkDatabase(), workRunData.getSchedulers());
        }
    }
}
