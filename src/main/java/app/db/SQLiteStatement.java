package app.db;

/**
 * A compiled statement that can be executed as an insert or an update/delete.
 */
public interface SQLiteStatement extends SQLiteProgram {
    /**
     * Insert yields a long, update/delete an int; pick by statement kind.
     */
    public abstract long executeInsert();

    public abstract int executeUpdateDelete();
}
