package unnamed;

import android.content.Context;

/**
 * TextSectionsServiceV2's index builder: completes the chapter index of the file synchronously
 * (the service broadcasts task_close right after). The same scan as SectionLoader.
 */
public final class TextSectionsLoader {
    private TextSectionsLoader() {
    }

    public static void load(Context context, String path) {
        SectionLoader.load(path);
    }
}
