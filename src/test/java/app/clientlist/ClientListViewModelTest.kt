/*
 * Runs the client list and client editor presenters on team services built the way a screen builds
 * them. The tests set up and check data by reading and writing the Realtime Database directly.
 * services() starts LocalServices, signs user1 into team1 and assembles a UserTeamComponent on the
 * shared ObserverRegistry. Every presenter is built from that component, given the no-op observer,
 * and then polled with LocalServices.until, because loads and writes finish asynchronously.
 */
package app.clientlist

import app.di.DependencyProvider
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import app.lifecycle.ObserverRegistry
import app.observe.Observer
import app.team2.UserTeamComponent
import app.user.AppUser
import com.allator.probuild.LocalServices
import com.google.firebase.database.FirebaseDatabase
import app.observable.ObserverSet
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The client list's presenter lists the team's clients from the database stand-in, with
 * each name split into first and last name, and its search query narrows the list; the editor's
 * presenter checks, saves, edits and deletes a client.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class ClientListViewModelTest {

    /**
     * Its keys must agree with the team1 passed to signIn and with the teams/team1 paths that the
     * tests write and read.
     */
    private val appUser = AppUser(teamKey = "team1", userKey = "user1")
    private val lifecycle = ObserverRegistry(true)

    /** Signs user1 of team1 in on the stand-ins and builds the team's services as a screen does. */
    private fun services(): UserTeamComponent {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        val component = (app as BaseApplication).generatedComponent() as ApplicationComponent
        val users = component.userSessionManager()
        LocalServices.signIn(users, "team1")
        // The application component builds its DependencyProvider in a package-private method.
        val dependencies = ApplicationComponent::class.java.getDeclaredMethod("dependencyProvider")
            .apply { isAccessible = true }.invoke(component) as DependencyProvider
        return UserTeamComponent(appUser, dependencies, lifecycle, null)
    }

    /**
     * Waits for one value event and returns its snapshot, whose exists() is false for an absent
     * node. onCancelled leaves snapshot null, so a cancelled read does not end the wait.
     */
    private fun read(path: String): DataSnapshot {
        var snapshot: DataSnapshot? = null
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(s: DataSnapshot) { snapshot = s }
            override fun onCancelled(e: DatabaseError) {}
        })
        LocalServices.until { snapshot != null }
        return snapshot!!
    }

    private val ignore = object : Observer {
        override fun onChanged() {}
    }

    @Test
    fun clientsAreListedAndSearched() {
        val services = services()
        val clients = FirebaseDatabase.getInstance().getReference("teams/team1/clients")
        // c1 has only an email and c2 has only a mobile phone, so the later phone search can match
        // c2 alone. These writes are not awaited; the wait on the list below covers them.
        clients.child("c1").setValue(mapOf("name" to "Ann Lee Smith", "email" to "ann@example.com"))
        clients.child("c2").setValue(mapOf("name" to "Bob Ray", "mobilePhone" to "2025550100"))

        val presenter = ClientListViewModel(
            lifecycle,
            services.accountService,
            services.eventHub,
            services.teamSettings,
            services.documentRegistry,
            services.clientStore,
            appUser,
        )
        presenter.observe(ignore)
        LocalServices.until { presenter.result.value?.items?.size == 2 }

        // The name is split at its last space. A three-word name gives its first two words as
        // firstName and its last word as lastName.
        val ann = presenter.result.value!!.items.single { it.clientKey == "c1" }
        assertEquals("Ann Lee", ann.firstName)
        assertEquals("Smith", ann.lastName)
        assertEquals("ann@example.com", ann.email)

        // The query is a phone number, so matching reaches beyond the name field. The list narrows
        // from 2 items to the 1 whose mobilePhone matches.
        presenter.setSearchQuery("2025550100")
        LocalServices.until { presenter.result.value?.items?.size == 1 }
        assertEquals("Bob Ray", presenter.result.value!!.items.single().fullName)
    }

    /** The editor's presenter refuses an empty name with its required error, then saves, edits and deletes. */
    @Test
    fun clientFormRequiresANameThenSavesEditsAndDeletes() {
        val services = services()
        // A null clientKey gives a form for a new client, and a key gives a form that edits that
        // client. Each form gets a fresh ObserverSet and the no-op observer.
        fun form(clientKey: String?) = ClientFormViewModel(
            lifecycle, services.accountService, services.clientStore, services.teamSettings,
            services.documentRegistry, ObserverSet(), appUser, clientKey,
        ).also { it.observe(ignore) }

        val create = form(null)
        LocalServices.until { create.result.value != null }
        create.setEmail("ann@example.com")
        // With an email set but a blank name, saveAndGetKey returns null and the result turns on
        // requiredError.
        assertNull(runBlocking { create.saveAndGetKey() })
        LocalServices.until { create.result.value!!.requiredError }
        // The clients node not existing at all shows that the refused save wrote nothing.
        assertFalse(read("teams/team1/clients").exists())

        create.setName("Ann Lee Smith")
        val key = runBlocking { create.saveAndGetKey() }!!
        assertEquals("Ann Lee Smith", read("teams/team1/clients/$key/name").value)

        val edit = form(key)
        LocalServices.until { edit.result.value?.name == "Ann Lee Smith" }
        edit.setMobilePhone("2025550100")
        // Saving an edit returns the existing key, so no second client is made, and the new field
        // lands under that key.
        assertEquals(key, runBlocking { edit.saveAndGetKey() })
        assertEquals("2025550100", read("teams/team1/clients/$key/mobilePhone").value)

        assertTrue(runBlocking { edit.deleteClient() })
        assertFalse(read("teams/team1/clients/$key").exists())
    }
}
