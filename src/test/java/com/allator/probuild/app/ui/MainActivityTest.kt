/*
 * Logs a user in directly through the session manager with generated secrets and a local backend
 * token, then builds MainActivity and checks its four tabs, toolbar menu and drawer. It then
 * checks, through reflection, that injected fields on the activity, the chat list fragment, an
 * image request dialog and OnlineService are not null. The login has to finish, which is shown by
 * currentUser being set, before the activity is built.
 */
package com.allator.probuild.app.ui

import android.view.ViewGroup
import androidx.core.view.GravityCompat
import app.databinding.MainDrawerBinding
import app.fragments.ChatListFragment
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import com.allator.probuild.LocalServices
import com.allator.probuild.app.R
import com.allator.probuild.app.common.ui.dialogs.ImageRequestDialog
import com.allator.probuild.app.controller.services.OnlineService
import com.allator.probuild.app.data.server.responses.TeamUser
import com.allator.probuild.app.data.users.DeviceState
import com.allator.probuild.app.data.users.ServerLoginState
import com.allator.probuild.app.data.users.UserSecret
import com.allator.probuild.app.util.SecretCrypto
import localbackend.LocalBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem

/** With a signed-in user MainActivity shows its tabs, drawer and menu, and its parts are injected. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class MainActivityTest {

    /** Signs a user in through the session manager, with what a server login hands back. */
    private fun signIn(component: ApplicationComponent) {
        // The device and team values are fixed test data; the secret pairs and AES key are
        // generated fresh on each run.
        val device = DeviceState().apply {
            deviceKey = "device1"; deviceToken = "token1"; globalUserKey = "global1"; phoneNumber = "2025550145"
            deviceSecretPair = SecretCrypto.generateSecretPair()
        }
        val teamUser = TeamUser().apply { teamKey = "team1"; userKey = "user1"; teamName = "Dale's Decks" }
        val pair = SecretCrypto.generateSecretPair()
        val login = ServerLoginState().apply {
            userSecret = UserSecret(pair.publicSecret, pair.privateSecret, null)
            teamSecret = SecretCrypto.generateAesKey()
            // The Firebase token is a custom token from the local backend for the same global user
            // key as the device.
            firebaseToken = LocalBackend.customToken("global1")
        }
        component.userSessionManager().loginUser(device, teamUser, login)
        // loginUser completes asynchronously, so the test waits until currentUser is set.
        LocalServices.until { component.userSessionManager().currentUser != null }
    }

    /**
     * For each field name, climbs from the object's class through its superclasses to the first
     * class that declares it, then reads it through reflection and asserts it is not null. A name
     * that no class declares ends with type null, and the !! then throws.
     */
    private fun assertSet(target: Any, vararg fields: String) = fields.forEach { name ->
        var type: Class<*>? = target.javaClass
        while (type!!.declaredFields.none { it.name == name }) type = type.superclass
        assertNotNull("${target.javaClass.simpleName}.$name", type.getDeclaredField(name).apply { isAccessible = true }.get(target))
    }

    @Test
    fun showsTabsDrawerAndMenuWithInjectedParts() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        signIn((app as BaseApplication).generatedComponent() as ApplicationComponent)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        LocalServices.until { true }
        assertFalse(main.isFinishing)
        val binding = MainDrawerBinding.bind((main.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0))
        assertEquals(4, binding.includedDrawer.tabs.tabCount)
        // Selecting each page in turn and letting the looper run once is what updates the activity
        // title; the four titles are collected in page order.
        val titles = (0 until 4).map { binding.viewPager.currentItem = it; LocalServices.until { true }; main.title.toString() }
        assertEquals(listOf(R.string.projects, R.string.timesheet, R.string.chats, R.string.more).map(main::getString), titles)
        assertNotNull(binding.includedDrawer.toolbar.menu.findItem(R.id.action_location))
        // The home item opens the drawer; the drawer is open only after its slide has been run to
        // the end.
        main.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        // The drawer slides in frame by frame (each drawn frame computes its scroll).
        LocalServices.until { binding.drawerLayout.computeScroll(); binding.drawerLayout.isDrawerOpen(GravityCompat.START) }

        assertSet(main, "versionInfo", "sessionManager", "versionInfo2", "sessionManager2")
        val chats = main.supportFragmentManager.fragments.filterIsInstance<ChatListFragment>().single()
        assertSet(chats, "notificationChannels", "appSettings", "sessionManager", "storage", "syncManager")
        // registerResultListener returns a function; calling it with false shows the dialog, whose
        // injected fileStore is then checked.
        ImageRequestDialog.registerResultListener(main.supportFragmentManager, main) {}(false)
        LocalServices.until { main.supportFragmentManager.fragments.any { it is ImageRequestDialog } }
        assertSet(main.supportFragmentManager.fragments.filterIsInstance<ImageRequestDialog>().single(), "fileStore")
        // The service is only created, not bound or started, which is enough for its injected
        // field to be set.
        assertSet(Robolectric.buildService(OnlineService::class.java).create().get(), "sessionManager")
    }
}
