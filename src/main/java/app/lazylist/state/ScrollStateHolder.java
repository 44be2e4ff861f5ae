/*
 * Contract for an object holding a scroll position as a TextFieldValue, with a scrolling flag,
 * reset, key and dismiss operations.
 */
package app.lazylist.state;

import androidx.compose.ui.text.input.TextFieldValue;

public interface ScrollStateHolder {
    TextFieldValue getScrollPosition();

    boolean isScrolling();

    void reset();

    void setKey(String key);

    void dismiss();

    void setScrollPosition(TextFieldValue position);
}
