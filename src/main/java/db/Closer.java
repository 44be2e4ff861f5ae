/*
 * Single package-visible closeable whose close resets the Lifecycle state.
 */
package db;

import java.io.Closeable;

public final class Closer implements Closeable {
    static final Closer INSTANCE = new Closer();

    private Closer() {
    }

    @Override
    public void close() {
        Lifecycle.reset();
    }
}
