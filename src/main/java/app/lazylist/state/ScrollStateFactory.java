/*
 * Static factory that hands out a new TextFieldStateHolder on each call.
 */
package app.lazylist.state;

public abstract class ScrollStateFactory {
    public static final ScrollStateHolder createScrollState() {
        return new TextFieldStateHolder();
    }
}
