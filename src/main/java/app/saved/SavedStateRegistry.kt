/*
 * Prefixes each key with a ResourceKey before forwarding it to a shared Store, so different owners
 * can use the same short key without clashing.
 */
package app.saved

import app.attributes.Store

class SavedStateRegistry(private val savedStateApi: Store) {
    private fun composeKey(savedStateReference: ResourceKey, key: String): String {
        // For example, reference key "form" with key "name" gives "form/name".
        return "${savedStateReference.key}/${key}"
    }
    fun contains(savedStateReference: ResourceKey, key: String): Boolean {
        return savedStateApi.contains(composeKey(savedStateReference, key))
    }
    fun get(savedStateReference: ResourceKey, key: String): Any? {
        return savedStateApi.get(composeKey(savedStateReference, key))
    }
    fun set(savedStateReference: ResourceKey, key: String, value: Any?) {
        savedStateApi.put(composeKey(savedStateReference, key), value)
    }
    fun remove(savedStateReference: ResourceKey, key: String) {
        savedStateApi.remove(composeKey(savedStateReference, key))
    }
}
