/*
 * Thin wrapper that forwards each call to one SQLiteDatabase; queries built from a PageSource run
 * through QueryCursorFactory, so the source gets the compiled query before the cursor exists.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class SqlDatabase implements SupportDatabase {
    public final SQLiteDatabase db;

    public SqlDatabase(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Pair with endTransaction; changes are committed only if setTransactionSuccessful is called
     * in between.
     */
    public final void beginTransaction() {
        db.beginTransaction();
    }

    public final void endTransaction() {
        db.endTransaction();
    }

    @Override
    public final void close() {
        db.close();
    }

    public final void execSQL(String sql) {
        db.execSQL(sql);
    }

    public final void insertPreference(Object[] sql) {
        // The two values are bound by position, key then long_value, and INSERT OR REPLACE
        // replaces a row that clashes on a unique constraint.
        db.execSQL("INSERT OR REPLACE INTO `Preference` (`key`, `long_value`) VALUES (@key, @long_value)", sql);
    }

    public final void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public final String getPath() {
        return db.getPath();
    }

    public final Cursor query(PageSource query) {
        // No arguments are passed here, and any binding is left to the PageSource in the factory.
        return db.rawQueryWithFactory(new QueryCursorFactory(query), query.getSql(), EMPTY_ARGS, null);
    }

    public final Cursor querySql(String sql) {
        return query(new PdfTextCache(sql));
    }

    public static final String[] EMPTY_ARGS = new String[0];
}
