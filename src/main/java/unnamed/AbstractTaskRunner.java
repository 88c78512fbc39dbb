package unnamed;

import androidx.work.Operation;
import androidx.work.WorkInfo;
import androidx.work.impl.OperationImpl;
import androidx.work.impl.Scheduler;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.DependencyDao;
import androidx.work.impl.model.WorkSpecDao;

import java.util.LinkedList;

/**
 * Base class for units of work.
 */
public abstract class AbstractTaskRunner implements Runnable {

    public final OperationImpl resultFuture = new OperationImpl();

    /**
     * Final so every subclass reports exactly one outcome: SUCCESS if doWork returns, otherwise a
     * Failure wrapping whatever was thrown, Errors included.
     */
    @Override
    public final void run() {
        try {
            doWork();
            resultFuture.setState(Operation.SUCCESS);
        } catch (Throwable throwable) {
            // Failure! Set the outcome
            resultFuture.setState(new Operation.State.FAILURE(throwable));
        }
    }

    public abstract void doWork();

    public final void cancelWorkChain(WorkManagerImpl runnerData, String workSpecId) {
        WorkDatabase workDatabase = runnerData.getWorkDatabase();
        WorkSpecDao workSpecDao = workDatabase.workSpecDao();
        DependencyDao dependencyDao = workDatabase.dependencyDao();
        // Breadth-first walk from the given id through every transitive dependent; an id reachable
        // by two paths is visited once per path.
        LinkedList<String> idsToProcess = new LinkedList<>();
        idsToProcess.add(workSpecId);
        while (!idsToProcess.isEmpty()) {
            String id = idsToProcess.remove();
            WorkSpecDao sqlWorkSpecDao = workSpecDao;
            WorkInfo.State state = sqlWorkSpecDao.getState(id);
            // Succeeded or failed specs keep their state, but their dependents are still queued
            // and cancelled.
            if (state != WorkInfo.State.SUCCEEDED && state != WorkInfo.State.FAILED) {
                sqlWorkSpecDao.setState(WorkInfo.State.CANCELLED, id);
            }
            idsToProcess.addAll(dependencyDao.getDependentWorkIds(id));
        }

        // Stop it!
        // Only the root id is stopped in the processor; dependents are cancelled in the database
        // alone.
        runnerData.getProcessor().stopAndCancelWork(workSpecId);

        // The schedulers are told after the processor, once, for the root id only.
        for (Scheduler scheduler : runnerData.getSchedulers()) {
            scheduler.cancel(workSpecId);
        }
    }
}
