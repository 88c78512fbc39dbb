/*
 * Runs a session callback on a later turn, such as from an executor. Kind 0 completes the session
 * and takes it off the registry's running and queued collections. Any other kind only reports an
 * update.
 */
package unnamed;

public final class RemoveTask implements Runnable {
    public final int kind;
    public final Session owner;
    public final SessionResult item;

    public RemoveTask(Session session, SessionResult result, int i) {
        this.kind = i;
        this.owner = session;
        this.item = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        SessionResult result = this.item;
        Session session = this.owner;
        switch (kind) {
            case 0:
                SessionRegistry registry = session.registry;
                // Both removals happen under the registry lock, so other holders of that lock
                // never see the session in just one collection.
                synchronized (registry.lock) {
                    registry.running.remove(session);
                    registry.queued.remove(session);
                }
                // finish and onFinished run after the lock is released, so callbacks do not hold
                // the lock.
                session.finish(result);
                session.callback.onFinished(result);
                return;
            default:
                session.callback.onUpdated(result);
                return;
        }
    }
}
