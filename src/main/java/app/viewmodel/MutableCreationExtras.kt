package app.viewmodel

/**
 * A mutable map of elements to interact with [CreationExtras], utilize [CreationExtras.Key] to set the values.
 * It is also possible to create it with initial elements.
 */
public class MutableCreationExtras(
    initialExtras: CreationExtras = Empty,
) : CreationExtras() {

    init {
        // Copies the entries once, so later changes to initialExtras are not seen here.
        map.putAll(initialExtras.map)
    }

    override fun <T> get(key: CreationExtras.Key): T? {
        @Suppress("UNCHECKED_CAST")
        return map[key] as T?
    }

    public operator fun set(key: CreationExtras.Key, value: Any?) {
        map[key] = value
    }
}
