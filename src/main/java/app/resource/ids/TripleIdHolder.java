package app.resource.ids;

/**
 * Holds a triple of resource IDs.
 */
public abstract class TripleIdHolder {
    /**
     * Compile-time constants, so callers inline them and need recompiling after any change.
     */
    public final static int firstResourceId = 2131952237;
    public final static int secondResourceId = 2131952238;
    public final static int thirdResourceId = 2131952239;
}
