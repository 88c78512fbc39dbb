package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

/**
 * Confirm button of a "no permission, go and ask for it" prompt. Kind 1 (CameraActivity) asks for
 * the camera with request code 16666. Kinds 0 and 2 (FileUtils' storage prompts) ask for storage
 * with request code 666: the all-files-access settings screen from API 30, else read/write storage.
 */
public final class PermissionRequestListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int kind;

    public PermissionRequestListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1:
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 16666);
                break;
            default:
                if (Build.VERSION.SDK_INT >= 30) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivityForResult(intent, 666);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 666);
                }
                break;
        }
    }
}
