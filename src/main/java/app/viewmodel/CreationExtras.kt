/*
 * Holds values by Key. The internal map is the storage that subclasses copy from, and Empty
 * returns null for every key.
 */
package app.viewmodel

public abstract class CreationExtras {
    public interface Key

    internal val map: MutableMap<Key, Any?> = mutableMapOf()

    public abstract operator fun <T> get(key: Key): T?


    internal object Empty : CreationExtras() {
        override fun <T> get(key: Key): T? = null
    }
}
