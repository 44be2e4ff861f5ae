/*
 * Stores nullable attribute values under string keys in a LinkedHashMap, so iteration follows
 * first insertion and re-putting a key keeps its position.
 */
package app.attributes

/**
 * Map-backed [Store] implementation, keeping entries in insertion order.
 */
class MapAttributeStore : Store() {

    private val entries = LinkedHashMap<String, Any?>()

    override fun contains(key: String): Boolean = key in entries

    override operator fun get(key: String): Any? = entries[key]

    override fun put(key: String, value: Any?) {
        entries[key] = value
    }

    override fun remove(key: String) {
        entries.remove(key)
    }
}
