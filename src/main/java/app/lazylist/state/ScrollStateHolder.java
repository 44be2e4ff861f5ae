package app.lazylist.state;

import scroll.ScrollPosition;

/**
 * Mutable scroll state whose position can be read, set and reset.
 */
public interface ScrollStateHolder {
    ScrollPosition getScrollPosition();

    boolean isScrolling();

    void reset();

    void setKey(String key);

    void dismiss();

    void setScrollPosition(ScrollPosition position);
}
