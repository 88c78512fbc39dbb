/*
 * Factory given to rawQueryWithFactory: for each cursor it first hands the compiled query, wrapped
 * in a CursorWrapper, to the PageSource's bindTo, then builds a plain SQLiteCursor.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public final class QueryCursorFactory implements SQLiteDatabase.CursorFactory {
    public final PageSource source;

    public QueryCursorFactory(PageSource query) {
        source = query;
    }

    @Override
    public final Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        source.bindTo(new CursorWrapper(query));
        return new SQLiteCursor(driver, editTable, query);
    }
}
