/*
 * Turns the difference between two serialized versions of a value into a flat path-to-value map
 * for a Realtime Database update. flattenMissing yields removals, flattenTree yields changed
 * primitive leaves, and resolveEncryptedValues swaps each changed value for the primitive at the
 * same path in a third, original tree. resolveNode is the path lookup all three share, and null
 * fields count as absent.
 */
package app.common

import app.core.JsonConfig
import app.data.FirebaseData
import app.data.FirebaseDataImpl
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject

object RtdbFlattener {

    /**
     * Builds a flat map of paths to values for the Realtime Database update() call.
     * Handles encrypted values by getting their original (unencrypted) value from originalData.
     */
    fun buildUpdates(
        basePath: String,
        serializationStrategy: SerializationStrategy<Any?>,
        oldData: Any?,
        newData: Any?,
        originalData: Any?
    ): Map<String, FirebaseData> {
        // All three trees use the same strategy; a null input stays null, and the helpers then
        // treat it as empty.
        val oldNode = oldData?.let { JsonConfig.encodeToElement(serializationStrategy, it) }
        val newNode = newData?.let { JsonConfig.encodeToElement(serializationStrategy, it) }
        val originalNode = originalData?.let { JsonConfig.encodeToElement(serializationStrategy, it) }

        // Removals are added first and resolved changes after, so a path present in both would end
        // with the changed value.
        val updates = mutableMapOf<String, FirebaseData>()
        
        // 1. Handle removals (existed in oldNode but missing from newNode)
        updates.putAll(flattenRemovals(oldNode, newNode))

        // 2. Handle updates (new and changed values)
        val flattened = flattenNewValues(oldNode, newNode)
        
        // 3. Resolve any encrypted values by getting values from originalNode
        val resolved = resolveEncryptedValues(flattened, originalNode)
        updates.putAll(resolved)

        // Keys are relative, such as "/a/b", or "" for a primitive root, and are appended to
        // basePath unchanged. Example: oldData null and new {a:{b:1}} give one update, so the
        // result is only basePath with the whole original JSON; with no updates this falls through
        // to an empty map.
        if (oldData == null && updates.isNotEmpty() && originalNode !is JsonPrimitive) {
            // A newly created non-primitive value is written whole at the base path,
            // carrying the serialized original data.
            return mapOf(
                basePath to FirebaseDataImpl(
                    valueJson = originalData?.let { JsonConfig.encode(serializationStrategy, it) }
                )
            )
        }

        // Prepend the base path
        return updates.mapKeys { (relativePath, _) -> "$basePath$relativePath" }
    }

    /**
     * Looks up the element at a "/"-separated path. An empty path on a primitive yields the
     * primitive itself; a missing element or a null on the way yields [JsonNull].
     */
    private fun resolveNode(path: String, node: JsonElement?): JsonElement {
        val segments = path.split("/").filter { it.isNotEmpty() }
        if (segments.isEmpty() && node is JsonPrimitive) return node
        // jsonObject throws unless the element is an object, so a primitive reached midway, such
        // as a=5 when looking up "/a/b", throws instead of yielding JsonNull.
        var current = node?.jsonObject
        for (i in segments.indices) {
            val segment = segments[i]
            if (i == segments.size - 1) {
                // Final segment
                val found = current?.get(segment)
                return found ?: JsonNull
            } else {
                // Middle segment
                val found = current?.get(segment)
                if (found is JsonNull) return JsonNull
                current = found?.jsonObject
            }
        }
        return JsonNull
    }

    /**
     * String is checked first, so a quoted "true" or "5" stays a string; unquoted true becomes a
     * boolean, 5 becomes 5.0, and JsonNull, matching none, gives an empty FirebaseDataImpl.
     */
    private fun toValueNode(node: JsonPrimitive): FirebaseData {
        return when {
            node.isString -> FirebaseDataImpl(valueString = node.contentOrNull)
            node.booleanOrNull != null -> FirebaseDataImpl(valueBoolean = node.booleanOrNull)
            node.doubleOrNull != null -> FirebaseDataImpl(valueNumber = node.doubleOrNull)
            else -> FirebaseDataImpl()
        }
    }

