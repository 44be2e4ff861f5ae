/*
 * Single-method callback handed a raw, untyped List of items.
 */
package app.data;

import java.util.List;

public interface ListCallback {

    void onItems(List items);
}
