package unnamed;

/**
 * The text reader's session settings and counters (GlobalState.sessionStore): limit is how many
 * sections may be read in a row (0 = no limit) and count how many were read, the one being read
 * included (so it starts at 1, the value the readers keep while there is no limit); autoStopMinutes
 * stops auto reading after that many minutes (0 = never); pageSize, rows and cols describe the
 * page; path names the book read aloud and index the section.
 */
public final class ReadLimiter {
    public String path;
    public int limit;
    public int count = 1;
    public int autoStopMinutes;
    public int index;
    public int pageSize = 20;
    public int rows;
    public int cols;
    public synchronized int getCount() {
        return count;
    }

    public synchronized int getUsed() {
        return count;
    }

    public synchronized void increment() {
        count++;
    }

    /** Saves the reading position (book and section) in the app preferences. */
    public synchronized void save() {
        android.content.Context context = AppContextHolder.getInstance().context;
        if (context != null) {
            context.getSharedPreferences("reader_session", android.content.Context.MODE_PRIVATE).edit()
                    .putString("path", path).putInt("index", index).apply();
        }
    }

    /** Stops the limits (the seek bars go back to 0) and starts the counter again. */
    public synchronized void reset() {
        count = 1;
        limit = 0;
        autoStopMinutes = 0;
    }

    /** Starts the counter again (a limited session ended). */
    public synchronized void clear() {
        count = 1;
    }

    /** Forgets the book and the session (the reader is closed). */
    public synchronized void release() {
        reset();
        path = null;
        index = 0;
    }
}
