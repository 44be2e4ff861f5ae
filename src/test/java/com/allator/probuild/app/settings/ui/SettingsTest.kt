/*
 * Exercises the settings area through real activities under Robolectric: the More tab's last item
 * opening the settings graph, the general settings list, log-out, the referral share, app info,
 * the help email and the onboarding walkthrough. Each test starts local services and either signs
 * in to team1 or sets up a new business, then builds activities from intents. It polls with
 * LocalServices.until until fragments, preferences or Compose content appear. Preference rows are
 * read only from the list's attached children, so the list is scrolled before a row is looked for.
 * Started activities are read from Robolectric shadows; where a flow continues, the test builds
 * the next activity itself from the captured intent.
 */
package com.allator.probuild.app.settings.ui

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.app.help.ui.HelpAndFeedbackFragment
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import app.databinding.FrameRecyclerBinding
import app.databinding.MainDrawerBinding
import app.databinding.ThreeTextRowBinding
import app.databinding.ViewPagerScreenBinding
import app.fragments.MoreMenuFragment
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import app.ui.auth.AuthOptionsFragment
import com.allator.probuild.LocalServices
import com.allator.probuild.R
import com.allator.probuild.app.ui.AppInfoActivity
import com.allator.probuild.app.ui.MainActivity
import com.allator.probuild.app.ui.NewUserActivity
import com.allator.probuild.app.ui.SettingsSupportActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceGroup
import com.allator.probuild.app.onboarding.ui.OnBoardingWalkthroughDialog
import app.chat.viewmodel.ChatViewModel
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** Settings' items; log-out through its confirmation lands on the sign-in screen, with no crash. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class SettingsTest {

    /**
     * Signs in with only a team key, team1; the help test's expected subject names team1/user1.
     */
    private fun signIn(component: ApplicationComponent) = LocalServices.signIn(component.userSessionManager(), "team1")

    /** The texts of the preference rows that the settings list shows. */
    private fun rows(settings: SettingsGeneralFragment): List<String> =
        (0 until settings.listView.childCount).mapNotNull {
            // Only attached children are read, so rows scrolled off screen are missing; rows
            // without a title view are dropped by mapNotNull.
            settings.listView.getChildAt(it).findViewById<TextView>(android.R.id.title)?.text?.toString()
        }

    @Test
    fun settingsShowsItsItemsAndLogOutReturnsToSignIn() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        val component = (app as BaseApplication).generatedComponent() as ApplicationComponent
        // The account is set up as a new business, and the later checks expect the
        // access-permissions item to become visible for it.
        val main = Robolectric.buildActivity(MainActivity::class.java,
            LocalServices.newBusiness("2025551601", "Paula's Paving", "Paula", "Reyes")).setup()

        // More -> Settings opens the settings graph over MainActivity (pausing and stopping it).
        MainDrawerBinding.bind(main.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0)).viewPager.currentItem = 3
        // The value returned by until is ignored; the binding is made from the MoreMenuFragment
        // once that fragment has a view.
        val more = LocalServices.until { main.get().supportFragmentManager.fragments.any { it is MoreMenuFragment && it.view != null } }
            .let { FrameRecyclerBinding.bind(main.get().supportFragmentManager.fragments.filterIsInstance<MoreMenuFragment>().single().requireView()) }
        LocalServices.until { (more.recyclerView.adapter?.itemCount ?: 0) > 0 }
        // The last adapter position is tapped, and the assertion below checks that the started
        // intent carries the search_graph id in EXTRA_NAV_GRAPH_ID.
        more.recyclerView.findViewHolderForAdapterPosition(more.recyclerView.adapter!!.itemCount - 1)!!.itemView.performClick()
        // nextStartedActivity takes the intent off the shadow's queue, and the test then builds it
        // into the next activity.
        val intent = shadowOf(main.get()).nextStartedActivity
        assertEquals(R.navigation.search_graph, intent.getIntExtra("EXTRA_NAV_GRAPH_ID", -1))
        // MainActivity is paused and stopped by hand, as it would be when the new activity covers
        // it.
        main.pause().stop()

        // Its general settings list the items, the owner's access permissions and subscription once the account is known.
        val activity = Robolectric.buildActivity(NavigationActivity::class.java, intent).setup().visible().get()
        // The fragment is looked up again on each call, because it may not exist yet or may be
        // replaced while the list loads.
        fun settings() = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<SettingsGeneralFragment>().firstOrNull()
        val items = listOf(R.string.settings_privacy_policy, R.string.settings_clear_files, R.string.settings_company_profile,
            R.string.settings_access_permissions, R.string.settings_subscription_info, R.string.settings_version, R.string.log_out)
            .map { activity.getString(it) }
        // The scroll to the end is repeated on every check so the log-out row becomes an attached
        // child; the second condition waits for the accessPermissions preference to turn visible.
        LocalServices.until {
            settings()?.let { it.listView.scrollToPosition(it.listView.adapter!!.itemCount - 1); rows(it).contains(activity.getString(R.string.log_out)) } == true &&
                settings()!!.findPreference<androidx.preference.Preference>("accessPermissions")!!.isVisible
        }
        // Visits every adapter position and idles the main looper after each scroll so children
        // are laid out; titles go into a set, so rows seen from overlapping scroll positions count
        // once.
        val shown = settings()!!.let { fragment ->
            (0 until fragment.listView.adapter!!.itemCount).flatMap { fragment.listView.scrollToPosition(it); ShadowLooper.idleMainLooper(); rows(fragment) }.toSet()
        }
        // The set's text is the failure message, so a failing run lists what was shown.
        assertTrue(shown.toString(), shown.containsAll(items))

        // Log out, through its confirmation.
        val logOut = settings()!!.listView.let { list -> (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(android.R.id.title)?.text == activity.getString(R.string.log_out) } }
        // Clicking the attached row fires the preference, and the next step waits for a
        // LogOutDialog among the child fragments.
        logOut.performClick()
        val dialog = LocalServices.until { activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.any { it is LogOutDialog } }
            .let { activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<LogOutDialog>().single().dialog as AlertDialog }
        assertEquals(activity.getString(R.string.logout_desc), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The activity is expected to finish after the confirmation; the assertions after this
        // point read the signed-out session and the intent the activity started.
        LocalServices.until { activity.isFinishing }

        assertNull(component.userSessionManager().currentUser)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(NewUserActivity::class.java.name, next.component!!.className)
        // Masking with FLAG_ACTIVITY_CLEAR_TASK checks that flag alone, whatever other flags the
        // intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // CLEAR_TASK ends the task's activities: MainActivity goes, from where it stopped.
        main.destroy()

        // The captured intent is built into NewUserActivity, which must show AuthOptionsFragment
        // in its frame container.
        val signIn = Robolectric.buildActivity(NewUserActivity::class.java, next).setup().visible().get()
        LocalServices.until { signIn.supportFragmentManager.findFragmentById(R.id.frame) is AuthOptionsFragment }

        // A new start shows the sign-in screen again.
        val restart = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With no user signed in, MainActivity finishes during setup and starts NewUserActivity
        // instead.
        assertTrue(restart.isFinishing)
        assertEquals(NewUserActivity::class.java.name, shadowOf(restart).nextStartedActivity.component!!.className)
    }

    @Test
    fun referralSharesTheStoresText() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        signIn((app as BaseApplication).generatedComponent() as ApplicationComponent)

        // Settings' referral item opens the referral screen; its send button offers the referral text to a share target.
        val activity = Robolectric.buildActivity(NavigationActivity::class.java, NavigationActivity.createSettingsIntent(app)).setup().visible().get()
        fun shown() = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
        // Nothing is scrolled here, so the test relies on the referral row being among the
        // attached rows.
        LocalServices.until { shown().filterIsInstance<SettingsGeneralFragment>().firstOrNull()?.let { rows(it).contains(activity.getString(R.string.settings_referral)) } == true }
        val list = shown().filterIsInstance<SettingsGeneralFragment>().single().listView
        (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(android.R.id.title)?.text == activity.getString(R.string.settings_referral) }.performClick()
        LocalServices.until { shown().any { it is com.allator.probuild.app.referral.ui.ReferralSendFragment } }
        // The screen's state holds its texts; send, as the screen's button does (through the screen's state).
        val fragment = shown().filterIsInstance<com.allator.probuild.app.referral.ui.ReferralSendFragment>().single()
        // The ChatViewModel is taken with the fragment as ViewModelStoreOwner, so the test can
        // read the state and send through it.
        val model = ViewModelProvider(fragment)[ChatViewModel::class.java]
        // Waiting for the title shows the state has loaded before send is called.
        LocalServices.until { model.getState().value?.title == "Know a business that could use the app?" }
        model.getChatState().send()

        // The screen's LaunchedEffect turns the text into a share chooser. After some earlier tests in the same JVM,
        // Robolectric no longer runs that effect's collector (the text stays in the screen's channel), so the text
        // is read from the chooser when it starts and from the channel otherwise.
        var pending: String? = null
        // Each check either finds a started activity or takes one event from the channel;
        // tryReceive removes the event, so its text is stored in pending at once.
        LocalServices.until { shadowOf(activity).peekNextStartedActivity() != null || model.getEvents().tryReceive().getOrNull()?.also { pending = it } != null }
        // With nothing pending, the started activity must be a chooser wrapping an ACTION_SEND of
        // plain text, and its EXTRA_TEXT is the shared text.
        val text = pending ?: shadowOf(activity).nextStartedActivity.let { chooser ->
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals("text/plain", send.type)
            send.getStringExtra(Intent.EXTRA_TEXT)!!
        }
        // Only the opening words of the shared text are compared.
        assertTrue(text.startsWith("I run my business with this app, take a look: "))
    }

    @Test
    fun appInfoShowsVersionAndOpensSupportOnLongPress() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        signIn((app as BaseApplication).generatedComponent() as ApplicationComponent)

        val info = Robolectric.buildActivity(AppInfoActivity::class.java).setup().get()
        LocalServices.until { info.supportFragmentManager.findFragmentById(R.id.frame)?.view != null }
        // The fragment in the frame container is bound as a three-text row: tvIncoming holds the
        // version text and tvAmount takes the long press.
        val row = ThreeTextRowBinding.bind(info.supportFragmentManager.findFragmentById(R.id.frame)!!.requireView())
        // The manifest's version name.
        assertEquals(info.getString(R.string.app_version, "1.0"), row.tvIncoming.text.toString())
        // A long press on tvAmount starts SettingsSupportActivity, which is read from the
        // activity's shadow below.
        row.tvAmount.performLongClick()
        assertEquals(SettingsSupportActivity::class.java.name, shadowOf(info).nextStartedActivity.component!!.className)
    }

    @Test
    fun appInfoOpenedSignedOutStartsAgainAfterASignIn() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        // The activity is built before any sign-in, so it is first created signed out.
        val info = Robolectric.buildActivity(AppInfoActivity::class.java).setup()
        signIn((app as BaseApplication).generatedComponent() as ApplicationComponent)
        // Left and come back to: the screen starts again with a user signed in.
        info.pause().stop().restart().start().resume()
        LocalServices.until { true }
        // After the stop-and-restart cycle with a user signed in, the activity must still be open.
        assertTrue(!info.get().isFinishing)
    }

    /**
     * Searches the semantics tree depth first: a node matches when any of its Text entries equals
     * the string; otherwise the first matching descendant is returned, or null.
     */
    private fun SemanticsNode.find(text: String): SemanticsNode? =
        if (config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true) this
        else children.firstNotNullOfOrNull { it.find(text) }

    @Test
    fun helpEmailsSupportWithVersionAndUser() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        signIn((app as BaseApplication).generatedComponent() as ApplicationComponent)

        // Settings' help item (and the drawer's subtitle) open the profile graph, which starts at help.
        val help = Robolectric.buildActivity(NavigationActivity::class.java, NavigationActivity.createHelpAndFeedbackIntent(app)).setup().visible().get()
        // HelpAndFeedbackFragment's view is a ComposeView, and its first child is cast to
        // ViewRootForTest to reach the semantics tree.
        fun screen() = help.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<HelpAndFeedbackFragment>().firstOrNull()?.view as ComposeView?
        LocalServices.until { (screen()?.getChildAt(0) as ViewRootForTest?)?.semanticsOwner?.rootSemanticsNode?.find(help.getString(R.string.help_email_us)) != null }
        val root = (screen()!!.getChildAt(0) as ViewRootForTest).semanticsOwner.rootSemanticsNode
        // Invokes the item's OnClick semantics action directly, in place of a touch.
        root.find(help.getString(R.string.help_email_us))!!.config[SemanticsActions.OnClick].action!!.invoke()

        // The email intent is read from the application's shadow, not the activity's.
        val email = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, email.action)
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
        // The expected subject is built from the installed package's versionName and the
        // team1/user1 keys, URI-encoded after mailto.
        assertEquals("mailto:support@vendor.example?subject=" + Uri.encode("Help and feedback ($version, team1/user1)"), email.dataString)
    }
    @Test
    fun walkthroughMovesBetweenItsPagesAndSkipSavesItsEnd() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        // Only the call's effect is used: it sets up a signed-in owner, and the intent it returns
        // is not built into an activity.
        LocalServices.newBusiness("2025551612", "Wanda's Windows", "Wanda", "Lee")
        val user = ((app as BaseApplication).generatedComponent() as ApplicationComponent).userSessionManager().currentUser
        // This is the database path of the user's showOnboarding flag, which is read back through
        // LocalServices.read.
        val record = "teams/${user.teamKey}/usersPublic/${user.userKey}/showOnboarding"

        // Settings' walkthrough item, scrolled to, opens the walkthrough.
        val activity = Robolectric.buildActivity(NavigationActivity::class.java, NavigationActivity.createSettingsIntent(app)).setup().visible().get()
        fun shown() = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
        LocalServices.until { (shown().filterIsInstance<SettingsGeneralFragment>().firstOrNull()?.listView?.adapter?.itemCount ?: 0) > 0 }
        val list = shown().filterIsInstance<SettingsGeneralFragment>().single().listView
        // The preference adapter implements PreferencePositionCallback, which gives the
        // walkthrough key's position to scroll to.
        list.scrollToPosition((list.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition("walkthrough"))
        LocalServices.until { rows(shown().filterIsInstance<SettingsGeneralFragment>().single()).contains(activity.getString(R.string.settings_walkthrough)) }
        (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(android.R.id.title)?.text == activity.getString(R.string.settings_walkthrough) }.performClick()
        LocalServices.until { shown().any { it is OnBoardingWalkthroughDialog && it.dialog?.isShowing == true } }
        val dialog = shown().filterIsInstance<OnBoardingWalkthroughDialog>().single()
        // The binding is made from the pager's parent, taken as the dialog layout's root.
        val view = ViewPagerScreenBinding.bind(dialog.dialog!!.findViewById<View>(R.id.introViewPager).parent as View)

        // The first of its five pages shows "Show me around" and "Skip"; the others' buttons are hidden.
        LocalServices.until { view.introViewPager.currentItem == 0 && view.menuOptionSkip.alpha == 0f }
        assertEquals(5, view.introViewPager.adapter!!.itemCount)
        // Visibility is judged by alpha, with 1 for shown and 0 for hidden; the first page uses
        // menuOptionPrevious and menuOptionNext for its two labelled buttons.
        assertEquals(listOf(activity.getString(R.string.onboarding_show_me), activity.getString(R.string.onboarding_skip)),
            listOf(view.menuOptionPrevious, view.menuOptionNext).map { assertEquals(1f, it.alpha); it.text.toString() })
        assertEquals(0f, view.handleMenuRequest.alpha)

        // Show me around, then the forward and back arrows, move between pages; skip shows past the first.
        view.menuOptionPrevious.performClick()
        // menuOptionPrevious, labelled Show me around on page 0, moves forward to page 1, where
        // skip turns opaque.
        LocalServices.until { view.introViewPager.currentItem == 1 && view.menuOptionSkip.alpha == 1f }
        // Here closeMenuButton moves forward one page, from 1 to 2, and imgMenuClose moves back
        // one, from 2 to 1.
        view.closeMenuButton.performClick()
        LocalServices.until { view.introViewPager.currentItem == 2 }
        view.imgMenuClose.performClick()
        LocalServices.until { view.introViewPager.currentItem == 1 }
        // Moving between pages writes nothing, so the flag is still unset.
        assertNull(LocalServices.read(record).value)

        // Skip closes it, and the user's public record no longer asks for the walkthrough.
        view.menuOptionSkip.performClick()
        // Skip removes the dialog fragment, and the next wait expects the flag written as false.
        LocalServices.until { shown().none { it is OnBoardingWalkthroughDialog } }
        LocalServices.until { LocalServices.read(record).value == false }
    }
}
