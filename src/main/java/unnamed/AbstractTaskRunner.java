package unnamed;

import androidx.work.impl.WorkDatabase;

import java.util.LinkedList;

/**
 * Base class for units of work.
 */
public abstract class AbstractTaskRunner implements Runnable {

    public final SettableResult resultFuture = new SettableResult();

    /**
     * Final so every subclass reports exactly one outcome: SUCCESS if doWork returns, otherwise a
     * Failure wrapping whatever was thrown, Errors included.
     */
    @Override
    public final void run() {
        try {
            doWork();
            resultFuture.set(WorkResult.SUCCESS);
        } catch (Throwable throwable) {
            // Failure! Set the outcome
            resultFuture.set(new WorkResult.Outcome.Failure(throwable));
        }
    }

    public abstract void doWork();

    public final void cancelWorkChain(WorkRunData runnerData, String workSpecId) {
        WorkDatabase workDatabase = runnerData.workDatabase;
        WorkSpecDao workSpecDao = workDatabase.p();
        DependencyDao dependencyDao = workDatabase.k();
        // Breadth-first walk from the given id through every transitive dependent; an id reachable
        // by two paths is visited once per path.
        LinkedList<String> idsToProcess = new LinkedList<>();
        idsToProcess.add(workSpecId);
        while (!idsToProcess.isEmpty()) {
            String id = idsToProcess.remove();
            SqlWorkSpecDao sqlWorkSpecDao = (SqlWorkSpecDao) workSpecDao;
            WorkInfo.State state = sqlWorkSpecDao.getState(id);
            // Succeeded or failed specs keep their state, but their dependents are still queued
            // and cancelled.
            if (state != WorkInfo.State.SUCCEEDED && state != WorkInfo.State.FAILED) {
                sqlWorkSpecDao.setState(WorkInfo.State.CANCELLED, id);
            }
            idsToProcess.addAll(((DependencyDaoImpl) dependencyDao).getDependentIds(id));
        }

        // Stop it!
        Processor processor = runnerData.processor;
        // Only the root id is stopped in the processor; dependents are cancelled in the database
        // alone.
        synchronized (processor.lock) {
            Logger logger = Logger.getInstance();
            String.format("Processor cancelling %s", workSpecId);
            logger.debug();
            processor.cancelledIds.add(workSpecId);
            WorkerHolder
                    wrapper = (WorkerHolder) processor.enqueuedWorkers.remove(workSpecId);
            boolean
                    interrupted = wrapper != null;
            if (wrapper == null) {
                wrapper = (WorkerHolder) processor.foregroundWorkers.remove(workSpecId);
            }
            Processor.stopWorker(workSpecId, wrapper);
            if (interrupted) {
                processor.stopForegroundService();
            }
        }

        // Listeners run after the processor lock is released, once, for the root id only.
        for (ExecutionListener executionListener : runnerData.listeners) {
            executionListener.onExecuted(workSpecId);
        }
    }
}
