/*
 * Builds a ClientEditorModel from real collaborators plus two in-memory helpers, sets two fields,
 * saves, and checks the result three ways: the analytics events recorded, the model's modified
 * flag, and the stored record read back by path. Database work completes only when the main looper
 * is idled, so each write and read is followed by an idle.
 */
package app.clientlist

import android.os.Looper
import app.analytics.AnalyticsApi
import app.analytics.AnalyticsTracker
import app.attributes.Store
import app.client2.ClientData
import app.data.DataStore
import app.lifecycle.ObserverRegistry
import app.observe.Observer
import app.saved.SavedStateRegistry
import app.user.AppUser
import com.allator.probuild.app.common.model.api.FirebaseDataApi
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A new client typed into the editor model and saved through DataStore over the Realtime Database
 * stand-in: the stored client carries the form fields and its creator, and the form is clean after.
 */
@RunWith(RobolectricTestRunner::class)
class ClientEditorModelTest {
    /**
     * Holds saved state in a plain map; contains checks the key, so a stored null still counts as
     * present.
     */
    private class MapStore : Store() {
        private val values = mutableMapOf<String, Any?>()
        override fun get(key: String): Any? = values[key]
        override fun put(key: String, value: Any?) {
            values[key] = value
        }
        override fun contains(key: String): Boolean = values.containsKey(key)
        override fun remove(key: String) {
            values.remove(key)
        }
    }

    /**
     * Each event name the tracker logs is appended here, in order.
     */
    private val events = mutableListOf<String>()
    private val analytics = AnalyticsTracker(object : AnalyticsApi() {
        override fun logEvent(eventName: String) {
            events.add(eventName)
        }
    })

    /**
     * Returns the value at path, or null when nothing is stored there; the idle before returning
     * is what lets onDataChange fill stored.
     */
    private fun read(path: String): Any? {
        var stored: Any? = null
        FirebaseDatabase.getInstance().getReference(path)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    stored = snapshot.value
                }

                override fun onCancelled(error: DatabaseError) {}
            })
        shadowOf(Looper.getMainLooper()).idle()
        return stored
    }

    @Test
    fun newClientIsSavedWithItsFieldsAndCreator() {
        val model = ClientEditorModel(
            ObserverRegistry(true),
            DataStore(FirebaseDataApi()),
            analytics,
            SavedStateRegistry(MapStore()),
            AppUser(teamKey = "teamE", userKey = "userE"),
            null,
        )
        model.observe(object : Observer {
            override fun onChanged() {}
        })
        shadowOf(Looper.getMainLooper()).idle()

        model.name = "Dana"
        model.email = "dana@example.com"
        assertTrue(model.result.value!!.isModified)

        // saveClient suspends, so runBlocking waits for its Boolean; the idle after it lets queued
        // database callbacks run before the checks.
        val saved = runBlocking { model.saveClient() }
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(saved)
        assertEquals(listOf("client_created"), events)
        assertFalse(model.result.value!!.isModified)
        // The record sits under team teamE at the key the model holds after saving, and createdBy
        // must equal the AppUser's userKey.
        val stored = read("teams/teamE/clients/${model.clientKey}") as Map<*, *>
        assertEquals("Dana", stored["name"])
        assertEquals("dana@example.com", stored["email"])
        assertEquals("userE", stored["createdBy"])
    }
}
