package app.listeners;

/**
 * How a paged query orders its items: by key, by the whole value, or by one child of the value.
 */
public enum SortOrder {
    BY_KEY,
    BY_VALUE,
    BY_CHILD
}
