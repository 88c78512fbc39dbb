package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Registered by the main screen for ACTION_BATTERY_LOW: reminds the user to charge.
 */
public final class BatteryLowReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
            Toast.makeText(context, "电量低，请及时充电", Toast.LENGTH_SHORT).show();
        }
    }
}
