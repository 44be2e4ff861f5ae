/*
 * Drives the add-user and phone-number-change flows through their view models and factories. These
 * are built directly from the application component and a DependencyProvider fetched by
 * reflection. The first case submits a form without names, then two users with different roles,
 * and takes each new key from the view model's userKeyEvents channel. It checks the invite message
 * and its discard confirmation, then finds both users under their role headers in the users list.
 * The second case saves a team email, adds a worker and requests two phone-number changes. The
 * owner's number must be refused, and the new number must produce one stored request.
 */
package com.allator.probuild.app.users.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.databinding.FrameRecyclerBinding
import app.databinding.MainDrawerBinding
import app.di.DependencyProvider
import app.fragments.MoreMenuFragment
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import app.invite.presenter.UserAddFactory
import app.ui2.toKeys
import app.user.viewdata.PhoneNumberChangeAddViewData
import app.user.viewdata.UserAddViewData
import app.invite.presenter.PhoneNumberActions
import app.user.viewdata.UserInviteViewData
import app.invite.presenter.PhoneNumberChangeAddFactory
import app.invite.presenter.PhoneNumberChangeAddPresenterOptionsData
import app.invite.presenter.Refreshable
import app.lifecycle.ObserverRegistry
import androidx.lifecycle.SavedStateHandle
import app.screens.ConnectViewModel
import app.screens.SettingsViewModel
import app.team2.UserTeamComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.allator.probuild.LocalServices
import com.allator.probuild.R
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.app.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Adding and inviting users and changing a user's phone number, through their forms' screens (UserAddFactory and
 * PhoneNumberChangeAddFactory, as the forms' view models build them). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class UserAddTest {

    /**
     * Collects texts depth-first in child order. EditText and Button are TextViews, so their texts
     * are included too.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun anEmptyNameShowsTheFormsErrorAndTwoAddedUsersShowUnderTheirRoles() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        val main = Robolectric.buildActivity(MainActivity::class.java,
            LocalServices.newBusiness("2025551001", "Norma's Kitchens", "Norma", "Jennings")).setup().get()
        val component = (app as BaseApplication).generatedComponent() as ApplicationComponent
        // dependencyProvider is fetched reflectively with access forced, and the result is cast to
        // DependencyProvider.
        val dependencies = ApplicationComponent::class.java.getDeclaredMethod("dependencyProvider")
            .apply { isAccessible = true }.invoke(component) as DependencyProvider

        // The add-user form's and the invite's view models, as UserAddFragment and UserInviteFragment build them.
        val addForm = SettingsViewModel(app, component.userSessionManager(), dependencies, SavedStateHandle())
        var viewData: UserAddViewData? = null
        // observeForever needs no lifecycle owner, so viewData holds the latest emitted state.
        addForm.state.observeForever { viewData = it }
        val added = mutableListOf<String>()
        // Drains the channel: tryReceive gives null once it is empty, which ends generateSequence,
        // so every queued key is appended in order.
        fun received() = generateSequence { addForm.userKeyEvents.tryReceive().getOrNull() }.forEach { added += it }
        val form = addForm.presenterState
        LocalServices.until { viewData != null }

        // Sent with a phone and a role but no name: the form's own errors, and nothing is added.
        form.setPhoneNumber("2025551002")
        form.setRoleKey("worker")
        // In this test, each submission is the setters followed by observeState.
        form.observeState()
        LocalServices.until { viewData!!.firstName.error != null }
        // Drained so that any key emitted by the failed submission would show in the empty-list
        // assertion.
        received()
        assertEquals("Enter a first name", viewData!!.firstName.error)
        assertEquals("Enter a last name", viewData!!.lastName.error)
        assertNull(viewData!!.phoneNumber.error)
        assertEquals(emptyList<String>(), added)

        form.setFirstName("Dale")
        form.setLastName("Ortiz")
        form.observeState()
        // Draining inside the condition is needed, because keys arrive in the channel and not in
        // the list itself.
        LocalServices.until { received(); added.size == 1 }

        // The invite that follows the add: the message names the user and the business and carries the business's
        // link; leaving asks first until it is shared.
        val invite = ConnectViewModel(component.userSessionManager(), dependencies,
            SavedStateHandle(mapOf("userKey" to added.single(), "isFirstInvitation" to true)))
        var inviteData: UserInviteViewData? = null
        invite.state.observeForever { inviteData = it }
        LocalServices.until { inviteData?.action != null }
        val teamKey = component.userSessionManager().getCurrentUser().toKeys().teamKey
        assertEquals("Hi Dale, you have been added to Norma's Kitchens. Get the app and sign in with your phone number: " +
            "https://dev.product.example/links/$teamKey", inviteData!!.action!!.messageContent)
        // Before sharing, leaving the invite asks for confirmation; onShareSelected clears that.
        assertTrue(inviteData!!.shouldConfirmDiscard)
        invite.presenterState.onShareSelected()
        LocalServices.until { !inviteData!!.shouldConfirmDiscard }
        form.setFirstName("Rosa")
        form.setLastName("Lind")
        form.setPhoneNumber("2025551003")
        form.setRoleKey("manager")
        form.observeState()
        LocalServices.until { received(); added.size == 2 }

        // More → Users: each added user under their role.
        MainDrawerBinding.bind(main.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)).viewPager.currentItem = 3
        val menu = LocalServices.until { main.supportFragmentManager.fragments.any { it is MoreMenuFragment && it.view != null } }
            .let { FrameRecyclerBinding.bind(main.supportFragmentManager.fragments.filterIsInstance<MoreMenuFragment>().single().requireView()) }
        // More than two items are required so that position 2, the Users entry, exists.
        LocalServices.until { (menu.recyclerView.adapter?.itemCount ?: 0) > 2 }
        menu.recyclerView.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val users = Robolectric.buildActivity(NavigationActivity::class.java, shadowOf(main).nextStartedActivity).setup().visible().get()
        val list = LocalServices.until {
            // The user list sits in a child fragment manager of the activity's fragments, so both
            // levels are flattened.
            users.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.any { it is UserListFragment && it.view != null }
        }.let { users.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<UserListFragment>().single() }
            .requireView().findViewById<RecyclerView>(R.id.recycler_view)
        fun rows(): List<String> {
            // Measuring and laying out at 1080×1920 attaches view holders. Positions without a
            // holder give null and are dropped by mapNotNull.
            list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
            return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it) }
                .map { texts(it.itemView).filter(String::isNotEmpty).joinToString(" | ") }
        }
        LocalServices.until { rows().size >= 6 }
        val shown = rows()
        // Each user is checked on the row right after their role's header; for example, a header
        // at index 2 means the user is at index 3. A missing header gives -1, which makes the
        // check read index 0.
        val managers = shown.indexOfFirst { it.startsWith("Managers") }
        val workers = shown.indexOfFirst { it.startsWith("Workers") }
        assertTrue(shown.toString(), shown[managers + 1].contains("Rosa Lind"))
        assertTrue(shown.toString(), shown[workers + 1].contains("Dale Ortiz"))
    }

    @Test
    fun aUsersPhoneNumberChangeIsRequestedAndATakenNumberIsRefused() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        Robolectric.buildActivity(MainActivity::class.java,
            LocalServices.newBusiness("2025551004", "Norma's Kitchens", "Norma", "Jennings")).setup().get()
        val component = (app as BaseApplication).generatedComponent() as ApplicationComponent
        val dependencies = ApplicationComponent::class.java.getDeclaredMethod("dependencyProvider")
            .apply { isAccessible = true }.invoke(component) as DependencyProvider
        val owner = component.userSessionManager().getCurrentUser().toKeys()

        // The business's email, which confirms a change, saved as its profile editor saves it.
        val lifecycle = ObserverRegistry(enabled = true)
        val teamInfo = UserTeamComponent(owner, dependencies, lifecycle, null).teamDataCoordinator
        // setEmail is called only after hasResult, once the team's data has loaded.
        LocalServices.until { teamInfo.hasResult() }
        teamInfo.setEmail("office@normas.example")
        var saved: Boolean? = null
        // saveSuspend runs in a coroutine on the main dispatcher. saved stays null until it
        // returns, and only true satisfies the wait.
        CoroutineScope(Dispatchers.Main).launch { saved = teamInfo.saveSuspend() }
        LocalServices.until { saved == true }

        // A worker added through the add-user form.
        val workerKey = LocalServices.addWorker(dependencies, owner, "2025551005")

        val screen = PhoneNumberChangeAddFactory(dependencies, null, owner, PhoneNumberChangeAddPresenterOptionsData(workerKey))
        var viewData: PhoneNumberChangeAddViewData? = null
        screen.observeViewData { viewData = it as PhoneNumberChangeAddViewData? }
        var closed = false
        screen.subscribe(object : Refreshable() {
            // The subscriber's refresh is how the test sees the form close.
            override fun refresh() { closed = true }
        })
        val form = screen.viewData as PhoneNumberActions
        LocalServices.until { viewData?.currentPhoneNumber?.value != null && viewData?.newPhoneNumber != null }
        // Only digits are compared, and only the ending, so formatting and any country prefix are
        // ignored.
        assertTrue(viewData!!.currentPhoneNumber.value!!.filter(Char::isDigit).endsWith("2025551005"))

        // The owner's number is taken in this business; a new one is requested, and the sent dialog closes the form.
        form.submitPhoneNumber("2025551004")
        // Each submit here is followed by reset, and each dialog by observe, before the next step.
        form.reset()
        LocalServices.until { viewData!!.infoDialog != null }
        // The owner's number already belongs to a user of this business, so the change is refused.
        assertEquals("Phone number in use", viewData!!.infoDialog!!.title)
        form.observe()
        form.submitPhoneNumber("2025551006")
        form.reset()
        LocalServices.until { viewData!!.infoDialog?.title == "Request sent" }
        // The confirmation names the team email saved above, which is why that save comes first.
        assertEquals("Confirm the change from the email sent to office@normas.example.", viewData!!.infoDialog!!.message)
        form.observe()
        LocalServices.until { closed }
        // Exactly one request is stored for the team, so the refused number left none.
        val request = LocalServices.read("phoneNumberChangeRequests/${owner.teamKey}").children.single()
        assertEquals(listOf(workerKey, "2025551006"), listOf(request.child("userKey").value, request.child("newPhoneNumber").value))
    }
}
