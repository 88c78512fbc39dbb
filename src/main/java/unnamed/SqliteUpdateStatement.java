/*
 * Wraps a compiled SQLiteStatement; executeUpdate runs it as an UPDATE or DELETE and returns how
 * many rows changed.
 */
package unnamed;

import android.database.sqlite.SQLiteStatement;

public final class SqliteUpdateStatement extends SqliteProgramWrapper {
    public final SQLiteStatement statement;

    public SqliteUpdateStatement(SQLiteStatement delegate) {
        super(delegate);
        this.statement = delegate;
    }

    public final int executeUpdate() {
        return statement.executeUpdateDelete();
    }
}
