package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.HashMap;

public final class PermissionContract extends ResultContract {

    @Override
    public final Intent createIntent() {
        String[] permissions = new String[]{"*/*"};
        final Intent intent = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS");
        return intent.putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
    }

    @Override
    public final ResultContract.SyncResult getSynchronousResult(Context context) {
        String[] permissions = new String[]{"*/*"};
        if (permissions.length == 0) {
            return new ResultContract.SyncResult(Collections.emptyMap());
        } else {
            BaseArrayMap<String, Boolean> map = new LookupArrayMap();
            boolean all = true;

            for (String p : permissions) {
                // A check result of 0 is PackageManager.PERMISSION_GRANTED, so granted is true
                // only for that value.
                boolean granted = ActivityBase.checkSelfPermission(context, p) == 0;
                map.put(p, granted);
                if (!granted) {
                    all = false;
                }
            }
            // only short-circuit the request when every permission is already granted
            return all ? new ResultContract.SyncResult(map) : null;
        }
    }

    @Override
    public final Object parseResult(int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK. Any other code, a null intent or either array missing gives an
        // empty map.
        if (resultCode == -1 && intent != null) {
            String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
            int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
            if (grantResults != null && permissions != null) {
                final HashMap result = new HashMap<>();

                // Walks the names array, so grantResults must be at least as long or
                // ArrayIndexOutOfBoundsException is thrown; a grant code of 0 maps to true.
                for (int i = 0, size = permissions.length; i < size; ++i)
                    result.put(permissions[i], grantResults[i] == 0);

                return result;
            }
        }


        return Collections.emptyMap();
    }

}
