package app.flags2;

/**
 * Global defaults for feature flags.
 */
public abstract class Defaults {

    /**
     * Default state for all features when using feature flags.
     *
     * @return Always enabled.
     */
    public static boolean isEnabled() {
        // Takes no feature key, so every feature resolves to enabled.
        return true;
    }

}
