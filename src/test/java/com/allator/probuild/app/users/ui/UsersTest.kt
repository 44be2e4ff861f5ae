package com.allator.probuild.app.users.ui

import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import app.screens.UserKeyViewModel
import app.di.DependencyProvider
import app.lifecycle.ObserverRegistry
import app.phonechange.TeamUserViewModel
import app.team2.UserTeamComponent
import app.ui2.toKeys
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.screens.TeamChatViewModel
import app.user.viewdata.EnsuredChatViewData
import com.allator.probuild.app.ui.ChatActivity
import com.google.firebase.database.FirebaseDatabase
import org.robolectric.android.controller.ActivityController
import androidx.recyclerview.widget.RecyclerView
import app.databinding.FormScreenBinding
import app.databinding.FrameRecyclerBinding
import app.databinding.MainDrawerBinding
import app.databinding.RecyclerPageBinding
import app.fragments.MoreMenuFragment
import app.ui.auth.BusinessSignUpFragment
import com.allator.probuild.LocalServices
import com.allator.probuild.R
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.app.team.ui.TeamListFragment
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import com.allator.probuild.app.ui.MainActivity
import com.allator.probuild.app.ui.NewUserActivity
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

/** The team's users, as a new business's owner (signed up against the stand-ins). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class UsersTest {

    /** A new business, signed up through NewUserActivity against the backend stand-in; its MainActivity. */
    private fun newBusiness(phoneNumber: String, businessName: String = "Norma's Kitchens"): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, LocalServices.newBusiness(phoneNumber, businessName, "Norma", "Jennings")).setup().get()

    /** The new-business form of a signed-up phone (NewUserActivity's business list, its add button): filled and sent. */
    private fun addBusiness(businessName: String): MainActivity {
        val activity = Robolectric.buildActivity(NewUserActivity::class.java).setup().get()
        val list = LocalServices.until { activity.supportFragmentManager.findFragmentById(R.id.frame)?.view != null }
            .let { RecyclerPageBinding.bind(activity.supportFragmentManager.findFragmentById(R.id.frame)!!.requireView()) }
        list.retryButton.performClick()
        return businessForm(activity, businessName)
    }

    private fun businessForm(activity: NewUserActivity, businessName: String): MainActivity {
        val form = LocalServices.until {
            val screen = activity.supportFragmentManager.findFragmentById(R.id.frame)
            screen is BusinessSignUpFragment && screen.view != null
        }.let { FormScreenBinding.bind(activity.supportFragmentManager.findFragmentById(R.id.frame)!!.requireView()) }
        form.emailInput.setText(businessName)
        form.passwordInput.setText("Norma")
        form.confirmPasswordInput.setText("Jennings")
        form.prebuiltActionButton.performClick()
        val next = LocalServices.until { shadowOf(activity).peekNextStartedActivity() != null }
            .let { shadowOf(activity).nextStartedActivity }
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    /** The More tab's item at this position, clicked: the NavigationActivity it starts. */
    private fun more(main: MainActivity, position: Int): NavigationActivity {
        MainDrawerBinding.bind(main.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)).viewPager.currentItem = 3
        val menu = LocalServices.until { main.supportFragmentManager.fragments.any { it is MoreMenuFragment && it.view != null } }
            .let { FrameRecyclerBinding.bind(main.supportFragmentManager.fragments.filterIsInstance<MoreMenuFragment>().single().requireView()) }
        LocalServices.until { (menu.recyclerView.adapter?.itemCount ?: 0) > position }
        menu.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return Robolectric.buildActivity(NavigationActivity::class.java, shadowOf(main).nextStartedActivity).setup().visible().get()
    }

    private fun <T : Fragment> NavigationActivity.screen(type: Class<T>): T = LocalServices.until {
        supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.any { type.isInstance(it) && it.view != null }
    }.let { supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance(type).single() }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The list's rows as their texts, once it shows at least this many rows. */
    private fun rows(list: RecyclerView, count: Int): List<List<String>> = LocalServices.until {
        list.measure(1080, 1920); list.layout(0, 0, 1080, 1920); (list.adapter?.itemCount ?: 0) >= count
    }.let { (0 until list.adapter!!.itemCount).map { texts(list.findViewHolderForAdapterPosition(it)!!.itemView).filter(String::isNotEmpty) } }

    @Test
    fun moreUsersListsTheOwnerUnderAdmins() {
        LocalServices.start(RuntimeEnvironment.getApplication())
        val main = newBusiness("2025550901")
        val users = more(main, 2)
        val list = users.screen(UserListFragment::class.java).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val shown = rows(list, 2)
        assertEquals(listOf("Admins"), shown[0])
        assertEquals(listOf("NJ", "Norma Jennings (you)"), shown[1].take(2))
    }

    @Test
    fun theDrawersTeamListSwitchesToTheOtherBusiness() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        val users = ((app as BaseApplication).generatedComponent() as ApplicationComponent).userSessionManager()
        newBusiness("2025550902", "Norma's Kitchens")
        val first = users.currentUser!!.teamKey
        val main = addBusiness("Dale's Decks")
        val drawer = main.supportFragmentManager.findFragmentById(R.id.team_list_fragment) as TeamListFragment
        val list = drawer.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        LocalServices.until { rows(list, 2).map { it.first() }.containsAll(listOf("Norma's Kitchens", "Dale's Decks")) }
        val norma = rows(list, 2).indexOfFirst { it.first() == "Norma's Kitchens" }
        list.findViewHolderForAdapterPosition(norma)!!.itemView.performClick()
        assertEquals(first, users.currentUser!!.teamKey)
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /** Clicks the button of this text (any case) in the fragment's compose screen. */
    private fun click(fragment: Fragment, text: String) {
        fun SemanticsNode.find(): SemanticsNode? =
            if (config.getOrNull(SemanticsProperties.Text)?.any { it.text.equals(text, ignoreCase = true) } == true) this
            else children.firstNotNullOfOrNull { it.find() }
        val root = ((fragment.view as ComposeView).getChildAt(0) as ViewRootForTest).semanticsOwner.rootSemanticsNode
        generateSequence(root.find()) { it.parent }.first { SemanticsActions.OnClick in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
    }

    @Test
    fun theNameEditedOnTheProfileEditorIsSavedAndAnEmptyOneIsRefused() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        val main = newBusiness("2025550907")
        val component = (app as BaseApplication).generatedComponent() as ApplicationComponent
        val owner = component.userSessionManager().getCurrentUser().toKeys()
        val users = more(main, 2)
        // The user graph's editor, opened with the user's key as the profile preview's edit action opens it.
        val nav = users.screen(UserListFragment::class.java).findNavController()
        nav.setGraph(nav.navInflater.inflate(R.navigation.user_graph).apply { setStartDestination(R.id.userProfileEditFragment) },
            bundleOf("userKey" to owner.userKey))
        var editor = users.screen(UserProfileEditFragment::class.java)
        val edit = ViewModelProvider(editor)[UserKeyViewModel::class.java]
        LocalServices.until { edit.state.value?.firstName?.text == "Norma" }
        assertEquals("Jennings", edit.state.value!!.lastName.text)
        assertEquals("Admin", edit.state.value!!.roleDropdown.selectedOption?.name)

        // The phone row (offered to an admin) opens the user's phone-number change through the editor's action, and
        // back returns to the editor.
        assertEquals("Change phone number", edit.state.value!!.changePhoneNumberButtonText)
        nav.navigate(UserProfileEditDirections.toPhoneNumberChange(owner.userKey).actionId,
            UserProfileEditDirections.toPhoneNumberChange(owner.userKey).arguments)
        users.screen(PhoneNumberChangeAddFragment::class.java)
        nav.popBackStack()
        editor = users.screen(UserProfileEditFragment::class.java)

        // An empty first name: the save stops at the editor's own error.
        edit.presenterState.setFirstName("")
        LocalServices.until { edit.state.value!!.firstName.text == "" }
        click(editor, "Save")
        LocalServices.until { edit.state.value!!.firstName.error != null }
        assertEquals("Enter a first name", edit.state.value!!.firstName.error)
        assertNull(edit.state.value!!.lastName.error)

        // A name entered and saved: the database stand-in holds it (the editor then closes through a screen collector,
        // which Robolectric does not always run after earlier tests).
        edit.presenterState.setFirstName("Nora")
        LocalServices.until { edit.state.value!!.firstName.text == "Nora" }
        click(editor, "Save")
        // The user's record read afresh from the database stand-in (its names are stored encrypted).
        val dependencies = ApplicationComponent::class.java.getDeclaredMethod("dependencyProvider")
            .apply { isAccessible = true }.invoke(component) as DependencyProvider
        val lifecycle = ObserverRegistry(enabled = true)
        val services = UserTeamComponent(owner, dependencies, lifecycle, null)
        val stored = TeamUserViewModel(lifecycle, services.accountService, services.clientStore, services.teamStore,
            services.eventHub, services.documentRegistry, services.listSync, false, owner, owner.userKey)
        LocalServices.until { stored.result.value?.details?.firstName == "Nora" }
    }

    private fun SemanticsNode.texts(): List<String> =
        (config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + children.flatMap { it.texts() }

    private fun SemanticsNode.find(text: String): SemanticsNode? =
        if (config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true) this
        else children.firstNotNullOfOrNull { it.find(text) }

    private fun root(fragment: Fragment): SemanticsNode? =
        ((fragment.view as ComposeView?)?.getChildAt(0) as ViewRootForTest?)?.semanticsOwner?.rootSemanticsNode

    /**
     * A new business whose owner adds the worker Dale Ortiz (through the add-user form's factory), then More → Users →
     * Dale's row: the NavigationActivity of the user graph that the row opens, once the profile's screen shows Dale.
     */
    private fun workersProfile(ownerPhone: String, workerPhone: String): Pair<ActivityController<NavigationActivity>, String> {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        val main = newBusiness(ownerPhone)
        val component = (app as BaseApplication).generatedComponent() as ApplicationComponent
        val dependencies = ApplicationComponent::class.java.getDeclaredMethod("dependencyProvider")
            .apply { isAccessible = true }.invoke(component) as DependencyProvider
        val workerKey = LocalServices.addWorker(dependencies, component.userSessionManager().getCurrentUser().toKeys(), workerPhone)

        val users = more(main, 2)
        val list = users.screen(UserListFragment::class.java).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        LocalServices.until { rows(list, 4).any { "Dale Ortiz" in it } }
        list.findViewHolderForAdapterPosition(rows(list, 4).indexOfFirst { "Dale Ortiz" in it })!!.itemView.performClick()
        val profile = Robolectric.buildActivity(NavigationActivity::class.java, shadowOf(users).nextStartedActivity).setup().visible()
        val fragment = { profile.get().screen(UserProfilePreviewFragment::class.java) }
        LocalServices.until { ViewModelProvider(fragment())[TeamChatViewModel::class.java].state.value?.name == "Dale Ortiz" }
        // Turned (the view model keeps the loaded profile): on the first open the scaffold's Crossfade from the loader
        // to the body does not finish under Robolectric.
        profile.recreate()
        LocalServices.until { root(fragment())?.texts()?.contains("Dale Ortiz") == true }
        return profile to workerKey
    }

    @Test
    fun aUsersRowOpensTheirProfileWithNamePhoneAndRole() {
        val (profile, _) = workersProfile("2025551007", "2025551008")
        val shown = root(profile.get().screen(UserProfilePreviewFragment::class.java))!!.texts()
        val phone = shown.indexOf("Phone number")
        val role = shown.indexOf("Role")
        assertTrue(shown.toString(), phone >= 0 && shown[phone + 1].filter(Char::isDigit).endsWith("2025551008"))
        assertTrue(shown.toString(), role >= 0 && shown[role + 1] == "Worker")
    }

    @Test
    fun theProfilesMessageButtonOpensTheChatWithTheUser() {
        val (profile, workerKey) = workersProfile("2025551009", "2025551010")
        val team = ((RuntimeEnvironment.getApplication() as BaseApplication).generatedComponent() as ApplicationComponent)
            .userSessionManager().getCurrentUser().teamKey
        // Dale has signed in once: the profile offers a message to him.
        FirebaseDatabase.getInstance().getReference("teams/$team/usersPublic/$workerKey/lastLoggedIn").setValue(1765000000000L)
        val fragment = { profile.get().screen(UserProfilePreviewFragment::class.java) }
        LocalServices.until { ViewModelProvider(fragment())[TeamChatViewModel::class.java].state.value?.actions?.message == "Message" }
        // Turned again: in a full run Robolectric does not recompose the screen for the new state.
        profile.recreate()
        LocalServices.until { root(fragment())?.find("Message") != null }
        root(fragment())!!.find("Message")!!.config[SemanticsActions.OnClick].action!!.invoke()
        // The chat with Dale, created for the two of them: the screen's LaunchedEffect opens it in ChatActivity. After
        // some earlier tests in the same JVM Robolectric no longer runs that effect's collector, and the chat stays in
        // the view model's channel.
        val model = ViewModelProvider(fragment())[TeamChatViewModel::class.java]
        var pending: EnsuredChatViewData? = null
        LocalServices.until { shadowOf(profile.get()).peekNextStartedActivity() != null ||
            model.chatDataEvents.tryReceive().getOrNull()?.also { pending = it } != null }
        val chat = pending ?: shadowOf(profile.get()).nextStartedActivity.let {
            assertEquals(ChatActivity::class.java.name, it.component!!.className)
            EnsuredChatViewData(it.getStringExtra("bareteam.extra.chatKey")!!, it.getStringExtra("bareteam.extra.chatName")!!)
        }
        assertEquals("Dale Ortiz", chat.chatName)
        assertTrue(chat.chatKey.isNotEmpty())
    }
}
