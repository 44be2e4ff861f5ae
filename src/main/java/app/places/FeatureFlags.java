/*
 * Holds a static feature check that returns true unconditionally, so every caller sees the feature
 * as enabled.
 */
package app.places;

public abstract class FeatureFlags {
    public static boolean isEnabled() {
        return true;
    }
}
