package unnamed;

import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Cancels a work chain and, optionally, prunes afterwards.
 */
public final class CleanupTask extends AbstractTaskRunner {
    public final WorkRunData workManager;
    public final String workSpecId;
    public final boolean shouldPrune;

    public CleanupTask(WorkRunData manager, String id, boolean shouldPrune) {
        workManager = manager;
        workSpecId = id;
        this.shouldPrune = shouldPrune;
    }

    @Override
    public final void doWork() {
        WorkDatabase workDatabase = workManager.workDatabase;
        // All matching chains are cancelled in one transaction, so a failure part way rolls back
        // every cancel.
        workDatabase.beginTransaction();
        try {
            WorkSpecDao workSpecDao = workDatabase.p();
            String id = workSpecId;
            ArrayList<String> workSpecIds = (ArrayList<String>) ((SqlWorkSpecDao) workSpecDao).getWorkSpecIds(id);
            Iterator<String> iterator = workSpecIds.iterator();
            while (iterator.hasNext()) {
                cancelWorkChain(workManager, iterator.next());
            }
            workDatabase.setTransactionSuccessful();
        } finally {
            workDatabase.endTransaction();
        }
        // Pruning runs only after the transaction has ended.
        if (shouldPrune) {
            WorkRunData workRunData = workManager;
            ProcessCleaner.clean(workRunData.configuration, workRunData.workDatabase, workRunData.scheduler);
        }
    }
}
