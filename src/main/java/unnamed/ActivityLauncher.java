package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.melrovik.privatebox.activity.AccessActivity;

import java.util.ArrayList;

/**
 * Starting screens, and the login gate: the lock screen (AccessActivity) is opened when a file
 * import needs a login or when the session ran out. Files waiting for import travel with the
 * intent under "IMPORT_THIS".
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    public static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivity(Activity activity, Intent intent) {
        start(activity, intent);
    }

    public static void launch(Activity activity, Intent intent) {
        start(activity, intent);
    }

    /** The intent the activity was started (or last re-delivered) with. */
    public static Intent getIntent(Activity activity) {
        return activity.getIntent();
    }

    public static Intent intentOf(Activity activity) {
        return activity.getIntent();
    }

    public static Intent from(Activity activity) {
        return activity.getIntent();
    }

    public static Intent getLaunchIntent(Activity activity) {
        return activity.getIntent();
    }

    /** Opens the lock screen; after sign-in it hands the files to MainActivity for import. */
    public static void startLogin(Context context, ArrayList<String> importFiles) {
        Intent intent = new Intent(context, AccessActivity.class);
        if (importFiles != null) {
            intent.putStringArrayListExtra("IMPORT_THIS", importFiles);
        }
        start(context, intent);
    }

    public static void requestLogin(Context context, ArrayList<String> importFiles) {
        startLogin(context, importFiles);
    }

    public static void startWithLogin(Context context, ArrayList<String> importFiles) {
        startLogin(context, importFiles);
    }

    /**
     * The session ran out: back to the lock screen as a new task, so the screens behind it are
     * closed; importFiles (may be null) are forwarded.
     */
    public static void relaunch(Context context, ArrayList<String> importFiles) {
        Intent intent = new Intent(context, AccessActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (importFiles != null) {
            intent.putStringArrayListExtra("IMPORT_THIS", importFiles);
        }
        context.startActivity(intent);
    }

    public static void onLoginExpired(Context context, ArrayList<String> importFiles) {
        relaunch(context, importFiles);
    }

    /**
     * Called where the shared-in files are done with (lock screen shown, main screen closed).
     * The file list travels in the intents only, so nothing is held here to forget.
     */
    public static void clear() {
    }

    public static void clearSharedFiles() {
        clear();
    }

    /** A low-RAM device (ActivityManager.isLowRamDevice): the readers keep fewer pages. */
    public static boolean isLowEndDevice(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    public static boolean isLowMemory(Context context) {
        return isLowEndDevice(context);
    }
}
