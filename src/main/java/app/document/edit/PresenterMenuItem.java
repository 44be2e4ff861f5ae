/*
 * Abstract menu entry with name, enabled and visible state, and an untyped three-argument action
 * function.
 */
package app.document.edit;

import kotlin.jvm.functions.Function3;

public abstract class PresenterMenuItem {
    public abstract String getName();
    public abstract boolean isEnabled();
    public abstract boolean isVisible();
    public abstract Function3 getAction();
}
