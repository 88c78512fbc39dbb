package unnamed;

import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

/**
 * Chrome client of the app's WebViews (offline viewer and browser): pages get no location and no
 * camera/microphone access. The browser subclasses it to follow the load progress.
 */
public class ExplorerChromeClient extends WebChromeClient {

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        callback.invoke(origin, false, false);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        request.deny();
    }
}
