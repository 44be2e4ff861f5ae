package com.allator.probuild.app.subscriptions.ui

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.billing.UsersViewModel
import app.databinding.ExtendedFabListBinding
import app.databinding.FrameRecyclerBinding
import app.databinding.MainDrawerBinding
import app.fragments.MoreMenuFragment
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import app.database.UserSessionManager
import app.user.AppUser
import app.screens.UserSessionViewModel
import app.ui2.toKeys
import app.di.DependencyProvider
import com.allator.probuild.LocalServices
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.app.ui.MainActivity
import com.allator.probuild.app.ui.SubscriptionPaywallActivity
import com.allator.probuild.app.users.ui.UserAddFragment
import com.allator.probuild.app.users.ui.UserListFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Adding a user over the plan's user limit, with no trial or plan, opens the paywall instead of the form, and
 * its upgrade button opens the plans; a user over the limit is removed from the paywall's user list.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class PaywallDialogTest {

    /** A worker added through the add-user form; returns the worker's key. */
    private fun addWorker(team: Team, phone: String): String {
        return LocalServices.addWorker(team.dependencies, team.owner, phone)
    }

    @Test
    fun aGatedUserAddShowsThePaywallAndAddsNobody() {
        // A business made today: its owner fills the basic plan's one user.
        val team = newTeam("2025551608")
        val shown = openUserAdd(team)

        // The form opens, and the paywall over it, for the user-add area.
        LocalServices.until { shown().any { it is UserAddFragment } }
        LocalServices.until { shown().any { it is PaywallDialog && it.dialog?.isShowing == true } }
        val viewModel = ViewModelProvider(shown().filterIsInstance<PaywallDialog>().single())[UsersViewModel::class.java]
        LocalServices.until { viewModel.subscriptionEvents.value?.dialog != null }
        val dialog = viewModel.subscriptionEvents.value!!.dialog!!
        assertEquals(listOf("Add more users", "No thanks", null), listOf(dialog.title, dialog.noThanksButtonText, dialog.signOutButtonText))

        // Nobody more was added: the business still has its owner alone.
        assertEquals(1, LocalServices.read("teams/${team.owner.teamKey}/usersPublic").children.count())
    }

    @Test
    fun aUserOverTheLimitIsRemovedFromThePaywallsUserList() {
        // A worker: one user more than the basic plan's one for a business made today.
        val team = newTeam("2025551604")
        val workerKey = addWorker(team, "2025551606")
        val list = UserSessionViewModel(team.users, team.dependencies)
        LocalServices.until { list.state.value != null }
        assertEquals("The Basic plan allows 1 user. Remove 1 more to switch to Basic.", list.state.value!!.instructions)

        // The worker's Remove, then the confirmation's Remove: the worker is deleted and the completion dialog shows.
        list.presenterState.login(workerKey)
        LocalServices.until { list.state.value?.deleteConfirmationDialog != null }
        list.presenterState.logout()
        LocalServices.until { list.state.value?.completionDialog != null }
        assertEquals(true, LocalServices.read("teams/${team.owner.teamKey}/usersPublic/$workerKey/deletedAt").exists())

        // Its OK puts the business on the basic plan.
        list.presenterState.refresh()
        LocalServices.until { LocalServices.read("teams/${team.owner.teamKey}/info/selectedPlan").value == "basic" }
    }

    companion object {
        internal class Team(val main: MainActivity, val dependencies: DependencyProvider, val users: UserSessionManager, val owner: AppUser)

        /** A new business whose owner signs up with ownerPhone. */
        internal fun newTeam(ownerPhone: String): Team {
            val app = RuntimeEnvironment.getApplication()
            LocalServices.start(app)
            val main = Robolectric.buildActivity(MainActivity::class.java,
                LocalServices.newBusiness(ownerPhone, "Norma's Kitchens", "Norma", "Jennings")).setup().get()
            val component = (app as BaseApplication).generatedComponent() as ApplicationComponent
            val dependencies = ApplicationComponent::class.java.getDeclaredMethod("dependencyProvider")
                .apply { isAccessible = true }.invoke(component) as DependencyProvider
            return Team(main, dependencies, component.userSessionManager(), component.userSessionManager().getCurrentUser().toKeys())
        }

        /** More → Users, then the list's add button; returns the shown fragments of the users' screen. */
        internal fun openUserAdd(team: Team): () -> List<Fragment> {
            val main = team.main
            MainDrawerBinding.bind(main.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)).viewPager.currentItem = 3
            LocalServices.until { main.supportFragmentManager.fragments.any { it is MoreMenuFragment && it.view != null } }
            val menu = FrameRecyclerBinding.bind(main.supportFragmentManager.fragments.filterIsInstance<MoreMenuFragment>().single().requireView())
            LocalServices.until { (menu.recyclerView.adapter?.itemCount ?: 0) > 2 }
            menu.recyclerView.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
            val users = Robolectric.buildActivity(NavigationActivity::class.java, shadowOf(main).nextStartedActivity).setup().visible().get()
            fun shown(): List<Fragment> = users.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            LocalServices.until { shown().any { it is UserListFragment && it.view != null } }
            ExtendedFabListBinding.bind(shown().filterIsInstance<UserListFragment>().single().requireView()).extendedFab.performClick()
            return ::shown
        }
    }
}
