/*
 * Loads more sections of a text file in the background: start() puts the path into an intent for
 * this IntentService, and onHandleIntent, running on the service's worker thread, passes any
 * non-blank path sent with the matching action to SectionLoader.load.
 */
package com.melrovik.privatebox.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import unnamed.SectionLoader;

public class TextSectionsService extends IntentService {

    private static final String ACTION_LOAD_SECTION = "com.melrovik.privatebox.service.action.moreSections";

    private static final String EXTRA_TXT_FILE = "com.melrovik.privatebox.service.extra.section.filepath";

    public TextSectionsService() {
        super(TextSectionsService.class.getName());
    }

    public static void start(Context context, String param1) {
        Intent intent = new Intent(context, TextSectionsService.class);
        intent.setAction(ACTION_LOAD_SECTION);
        intent.putExtra(EXTRA_TXT_FILE, param1);
        context.startService(intent);
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD_SECTION.equals(action)) {
                String param1 = intent.getStringExtra(EXTRA_TXT_FILE);
                if (param1 != null && !param1.trim().isEmpty()) {
                    try {
                        // Any failure of the load is dropped, so the caller gets no sign of it.
                        SectionLoader.load(param1);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

}
