/*
 * Backs SyncStore with the Firebase Realtime Database. subscribe reports a path's whole value as
 * one snapshot. observe runs a query from buildQuery and reports the children of the result as
 * keyed snapshots. Both return a closure that detaches the listener, and it must be called to stop
 * updates. fetch converts entries with toPlainValue, sends them as one multi-path update of the
 * root and reports the outcome through StoreCallbacks.
 */
package com.allator.probuild.app.common.model.api

import app.data.EventHandler
import app.data.FirebaseData
import app.data.QueryParams
import app.data.Snapshot
import app.data.FirebaseSnapshotImpl
import app.data.StoreCallbacks
import app.data.SyncStore
import app.data.TopicArrayListener
import app.core.Logger2
import model.toSnapshotImpl
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.gson.reflect.TypeToken
import com.allator.probuild.app.util.JsonUtils
import com.allator.probuild.app.util.PushIdGenerator
import java.lang.reflect.Type

class FirebaseDataApi : SyncStore() {
    /**
     * Gson type for Map<String, Any>, used by toPlainValue to parse JSON values.
     */
    private val type: Type = object:
        TypeToken<Map<String, Any>>() {}.type

    /**
     * Starts from the reference at path and chains each non-null filter setting in a fixed order:
     * orderByChild, startAt, endAt, equalTo, then the limits. A null filter leaves the plain
     * reference with only the limits applied.
     */
    private fun buildQuery(query: QueryParams, path: String): Query {
        val db = FirebaseDatabase.getInstance()
        var ref: Query = db.getReference(path)

        val filter = query.filter
        if (filter != null) {
            // Apply optional filters
            filter.childKey?.let { orderField -> ref = ref.orderByChild(orderField) }
            filter.startValue?.let { start -> ref = ref.startAt(start) }
            filter.endValue?.let { end -> ref = ref.endAt(end) }
            filter.equalTo?.let { exact -> ref = ref.equalTo(exact) }
        }

        // Read but not applied to the query
        query.resultSet

        query.limit?.let { lim -> ref = ref.limitToFirst(lim.toInt()) }
        query.offset?.let { off -> ref = ref.limitToLast(off.toInt()) }

        return ref
    }

    override fun getId(): String = PushIdGenerator.generatePushId()

    override fun isReady(): Boolean = true

    /**
     * Listener for subscribe: each data change forwards the whole value at path to the
     * EventHandler as one snapshot.
     */
    private class ValueListener(
        private val path: String,
        private val observer: EventHandler
    ): ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            Logger2.debug("Data snapshot loaded for $path")
            val snapshot = dataSnapshot.toSnapshotImpl()
            observer.onMessage(path, snapshot)
        }

        override fun onCancelled(databaseError: DatabaseError) {
            Logger2.debug("Data snapshot cancelled for $path")
            // Only a permission-denied cancel reaches the observer, as onRemove. Any other cancel
            // reason is logged and dropped.
            if (databaseError.code == DatabaseError.PERMISSION_DENIED) {
                observer.onRemove(path)
            }
        }
    }

    override fun subscribe(path: String, observer: EventHandler): () -> Unit {
        Logger2.debug("Data snapshot listener added for $path")
        val changeListener = ValueListener(path, observer)
        val ref = FirebaseDatabase.getInstance().getReference(path)
        ref.addValueEventListener(changeListener)
        // The closure captures ref and this listener instance, so the exact listener that was
        // added is the one removed.
        return {
            removeValueListener(path, ref, changeListener)
        }
    }

    override fun observe(
        path: String,
        query: QueryParams,
        observer: TopicArrayListener
    ): () -> Unit {
        Logger2.debug("Data snapshot listener added for $path")
        val changeListener = QueryValueListener(path, observer)
        val ref = buildQuery(query, path)
        ref.addValueEventListener(changeListener)
        return {
            removeQueryListener(ref, changeListener, path)
        }
    }

    private class QueryValueListener(
        private val path: String,
        private val observer: TopicArrayListener
    ): ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            Logger2.debug("Data snapshot loaded for $path")
            // mapNotNull drops children whose key is null and wraps each remaining child with its
            // key. A result with children a and b yields two snapshots, keyed a and b, in snapshot
            // order.
            val topics = dataSnapshot.children.mapNotNull<DataSnapshot, Snapshot> { child ->
                child.key?.let { key -> FirebaseSnapshotImpl(key, child.toSnapshotImpl()) }
            }.toTypedArray()
            observer.onTopics(path, topics)
        }

        override fun onCancelled(databaseError: DatabaseError) {
            // Unlike ValueListener, a failure here is only logged, and the observer is never told.
            Logger2.error("Data snapshot failed for $path", databaseError.toException())
        }
    }

    /**
     * Writes all entries in one update of the database root.
     * @param dataList Entries to write, keyed by path
     * @param observer Notified of the outcome of the update
     */
    override fun fetch(dataList: List<Snapshot>, observer: StoreCallbacks) {
        // associate keeps the last entry for a repeated key, so two entries for the same path
        // write only the second.
        val map: Map<String, Any?> = dataList.associate { it.key to toPlainValue(it.data) }

        val ref = FirebaseDatabase.getInstance().reference
        // Perform a single multi-path update
        ref.updateChildren(map) { databaseError: DatabaseError?, reference: DatabaseReference ->
            onUpdateComplete(observer, databaseError, reference)
        }
    }

    /**
     * Takes the first non-null field in the order string, boolean, number, JSON. A number becomes
     * a Double, so 5 becomes 5.0, and JSON is parsed into a map. An entry with no field set yields
     * null, which updateChildren treats as clearing that path.
     */
    private fun toPlainValue(data: FirebaseData): Any? {
        data.valueString?.let { return it }
        data.valueBoolean?.let { return it }
        data.valueNumber?.let { return it.toDouble() }
        data.valueJson?.let { return JsonUtils.fromJsonString(it, type) }
        return null
    }

    private fun removeValueListener(path: String, reference: DatabaseReference, listener: FirebaseDataApi.ValueListener) {
        Logger2.debug("Data snapshot listener removed for $path")
        reference.removeEventListener(listener)
    }

    private fun removeQueryListener(query: Query, listener: FirebaseDataApi.QueryValueListener, path: String) {
        query.removeEventListener(listener)
        Logger2.debug("Data snapshot listener removed for $path")
    }

    /**
     * Maps the outcome to StoreCallbacks: no error calls onReset, PERMISSION_DENIED calls onClose,
     * and any other error calls onOpen.
     */
    private fun onUpdateComplete(observer: StoreCallbacks, e: DatabaseError?, ref: DatabaseReference) {
        // Success, permission denied, or any other failure
        if (e == null) {
            observer.onReset()
        } else {
            if (e.code == DatabaseError.PERMISSION_DENIED) {
                observer.onClose()
            } else {
                observer.onOpen()
            }
        }
    }
}
