package unnamed;

import android.os.Handler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The timed stop of auto reading: after GlobalState.sessionStore.autoStopMinutes (none when 0)
 * the reader's stop message is sent. The readers keep the returned scheduler and shut it down
 * when reading stops.
 */
public final class AutoReadTimer {
    private AutoReadTimer() {
    }

    public static ScheduledExecutorService start(final Handler handler, final int stopMessage) {
        int minutes = GlobalState.sessionStore.autoStopMinutes;
        if (minutes <= 0 || handler == null) {
            return null;
        }
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(stopMessage);
            }
        }, minutes, TimeUnit.MINUTES);
        return scheduler;
    }
}
