/*
 * Forwards start and stop to a Job kept in a shared AtomicReference. stop takes the job out of the
 * reference, so each stored job is stopped at most once.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class StartStopHolder extends Job<Object> {
    public final AtomicReference ref;

    public StartStopHolder(AtomicReference atomicReference) {
        this.ref = atomicReference;
    }

    @Override // unnamed.Job
    public final void start() {
        // start needs a job in the reference; if it is empty, whether never set or cleared by
        // stop, an IllegalStateException is thrown.
        Job job = (Job) this.ref.get();
        if (job != null) {
            job.start();
            return;
        }
        throw new IllegalStateException("Operation cannot be started before fragment is in created state");
    }

    @Override // unnamed.Job
    public final void stop() {
        // getAndSet clears the reference atomically, so concurrent stop calls cannot both obtain
        // and stop the same job.
        Job job = (Job) this.ref.getAndSet(null);
        if (job != null) {
            job.stop();
        }
    }
}
