package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * The app's user-message sink: shows a message as a Toast on the main thread (callable from any
 * thread). One instance, named Umeng and instance; the context comes from the registry
 * (DBInitializer registers it at start) or else from AppContextHolder.
 */
public final class Logger2 {
    public static final Logger2 Umeng = new Logger2();
    public static final Logger2 instance = Umeng;

    public final UmengRegistry registry = new UmengRegistry();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Logger2() {
    }

    private Context context() {
        UmengInfo info = registry.services.get(UmengInfo.KEY);
        if (info != null) {
            return info.context;
        }
        return AppContextHolder.getInstance().context;
    }

    private void toast(final String message, final int duration) {
        final Context context = context();
        if (context == null || message == null) {
            return;
        }
        Runnable show = () -> Toast.makeText(context, message, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            mainHandler.post(show);
        }
    }

    /** A short message (a job finished or failed). */
    public void log(String message) {
        toast(message, Toast.LENGTH_SHORT);
    }

    /** A message about a job that starts or is refused. */
    public void show(String message) {
        toast(message, Toast.LENGTH_SHORT);
    }
}
