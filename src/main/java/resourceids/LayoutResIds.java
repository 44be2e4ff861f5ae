/*
 * Provides a single fixed layout resource identifier as a compile-time constant.
 */
package resourceids;

public abstract class LayoutResIds {

    public static final int resourceId = 2130969056;
}
