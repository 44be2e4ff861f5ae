/*
 * Contract for an open database handle covering query forms, one of which accepts a
 * CancellationSignal, statement compilation, updates, plain and argument-bound SQL execution, and
 * explicit transaction control. It is Closeable, so a holder releases it with close or
 * try-with-resources once finished.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

public interface DatabaseConnection extends Closeable {
    public abstract Cursor query(SQLiteQuery query);
    SQLiteStatement compileStatement(String sql);
    public abstract Cursor queryWithCancellation(SQLiteQuery query, CancellationSignal cancellationSignal);
    int update(String table, int mode, ContentValues contentValues, String whereClause, Object[] whereArgs);

    Cursor rawQuery(String sql);

    void beginTransaction();

    boolean inTransaction();

    void endTransaction();

    List getAttachedDbs();

    public abstract void execSQL(String sql);
    public abstract String getPath();
    public abstract boolean isDbLockedByCurrentThread();
    public abstract boolean isOpen();
    void execSQLWithArgs(String sql, Object[] args);
    void beginTransactionNonExclusive();
    void setTransactionSuccessful();
}
