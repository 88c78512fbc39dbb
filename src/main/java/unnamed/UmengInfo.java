package unnamed;

import android.content.Context;

/**
 * The application context that Logger2 shows its messages with, registered at start under
 * {@link #getKey()}.
 */
public final class UmengInfo {
    public static final String KEY = "context";

    public final Context context;

    public UmengInfo(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public String getKey() {
        return KEY;
    }
}
