/*
 * Checks DataStore over FirebaseDataApi against the Realtime Database in three cases. A committed
 * batch reaches the CollectionDocWatcher of the same path, the later of two sets on one path wins,
 * and observeList applies child ordering and a limit. After each write the Robolectric main looper
 * is idled so that queued callbacks run before the asserts. Each test works under its own team
 * key, so the tests do not share nodes.
 */
package app.data

import android.os.Looper
import app.collection.holders.CollectionDocWatcher
import app.lifecycle.ObserverRegistry
import app.list2.ListItemSnapshot
import com.allator.probuild.app.common.model.api.FirebaseDataApi
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The data layer as the app joins it (ApiModule's FirebaseDataApi under DataStore) over the
 * Realtime Database stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class DataStoreTest {
    private val store = DataStore(FirebaseDataApi())

    @Test
    fun batchWriteReachesTheWatcherOfThatDocument() {
        val path = DbPath.AutoIncrementingNumber("teamA", "invoice")
        // The observer is set before the commit so that it can see the write.
        val watcher = CollectionDocWatcher(ObserverRegistry(true), store, path)
        val seen = mutableListOf<CollectionDoc?>()
        watcher.setObserver(object : CollectionDocWatcher.FetchObserver {
            override fun onDocumentFetched(doc: CollectionDoc?) {
                seen.add(doc)
            }
        })

        val committed = runBlocking { store.createBatch().set(path, 7L).commit() }
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(committed)
        // The AutoIncrementingNumber path for teamA and invoice comes back as collection
        // teams/teamA/autoIncrementingNumber, document key invoice and value 7.
        assertEquals(CollectionDoc("teams/teamA/autoIncrementingNumber", "invoice", 7L), seen.last())
        assertTrue(watcher.isSettled)
    }

    @Test
    fun laterSetOfTheSameDocumentInOneBatchIsTheOneWritten() {
        val path = DbPath.AutoIncrementingNumber("teamC", "invoice")
        val watcher = CollectionDocWatcher(ObserverRegistry(true), store, path)
        val seen = mutableListOf<CollectionDoc?>()
        watcher.setObserver(object : CollectionDocWatcher.FetchObserver {
            override fun onDocumentFetched(doc: CollectionDoc?) {
                seen.add(doc)
            }
        })

        // Both sets target one path in one batch, 7 and then 8, and 8 is what the watcher reports
        // last.
        val committed = runBlocking { store.createBatch().set(path, 7L).set(path, 8L).commit() }
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(committed)
        assertEquals(CollectionDoc("teams/teamC/autoIncrementingNumber", "invoice", 8L), seen.last())
    }

    @Test
    fun listQueryGivesChildrenOrderedByTheChildAndLimited() {
        val clients = FirebaseDatabase.getInstance().getReference("teams/teamB/clients")
        clients.child("c1").setValue(mapOf("name" to "Carol"))
        clients.child("c2").setValue(mapOf("name" to "Alice"))
        clients.child("c3").setValue(mapOf("name" to "Bob"))
        val lists = mutableListOf<List<*>>()

        // The query orders by the name child and keeps the first 2. The names sort the keys as c2,
        // c3, c1, so c1 is dropped even though the keys were written in the order c1, c2, c3.
        store.observeList(
            DatabasePath.Clients("teamB"),
            FirebaseQueryImpl(childQuery = FirebaseQueryByChildImpl(childKey = "name"), limitToFirst = 2),
        ) { lists.add(it) }
        shadowOf(Looper.getMainLooper()).idle()

        val items = lists.last().map { it as ListItemSnapshot }
        assertEquals(listOf("c2", "c3"), items.map { it.key })
        assertEquals(listOf("Alice", "Bob"), items.map { (it.value as app.client2.ClientData).name })
    }
}
