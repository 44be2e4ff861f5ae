/*
 * Collects writes as deferred operations plus placeholder paths and sends them to the store as one
 * request on commit. Each operation encrypts its value and passes a path-to-data map to a handler.
 * Commit runs the operations one after another, merges their maps with pendingData, and suspends
 * until a store callback reports success or failure.
 */
package app.data

import app.common.RtdbFlattener
import app.core.Logger2
import kotlinx.serialization.SerializationStrategy
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Accumulates many separate operations into one operation
 */
class WriteBatch internal constructor(
    private val dataApi: SyncStore
) {
    /**
     * Paths from ensureCollection, each mapped to an empty FirebaseDataImpl; at commit these
     * entries override operation data for the same path.
     */
    private var pendingData = mapOf<String, FirebaseData>()
    private val operations =
        mutableListOf<((Map<String, FirebaseData>) -> Unit) -> Unit>()
    private var offlinePrep = false

    fun set(collectionRef: DbPath, value: Any?, key: Any? = null): WriteBatch {
        // Nothing is encrypted or flattened until commit runs this operation.
        operations.add { handler ->
            collectionRef.crypto.encrypt(value) { encrypted ->
                val flattener = RtdbFlattener
                handler(
                    flattener.buildUpdates(
                        collectionRef.fullPath,
                        collectionRef.serializer as SerializationStrategy<Any?>,
                        key,
                        value,
                        encrypted
                    )
                )
            }
        }
        return this
    }

    fun prepareNodeOffline(collectionRef: DbPath): WriteBatch {
        offlinePrep = true
        return ensureCollection(collectionRef)
    }

    fun ensureCollection(collectionRef: DbPath): WriteBatch {
        pendingData = pendingData + mapOf(collectionRef.fullPath to FirebaseDataImpl())
        return this
    }

    /**
     * Append all write operations from another transaction
     */
    fun merge(transaction: WriteBatch): WriteBatch {
        // The other batch's operations run after this batch's own, and its pendingData replaces
        // entries that have the same path.
        operations.addAll(transaction.operations)
        pendingData = pendingData + transaction.pendingData
        return this
    }

    suspend fun commit(): Boolean {
        // An offline-prepared node must be alone in the batch: prepareNodeOffline(a) by itself has
        // one path and no operations and passes, but adding ensureCollection(b) makes two paths
        // and throws IllegalStateException.
        if (offlinePrep && (pendingData.size > 1 || operations.isNotEmpty())) {
            error("It's unsafe to combine other operations with preparing a new node for offline use")
        }

        return suspendCoroutine { continuation ->
            runOperations { continuation.resume(it) }
        }
    }

    private fun runOperations(callback: (Boolean) -> Unit) {
        runChained(operations) { operationDataMap ->
            val finalData = operationDataMap + pendingData

            // An empty batch reports success without contacting the store.
            if (finalData.isEmpty()) {
                callback(true)
                return@runChained
            }

            val items = run {
                val entries = ArrayList<FirebaseSnapshotImpl>(finalData.size)
                for (e in finalData.entries) {
                    entries.add(FirebaseSnapshotImpl(e.key, e.value))
                }
                entries as List<Snapshot>
            }
            // These callbacks report only when the store is not ready: onOpen and onClose as
            // failure, onReset as success; onClose logs a permission-denied error in either case.
            dataApi.fetch(items, object : StoreCallbacks {
                override fun onOpen() {
                    if (!dataApi.isReady()) {
                        callback(false)
                    }
                }

                override fun onClose() {
                    if (!dataApi.isReady()) {
                        callback(false)
                    }
                    Logger2.error(
                        "Permission denied when saving paths ${finalData.keys.joinToString(",")}",
                        Exception("PermissionDeniedOnSaveMultipleError")
                    )
                }

                override fun onReset() {
                    if (!dataApi.isReady()) {
                        callback(true)
                    }
                }
            })

            // If the store is ready, success is reported right after the request is issued,
            // without waiting for a callback.
            if (dataApi.isReady()) {
                callback(true)
            }
        }
    }

    // Runs the operations one after another and merges the data maps they produce
    private fun runChained(
        queue: List<((Map<String, FirebaseData>) -> Unit) -> Unit>,
        callback: (Map<String, FirebaseData>) -> Unit
    ) {
        if (queue.isEmpty()) {
            callback(emptyMap())
            return
        }
        val remaining = queue.toMutableList()
        // The next operation starts only when the current one calls its handler, and the recursion
        // goes one level deeper for each operation.
        val operation = remaining.removeFirst()

        // Later maps override earlier ones: A giving {p:1} and then B giving {p:2} yields {p:2}.
        operation { dataMap ->
            runChained(remaining) { answeredMap ->
                callback(dataMap + answeredMap)
            }
        }
    }
}
