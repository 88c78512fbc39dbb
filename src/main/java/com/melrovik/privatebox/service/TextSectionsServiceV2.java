/*
 * Handles the moreSections action on the service's worker thread. It reads a file path extra and
 * loads text sections from it through TextSectionsLoader. It then broadcasts a callback with
 * task_close set to true, limited to the package that CTools returns and to receivers registered
 * at runtime.
 */
package com.melrovik.privatebox.service;

import android.app.IntentService;
import android.content.Intent;

import com.melrovik.privatebox.tools.CTools;

import unnamed.TextSectionsLoader;

public class TextSectionsServiceV2 extends IntentService {

    public static final int DEFAULT_FLAGS = 0;

    public TextSectionsServiceV2() {
        super("com.melrovik.privatebox.service.TextSectionsServiceV2");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.melrovik.privatebox.service.action.moreSections".equals(action)) {
                final String filepath = intent.getStringExtra("com.melrovik.privatebox.service.extra.section.filepath");
                // A null or blank path ends handling with no load and no broadcast.
                if (filepath == null || filepath.trim().isEmpty()) {
                    return;
                }

                try {
                    TextSectionsLoader.load(getApplicationContext(), filepath);
                    // The callback is built only after load returns, so a load that throws sends
                    // nothing.
                    Intent intentCallback = new Intent();
                    intentCallback.setPackage(CTools.getPacketName());
                    intentCallback.setAction("com.melrovik.privatebox.textsections");
                    // DEFAULT_FLAGS is zero, so only FLAG_RECEIVER_REGISTERED_ONLY is added, which
                    // keeps manifest-declared receivers from getting the callback.
                    intentCallback.addFlags(DEFAULT_FLAGS | Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                    intentCallback.putExtra("task_close", true);
                    getApplicationContext().sendBroadcast(intentCallback);
                } catch (Exception e) {
                }
            }
        }
    }

}
