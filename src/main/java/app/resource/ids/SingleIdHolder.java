package app.resource.ids;

/**
 * Holds a single resource ID.
 */
public abstract class SingleIdHolder {
    /**
     * Compile-time constant, so callers inline it and need recompiling after any change.
     */
    public final static int resourceId = 2131230929;
}
