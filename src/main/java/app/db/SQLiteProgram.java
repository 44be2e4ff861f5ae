/*
 * Offers one binder per value kind, each taking a parameter index; as a Closeable, the program
 * must be closed when done.
 */
package app.db;

import java.io.Closeable;

/**
 * Binds argument values to a compiled SQL program.
 */
public interface SQLiteProgram extends Closeable {
    public abstract void bindString(int index, String value);

    public abstract void bindLong(int index, long value);

    public abstract void bindBlob(int index, byte[] value);

    public abstract void bindNull(int index);

    public abstract void bindDouble(int index, double value);
}
