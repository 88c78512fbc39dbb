package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.OperationCanceledException;

public final class ContentQueries {

    public static Cursor queryCursor(ContentResolver concurrentFileJobs, Uri uriConversedFile, String[] imageProjection, String selectionMediaId, String[] stringArrayMediaFilterValue) {
        Cursor cursor;
        try {
            cursor = concurrentFileJobs.query(uriConversedFile, imageProjection, selectionMediaId, stringArrayMediaFilterValue, null, null);
            return cursor;
        } catch (Exception e) {
            // Only OperationCanceledException becomes androidx.core.os.OperationCanceledException; any other exception
            // is rethrown unchanged. A null cursor from the resolver is returned as is.
            if (!(e instanceof OperationCanceledException)) {
                throw e;
            }
            throw new androidx.core.os.OperationCanceledException();
        }
    }
}
