/*
 * Ties a list-node task to one BaseJob and releases it through dispose, which works lock-free on
 * the job's state field via BaseJob.STATE_UPDATER. The public job field must be assigned before
 * getJob, toString or dispose run, or getJob throws. dispose either swaps the job's state from
 * this task to TransformBase.EMPTY_STATE or, when the state is a holder whose own state is
 * non-null, unlinks this node with the inherited remove().
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class AbstractJobTask extends LinkedNode implements Disposable, StateHolder {
    public BaseJob job;

    /**
     * Throws AppRuntimeException with a trimmed stack trace while job is still null, so this
     * getter never returns null.
     */
    public final BaseJob getJob() {
        BaseJob baseJob = this.job;
        if (baseJob == null) {
            AppRuntimeException uninitializedPropertyAccessException = new AppRuntimeException("lateinit property job has not been initialized");
            RuntimeChecks.sanitizeStackTrace(uninitializedPropertyAccessException, RuntimeChecks.class.getName());
            throw uninitializedPropertyAccessException;
        }
        return baseJob;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getClass().getSimpleName());
        stringBuilder.append('@');
        stringBuilder.append(MiscUtils.hexAddress(this));
        stringBuilder.append("[job@");
        stringBuilder.append(MiscUtils.hexAddress(getJob()));
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final void dispose() {
        BaseJob job = getJob();
        while (true) {
            Object state = job.currentState();
            if (!(state instanceof AbstractJobTask)) {
                if ((state instanceof StateHolder) && ((StateHolder) state).getState() != null) {
                    remove();
                }
                return;
            }
            // Another task owns the job's state, so this task has nothing to clear.
            if (state != this) {
                return;
            }
            AtomicReferenceFieldUpdater updater = BaseJob.STATE_UPDATER;
            // retry from the top only when another thread changed the state
            while (true) {
                if (updater.compareAndSet(job, state, TransformBase.EMPTY_STATE)) {
                    return;
                }
                if (updater.get(job) != state) {
                    break;
                }
            }
        }
    }

    @Override
    public final PageState getState() {
        return null;
    }
}
