/*
 * Exposes a static release check whose isEnabled always returns true.
 */
package com.allator.probuild.app.controller.viewmodels;

public abstract class ReleaseFlags {
    public static boolean isEnabled() {
        return true;
    }
}
