/*
 * Reports a single flag that is always enabled: isEnabled always returns true.
 */
package com.allator.probuild.app.model.users;

public abstract class FeatureFlags {
    public static boolean isEnabled() {
        return true;
    }
}
