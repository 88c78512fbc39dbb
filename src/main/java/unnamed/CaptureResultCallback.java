/*
 * Links a future's completer to a ResultWaiter. When FutureAdapter calls resolve, the stored
 * checker, timestamp, duration and tag are wrapped with the completer into a ResultCheck, which is
 * queued on the waiter's pendingChecks list. The completer is not completed here; it travels
 * inside the ResultCheck.
 */
package unnamed;

import java.util.Objects;

public final class CaptureResultCallback implements FutureAdapter.CompleterCallback {
    public final Camera2Provider.ResultWaiter owner;
    public final Camera2Provider.ResultWaiter.Checker workingListener;
    public final long currentLastTriggerTimestamp;
    public final long duration;
    public final Object tag;

    public CaptureResultCallback(Camera2Provider.ResultWaiter resultWaiter, Camera2Provider.ResultWaiter.Checker checker, long j, long j2, Object obj) {
        this.owner = resultWaiter;
        this.workingListener = checker;
        this.currentLastTriggerTimestamp = j;
        this.duration = j2;
        this.tag = obj;
    }

    @Override
    public final Object resolve(FutureAdapter.Completer completer) {
        Camera2Provider.ResultWaiter resultWaiter = this.owner;
        Camera2Provider.ResultWaiter.Checker checker = this.workingListener;
        long j = this.currentLastTriggerTimestamp;
        long j2 = this.duration;
        Object obj = this.tag;
        Objects.requireNonNull(resultWaiter);
        ResultCheck resultCheck = new ResultCheck(checker, completer, j, j2, obj);
        // Locking on the list object guards the add against other threads that lock the same list.
        synchronized (resultWaiter.pendingChecks) {
            resultWaiter.pendingChecks.add(resultCheck);
        }
        // Returns a fixed label string rather than a capture result.
        return "checkCaptureResult";
    }
}
