/*
 * Room shared statement that deletes every row of WorkProgress; WorkProgressDao acquires it for
 * deleteAll.
 */
package unnamed;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteAllQuery extends SharedSQLiteStatement {
    public DeleteAllQuery(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM WorkProgress";
    }
}
