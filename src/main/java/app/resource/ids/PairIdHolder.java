package app.resource.ids;

/**
 * Holds a pair of resource IDs.
 */
public abstract class PairIdHolder {
    /**
     * Compile-time constants, so callers inline them and need recompiling after any change.
     */
    public final static int firstResourceId = 2131492911;
    public final static int secondResourceId = 2131492912;
}
