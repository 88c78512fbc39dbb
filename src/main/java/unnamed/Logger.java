/*
 * Provides a lazily created shared logger. Its default ThresholdLogger accepts throwables by
 * level: debug when the level is at most 3, info at most 4, warn at most 5 and error at most 6.
 * Each check also needs at least one throwable to be passed.
 */
package unnamed;

public abstract class Logger {
    public static Logger instance;

    public abstract void debug(Throwable... objArr);

    public abstract void error(Throwable... objArr);

    public abstract void info(Throwable... objArr);

    public abstract void warn(Throwable... objArr);

    public static final class ThresholdLogger extends Logger {
        public int level;

        public ThresholdLogger(int i) {
            this.level = i;
        }

        @Override
        public final void debug(Throwable... th) {
            if (this.level <= 3 && th.length >= 1) {
                Throwable th2 = th[0];
            }
        }

        @Override
        public final void error(Throwable... th) {
            if (this.level <= 6 && th.length >= 1) {
                Throwable th2 = th[0];
            }
        }

        @Override
        public final void info(Throwable... th) {
            if (this.level <= 4 && th.length >= 1) {
                Throwable th2 = th[0];
            }
        }

        @Override
        public final void warn(Throwable... th) {
            if (this.level <= 5 && th.length >= 1) {
                Throwable th2 = th[0];
            }
        }
    }

    public static synchronized Logger getInstance() {
        Logger logger;
        synchronized (Logger.class) {
            if (instance == null) {
                // The default level 3 lets all four methods pass their level checks.
                instance = new ThresholdLogger(3);
            }
            logger = instance;
        }
        return logger;
    }

    /**
     * Keeps at most the first 20 characters and adds the "WM-" prefix, so a 25-character tag
     * becomes 23 characters. A null tag throws NullPointerException.
     */
    public static String formatTag(String str) {
        int length = str.length();
        if (length >= 20) {
            str = str.substring(0, 20);
        }
        return "WM-" + str;
    }
}
