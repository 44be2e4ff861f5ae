package com.allator.probuild.app.subscriptions.ui

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.billing.UsersViewModel
import app.databinding.ExtendedFabListBinding
import app.databinding.FrameRecyclerBinding
import app.databinding.MainDrawerBinding
import app.fragments.MoreMenuFragment
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import app.ui2.toKeys
import app.di.DependencyProvider
import app.invite.presenter.Sink
import app.invite.presenter.UserAddEventSender
import app.invite.presenter.UserAddFactory
import com.allator.probuild.LocalServices
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.app.ui.MainActivity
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

/** Issue 18: adding a user over the plan's user limit, with no trial or plan, opens the paywall instead of the form. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class PaywallDialogTest {

    @Test
    fun aGatedUserAddShowsThePaywallAndAddsNobody() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        val main = Robolectric.buildActivity(MainActivity::class.java,
            LocalServices.newBusiness("2025551608", "Norma's Kitchens", "Norma", "Jennings")).setup().get()

        val component = (app as BaseApplication).generatedComponent() as ApplicationComponent
        val dependencies = ApplicationComponent::class.java.getDeclaredMethod("dependencyProvider")
            .apply { isAccessible = true }.invoke(component) as DependencyProvider
        val owner = component.userSessionManager().getCurrentUser().toKeys()

        // A worker added through the add-user form fills the basic plan's two users.
        val add = UserAddFactory(dependencies, owner, null)
        add.observeViewData {}
        var workerKey: String? = null
        add.subscribe(object : Sink() {
            override fun write(param1: String) { workerKey = param1 }
            override fun writeLine(param1: String) {}
            override fun flush() {}
        })
        (add.viewData as UserAddEventSender).apply {
            setFirstName("Dale"); setLastName("Ortiz"); setPhoneNumber("2025551609"); setRoleKey("worker"); observeState()
        }
        LocalServices.until { workerKey != null }

        // More → Users, then the list's add button.
        MainDrawerBinding.bind(main.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)).viewPager.currentItem = 3
        LocalServices.until { main.supportFragmentManager.fragments.any { it is MoreMenuFragment && it.view != null } }
        val menu = FrameRecyclerBinding.bind(main.supportFragmentManager.fragments.filterIsInstance<MoreMenuFragment>().single().requireView())
        LocalServices.until { (menu.recyclerView.adapter?.itemCount ?: 0) > 2 }
        menu.recyclerView.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val users = Robolectric.buildActivity(NavigationActivity::class.java, shadowOf(main).nextStartedActivity).setup().visible().get()
        fun shown(): List<Fragment> = users.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
        LocalServices.until { shown().any { it is UserListFragment && it.view != null } }
        ExtendedFabListBinding.bind(shown().filterIsInstance<UserListFragment>().single().requireView()).extendedFab.performClick()

        // The form opens, and the paywall over it, for the user-add area.
        LocalServices.until { shown().any { it is UserAddFragment } }
        val paywall = LocalServices.until { shown().any { it is PaywallDialog && it.dialog?.isShowing == true } }
            .let { shown().filterIsInstance<PaywallDialog>().single() }
        val viewModel = ViewModelProvider(paywall)[UsersViewModel::class.java]
        LocalServices.until { viewModel.subscriptionEvents.value?.dialog != null }
        val dialog = viewModel.subscriptionEvents.value!!.dialog!!
        assertEquals(listOf("Add more users", "No thanks", null), listOf(dialog.title, dialog.noThanksButtonText, dialog.signOutButtonText))

        // Nobody more was added: the business still has its owner and the worker.
        assertEquals(2, LocalServices.read("teams/${owner.teamKey}/usersPublic").children.count())
    }
}
