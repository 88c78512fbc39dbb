package unnamed;

public final class DeleteAllQuery extends SharedSqliteStatement {
    public DeleteAllQuery(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM WorkProgress";
    }
}
