/*
 * Provides a single fixed drawable resource identifier as a compile-time constant.
 */
package resourceids;

public abstract class DrawableResIds {

  public static final int resourceId = 2131165315;
}
