/*
 * Holds a one-entry attribute id array and DEFAULT_INDEX, the position of its only entry.
 */
package app.ui.theme;

public abstract class ThemeAttrs {
  public static final int DEFAULT_INDEX = 0;
  public static final int[] ATTRS = new int[]{16842948};
}
