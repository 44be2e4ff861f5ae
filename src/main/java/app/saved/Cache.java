/*
 * Interface for a cache that can report whether it is empty and can be cleared.
 */
package app.saved;

public interface Cache {
    boolean isEmpty();
    void clear();
}
