package app.clientlist

import app.di.DependencyProvider
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import app.lifecycle.ObserverRegistry
import app.observe.Observer
import app.team2.UserTeamComponent
import app.user.AppUser
import com.allator.probuild.LocalServices
import com.allator.probuild.app.data.server.responses.TeamUser
import com.allator.probuild.app.data.users.DeviceState
import com.allator.probuild.app.data.users.ServerLoginState
import com.allator.probuild.app.data.users.UserSecret
import com.allator.probuild.app.util.SecretCrypto
import com.google.firebase.database.FirebaseDatabase
import localbackend.LocalBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Issue 12: the client list's presenter lists the team's clients from the database stand-in, with
 * each name split into first and last name, and its search query narrows the list.
 */
@RunWith(RobolectricTestRunner::class)
class ClientListViewModelTest {

    @Test
    fun clientsAreListedAndSearched() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        val component = (app as BaseApplication).generatedComponent() as ApplicationComponent
        val users = component.userSessionManager()
        val device = DeviceState().apply {
            deviceKey = "device1"; deviceToken = "token1"; globalUserKey = "global1"; phoneNumber = "2025550145"
            deviceSecretPair = SecretCrypto.generateSecretPair()
        }
        val teamUser = TeamUser().apply { teamKey = "team1"; userKey = "user1"; teamName = "Dale's Decks" }
        val pair = SecretCrypto.generateSecretPair()
        users.loginUser(device, teamUser, ServerLoginState().apply {
            userSecret = UserSecret(pair.publicSecret, pair.privateSecret, null)
            teamSecret = SecretCrypto.generateAesKey()
            firebaseToken = LocalBackend.customToken("global1")
        })
        LocalServices.until { users.currentUser != null }

        val clients = FirebaseDatabase.getInstance().getReference("teams/team1/clients")
        clients.child("c1").setValue(mapOf("name" to "Ann Lee Smith", "email" to "ann@example.com"))
        clients.child("c2").setValue(mapOf("name" to "Bob Ray", "mobilePhone" to "2025550100"))

        // The application component builds its DependencyProvider in a package-private method.
        val dependencies = ApplicationComponent::class.java.getDeclaredMethod("dependencyProvider")
            .apply { isAccessible = true }.invoke(component) as DependencyProvider
        val lifecycle = ObserverRegistry(true)
        val appUser = AppUser(teamKey = "team1", userKey = "user1")
        val services = UserTeamComponent(appUser, dependencies, lifecycle, null)
        val presenter = ClientListViewModel(
            lifecycle,
            services.accountService,
            services.eventHub,
            services.teamSettings,
            services.documentRegistry,
            services.clientStore,
            appUser,
        )
        presenter.observe(object : Observer {
            override fun onChanged() {}
        })
        LocalServices.until { presenter.result.value?.items?.size == 2 }

        val ann = presenter.result.value!!.items.single { it.clientKey == "c1" }
        assertEquals("Ann Lee", ann.firstName)
        assertEquals("Smith", ann.lastName)
        assertEquals("ann@example.com", ann.email)

        presenter.setSearchQuery("2025550100")
        LocalServices.until { presenter.result.value?.items?.size == 1 }
        assertEquals("Bob Ray", presenter.result.value!!.items.single().fullName)
    }
}
