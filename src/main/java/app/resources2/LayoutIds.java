/*
 * Holds three fixed layout identifier constants for reference from code.
 */
package app.resources2;

public abstract class LayoutIds {
    public static final int FIRST_LAYOUT_ID = 2130968629;
    public static final int SECOND_LAYOUT_ID = 2130969286;
    public static final int THIRD_LAYOUT_ID = 2130969536;
}
