/*
 * Holds a path, context, callback and mode so that ThumbnailLoader.load can run later through the
 * Callable interface, for example on an executor. call passes the four stored values straight
 * through and returns whatever load returns.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Callable;

public final class CallableTask implements Callable
{

    public final Context context;
    public final String path;
    public final int mode;
    public final ThumbnailRequest callback;

    public CallableTask(
            String path,
            Context context,
            ThumbnailRequest callback,
            int mode) {

        super();

        this.path = path;
        this.context = context;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public final Object call() {

        return ThumbnailLoader.load(path, context, callback, mode);
    }
}
