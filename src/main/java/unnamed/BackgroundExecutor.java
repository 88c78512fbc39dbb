/*
 * Wraps one lazily created ThreadPoolExecutor behind a singleton Executor. Every execute call goes
 * through getExecutor(), so work sent after a shutdown runs on a fresh pool and does not reach the
 * shut-down one.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's shared worker pool (import, reader, players, camera). MainActivity shuts the pool
 * down on exit; the next caller gets a new one.
 */
public final class BackgroundExecutor implements Executor {
    public static BackgroundExecutor instance;

    private static ThreadPoolExecutor pool;

    public static synchronized ThreadPoolExecutor getExecutor() {
        if (pool == null || pool.isShutdown()) {
            // Four threads with an unbounded queue, so extra tasks wait instead of being rejected.
            // The core timeout lets idle threads end after 30 seconds.
            pool = new ThreadPoolExecutor(4, 4, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            pool.allowCoreThreadTimeOut(true);
        }
        return pool;
    }

    /**
     * Synchronized so that two first callers get the same instance.
     */
    public static synchronized BackgroundExecutor get() {
        if (instance == null) {
            instance = new BackgroundExecutor();
        }
        return instance;
    }

    public static BackgroundExecutor getInstance() {
        return get();
    }

    public static BackgroundExecutor executor() {
        return get();
    }

    public static BackgroundExecutor instance() {
        return get();
    }

    @Override
    public void execute(Runnable command) {
        getExecutor().execute(command);
    }
}
