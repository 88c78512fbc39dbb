/*
 * Deletes WorkProgress rows, either one work_spec_id or all of them. Each delete borrows its
 * shared statement, runs it inside a transaction off the main thread, and then returns the
 * statement.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class WorkProgressDao implements WorkProgressDaoApi {
    public final RoomDatabase db;
    public final DeleteByIdQuery mDeleteByIdQuery;
    public final DeleteAllQuery mDeleteAllQuery;

    public WorkProgressDao(RoomDatabase database) {
        db = database;
        new AtomicBoolean(false);
        mDeleteByIdQuery = new DeleteByIdQuery(database);
        mDeleteAllQuery = new DeleteAllQuery(database);
    }

    @Override
    public final void deleteById(String id) {
        // Checked before acquiring, so a call on the main thread fails without taking the shared
        // statement.
        db.assertNotMainThread();
        SqliteUpdateStatement statement = mDeleteByIdQuery.acquire();
        if (id == null) {
            // A null id binds SQL NULL; since NULL compared with = never matches, no row is
            // deleted.
            statement.bindNull(1);
        } else {
            statement.bindString(1, id);
        }

        db.beginTransaction();
        try {
            statement.executeUpdate();
            db.setTransactionSuccessful();
        } finally {
            // The transaction is ended first and the statement is then released in finally, so it
            // is returned even when the update throws.
            db.endTransaction();
            mDeleteByIdQuery.release(statement);
        }
    }

    @Override
    public final void deleteAll() {
        db.assertNotMainThread();
        SqliteUpdateStatement statement = mDeleteAllQuery.acquire();
        db.beginTransaction();
        try {
            statement.executeUpdate();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            mDeleteAllQuery.release(statement);
        }
    }
}