    private fun flattenNewValues(oldNode: JsonElement?, newNode: JsonElement?): Map<String, FirebaseData> {
        // A primitive root is written under the empty key only if it differs from the old value,
        // with a missing old value counted as JsonNull.
        return when (newNode) {
            is JsonPrimitive -> if ((oldNode ?: JsonNull) != newNode) mapOf("" to toValueNode(newNode)) else emptyMap()
            is JsonObject -> flattenTree(oldNode, newNode.jsonObject)
            is JsonArray -> {
                throw IllegalArgumentException("Arrays are not supported by the RTDB")
            }
            JsonNull -> emptyMap()
            null -> emptyMap()
        }
    }

    // Collects every primitive leaf of the tree that differs from the same path in oldNode.
    private fun flattenTree(oldNode: JsonElement?, tree: JsonObject): Map<String, FirebaseData> {
        val result = mutableMapOf<String, FirebaseData>()
        // Breadth-first walk: each queued object carries its path prefix, starting from the root
        // at "", so top-level keys get paths like "/a".
        val queue = mutableListOf<Pair<String, JsonObject>>("" to tree)
        while (queue.isNotEmpty()) {
            val (prefix, treeNode) = queue.removeAt(0)

            for (key in treeNode.keys) {
                val valueNode = treeNode[key]
                val fullPrefix = "$prefix/$key"
                // Null leaves produce nothing here; flattenMissing sees them resolve to JsonNull
                // and removes them.
                if (valueNode is JsonNull) continue
                when (valueNode) {
                    is JsonPrimitive -> {
                        // Example: old {a:{b:1}} and new {a:{b:2,c:3}} emit "/a/b" and "/a/c";
                        // unchanged leaves emit nothing, and arrays nested in objects are skipped
                        // without error.
                        if (resolveNode(fullPrefix, oldNode) != valueNode) {
                            result[fullPrefix] = toValueNode(valueNode)
                        }
                    }
                    is JsonObject -> queue.add(fullPrefix to valueNode)
                    else -> {}
                }
            }
        }
        return result
    }

    private fun flattenRemovals(oldNode: JsonElement?, newNode: JsonElement?): Map<String, FirebaseData> {
        // An old primitive root is removed only when the new value is null; an old object is
        // compared leaf by leaf.
        return when (oldNode) {
            is JsonPrimitive -> if (newNode == null) mapOf("" to FirebaseDataImpl()) else emptyMap<String, FirebaseData>()
            is JsonObject -> flattenMissing(oldNode.jsonObject, newNode)
            is JsonArray -> throw IllegalArgumentException("Arrays are not supported by the RTDB")
            JsonNull -> emptyMap()
            null -> emptyMap()
        }
    }

    // Collects every primitive leaf of the tree whose path no longer resolves in newNode.
    private fun flattenMissing(tree: JsonObject, newNode: JsonElement?): Map<String, FirebaseData> {
        val result = mutableMapOf<String, FirebaseData>()
        val queue = mutableListOf<Pair<String, JsonObject>>("" to tree)
        while (queue.isNotEmpty()) {
            val (prefix, treeNode) = queue.removeAt(0)
            for (key in treeNode.keys) {
                val valueNode = treeNode[key]
                val fullPrefix = "$prefix/$key"
                if (valueNode is JsonNull) continue
                when (valueNode) {
                    is JsonPrimitive -> {
                        // Only leaves that now resolve to JsonNull, being gone or set to null, are
                        // removed; e.g. old {a:1,b:2} and new {a:1} remove only "/b", and a null
                        // newNode removes every old leaf.
                        if (resolveNode(fullPrefix, newNode) == JsonNull) {
                            result[fullPrefix] = FirebaseDataImpl()
                        }
                    }
                    is JsonObject -> queue.add(fullPrefix to valueNode)
                    else -> {}
                }
            }
        }
        return result
    }

    private fun resolveEncryptedValues(
        flattened: Map<String, FirebaseData>,
        originalNode: JsonElement?
    ): Map<String, FirebaseData> {
        // Only the diff's paths are kept; each value is replaced by the primitive at that path in
        // the original tree, and a missing or non-primitive entry there throws
        // IllegalStateException. Removals never pass through this step.
        return flattened.mapValues { (path, _) ->
            when (val original = resolveNode(path, originalNode)) {
                JsonNull -> error("Encrypted value was missing at path: $path")
                is JsonPrimitive -> toValueNode(original)
                else -> error("Encrypted value was missing at path: $path")
            }
        }
    }
}
