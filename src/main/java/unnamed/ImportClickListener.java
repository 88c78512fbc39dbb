package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melrovik.privatebox.activity.MainActivity;
import com.melrovik.privatebox.tools.CTools;

import java.util.ArrayList;

/**
 * The "import" button of the device viewers (ImportTextView, ImportButton): hands files to the box
 * as the device explorer does. While the session is valid MainActivity gets them under
 * IMPORT_THIS; otherwise the lock screen comes first with the same paths.
 */
public final class ImportClickListener implements View.OnClickListener {
    public final Context context;
    public ArrayList<String> files;

    public ImportClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        if (files == null || files.isEmpty()) {
            return;
        }
        SettingsStore settings = SettingsStore.INSTANCE;
        long now = System.currentTimeMillis();
        if (CTools.isLogin(settings.getLastActiveTime(), now)) {
            settings.setLastActiveTime(now);
            Intent intent = new Intent(v.getContext(), MainActivity.class);
            intent.putStringArrayListExtra("IMPORT_THIS", files);
            ActivityLauncher.start(v.getContext(), intent);
        } else {
            ActivityLauncher.requestLogin(v.getContext(), files);
        }
    }
}
