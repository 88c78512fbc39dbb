/*
 * Runnable that, when run, asks the processor of the given WorkRunData to start the work with
 * workSpecId, passing the runtime extras along unchanged, and does nothing else.
 */
package unnamed;

import androidx.work.WorkerParameters;

public final class StartWorkRunnable implements Runnable {
    public WorkRunData workManager;
    public String workSpecId;
    public WorkerParameters.a runtimeExtras;

    public StartWorkRunnable(WorkRunData workManager, String workSpecId,
                             WorkerParameters.a runtimeExtras) {
        this.workManager = workManager;
        this.workSpecId = workSpecId;
        this.runtimeExtras = runtimeExtras;
    }

    @Override
    public void run() {
        workManager.processor
                .startWork(this.workSpecId, this.runtimeExtras);
    }
}
