/*
 * Enum of three window transparency modes: unchanged, translucent or opaque.
 */
package window;

public enum WindowTransparency {
    UNCHANGED, TRANSLUCENT, OPAQUE
}
