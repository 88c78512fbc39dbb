/*
 * Thread factory whose threads carry the configured name and set their own Android thread priority
 * as they start, before running the task.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class FontThreadFactory implements ThreadFactory {
    public String threadName = "fonts-androidx";
    /**
     * Both fields are public and mutable, and each newThread call reads their current values.
     */
    public int threadPriority = 10;

    public FontThreadFactory() {
    }

    @Override
    public final Thread newThread(Runnable r) {
        return new PriorityThread(r, this.threadName, this.threadPriority);
    }

    public static final class PriorityThread extends Thread {
        public final int priority;

        public PriorityThread(Runnable target, String name, int priority) {
            super(target, name);
            this.priority = priority;
        }

        @Override
        public final void run() {
            // Set inside run rather than in the constructor, because
            // android.os.Process.setThreadPriority(int) applies to the calling thread.
            android.os.Process.setThreadPriority(this.priority);
            super.run();
        }
    }
}
