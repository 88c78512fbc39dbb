package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.Arrays;

/**
 * Requests runtime permissions for an activity.
 */
public final class PermissionRequester extends ContextCompat {

    public static final int DEFAULT_REQUEST_CODE = 0;

    /**
     * Implemented by an {@link Activity} that is told before a permission request is made.
     */
    public interface RationaleCallback {

        /**
         * Called just before the permissions are requested.
         */
        void showRationale();

    }

    /**
     * Interface to extend by an {@link Activity}, inheriting the ability to handle results
     * for permission requests.
     */
    public interface PermissionResultCallback {

        /**
         * Receives the results from a previous permission request.
         *
         * @param requestCode  the application code for the permission request
         * @param permissions  an array of the requested permissions
         * @param results      an array of the request result for each permission
         */
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results);

    }

    /**
     * Requests permissions in order to access the features that require them.
     * <p>
     * On Android 6.0 and above the request is passed to
     * {@link Activity#requestPermissions(String[], int)}, after notifying a
     * {@link RationaleCallback} activity. On lower versions an activity implementing
     * {@link PermissionResultCallback} is sent the current result of
     * {@link PackageManager#checkPermission(String, String)} for each permission.
     * </p>
     *
     * @param activity     the activity requesting permissions to use certain features
     * @param permissions  the `String` array with all the requested permissions
     * @param requestCode  the application code for the permission request
     * @throws IllegalArgumentException if a permission is null or empty
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // parameter sanitisation
        for (String token : permissions) {
            // Every entry is checked before any request is made, so one bad entry stops the whole
            // request. An empty array passes the check.
            if (TextUtils.isEmpty(token)) {
                throw new IllegalArgumentException(MathUtils.concat(new StringBuilder("Permission request for permissions "),
                    Arrays.toString(permissions), " must not contain null or empty values"));
            }
        }

        // requires API 23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The rationale is shown on every request, not only after an earlier refusal, and
            // always before the request is made.
            if (activity instanceof RationaleCallback) {
                ((RationaleCallback) activity).showRationale();
            }

            // Results arrive later through the activity's own onRequestPermissionsResult.
            activity.requestPermissions(permissions, requestCode);
        } else if (activity instanceof PermissionResultCallback) {
            // if the activity implements the callback
            // it is sent the permission result
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                // Posted to the main thread so results come after this method returns, as they do
                // on newer versions. Below Android 6.0 an activity without the callback gets
                // nothing.
                @Override
                public final void run() {
                    int[] results = new int[permissions.length];

                    PackageManager packageManager = activity.getPackageManager();
                    String packageName = activity.getPackageName();

                    final int permissionCount = permissions.length;
                    for (int i = 0; i < permissionCount; i++) {
                        // Each entry is PERMISSION_GRANTED or PERMISSION_DENIED, in the same order
                        // as permissions.
                        results[i] = packageManager.checkPermission(permissions[i], packageName);
                    }

                    PermissionResultCallback callback = (PermissionResultCallback) activity;
                    callback.onRequestPermissionsResult(requestCode, permissions, results);
                }
            });
        }
    }

}
