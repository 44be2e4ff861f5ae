/*
 * Abstract Callable whose cancel sets a private volatile flag; subclasses still supply call.
 */
package tasks;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CancelToken implements Callable {

    private static final Logger log = LoggerFactory.getLogger(CancelToken.class);
    private volatile boolean cancelled;

    public final void cancel() {
        cancelled = true;
    }
}
