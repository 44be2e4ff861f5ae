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
import app.ui2.toKeys
import app.di.DependencyProvider
import app.invite.presenter.Sink
import app.invite.presenter.UserAddEventSender
import app.invite.presenter.UserAddFactory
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

/** Issue 18: adding a user over the plan's user limit, with no trial or plan, opens the paywall instead of the form; its upgrade button opens the plans. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class PaywallDialogTest {

    /** The business owner (ownerPhone) adds a worker (workerPhone), then taps the list's add button: the paywall shows. */
    private fun openPaywall(ownerPhone: String, workerPhone: String): Triple<NavigationActivity, PaywallDialog, String> {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        val main = Robolectric.buildActivity(MainActivity::class.java,
            LocalServices.newBusiness(ownerPhone, "Norma's Kitchens", "Norma", "Jennings")).setup().get()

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
            setFirstName("Dale"); setLastName("Ortiz"); setPhoneNumber(workerPhone); setRoleKey("worker"); observeState()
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
        LocalServices.until { shown().any { it is PaywallDialog && it.dialog?.isShowing == true } }
        return Triple(users, shown().filterIsInstance<PaywallDialog>().single(), owner.teamKey)
    }

    @Test
    fun aGatedUserAddShowsThePaywallAndAddsNobody() {
        val (_, paywall, teamKey) = openPaywall("2025551608", "2025551609")
        val viewModel = ViewModelProvider(paywall)[UsersViewModel::class.java]
        LocalServices.until { viewModel.subscriptionEvents.value?.dialog != null }
        val dialog = viewModel.subscriptionEvents.value!!.dialog!!
        assertEquals(listOf("Add more users", "No thanks", null), listOf(dialog.title, dialog.noThanksButtonText, dialog.signOutButtonText))

        // Nobody more was added: the business still has its owner and the worker.
        assertEquals(2, LocalServices.read("teams/$teamKey/usersPublic").children.count())
    }

    @Test
    fun thePaywallsUpgradeButtonOpensThePlans() {
        val (users, _, _) = openPaywall("2025551604", "2025551605")
        // PaywallAlertDialog's own window; its "Upgrade now" button, found by its text in the semantics tree.
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }
        fun upgrade() = views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<ViewRootForTest>()
            .flatMap { nodes(it.semanticsOwner.rootSemanticsNode) }
            .firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "Upgrade now" } == true }
        LocalServices.until { upgrade() != null }
        upgrade()!!.config[SemanticsActions.OnClick].action!!.invoke()
        assertEquals(SubscriptionPaywallActivity::class.java.name, shadowOf(users).nextStartedActivity.component?.className)
    }
}
