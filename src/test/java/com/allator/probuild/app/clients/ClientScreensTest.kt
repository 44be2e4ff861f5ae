/*
 * Robolectric tests that walk the client screens of NavigationActivity against the local backend,
 * each test signed into a team of its own. Small helpers find the nav host's current fragment,
 * wait for the client editor's form to be ready, press the positive button of the one open dialog
 * and read the screen's texts through StartApp.texts. Steps act through views, the back
 * dispatcher, the toolbar, a menu item or NavController. Each then polls LocalServices.until for
 * the resulting screen and checks saved data with LocalServices.read under the team's clients
 * path.
 */
package com.allator.probuild.app.clients

import android.content.DialogInterface
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import app.databinding.MapFormBinding
import app.databinding.SectionedIndexScreenBinding
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import app.ui.viewmodel.PurchaseViewModel
import com.allator.probuild.LocalServices
import com.allator.probuild.R
import com.allator.probuild.StartApp
import com.allator.probuild.app.clients.ui.ClientEditFragment
import com.allator.probuild.app.clients.ui.ClientListDirections
import com.allator.probuild.app.clients.ui.ClientListFragment
import com.allator.probuild.app.clients.ui.ClientPreviewDirections
import com.allator.probuild.app.clients.ui.ClientPreviewFragment
import com.allator.probuild.app.common.NavigationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * More -> Clients lists the team's clients and searches them, a client's preview shows what was entered; the client editor refuses an empty name with
 * the code's error, saves new clients, shows an edit after reopening, discards unsaved edits and deletes a client after
 * their confirmations (the deleted client's preview closes).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class ClientScreensTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Prefers the primary navigation fragment and otherwise takes the last child fragment; with no
     * child fragment at all, last throws.
     */
    private fun current(activity: NavigationActivity): Fragment {
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment ?: host.childFragmentManager.fragments.last()
    }

    private fun editor(activity: NavigationActivity): MapFormBinding {
        // Waits for both the editor fragment and its view, because binding needs a created view.
        LocalServices.until { current(activity) is ClientEditFragment && current(activity).view != null }
        val form = MapFormBinding.bind(current(activity).requireView())
        // The form counts as ready once addressLayout has its hint; callers type only after that.
        LocalServices.until { form.addressLayout.hint != null }
        return form
    }

    private fun confirm(activity: NavigationActivity) {
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
        // The dialog is looked up among the nav host's child fragments, and single fails if more
        // than one dialog fragment is open.
        LocalServices.until { host.childFragmentManager.fragments.any { it is DialogFragment } }
        val dialog = host.childFragmentManager.fragments.filterIsInstance<DialogFragment>().single().dialog as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun texts(activity: NavigationActivity) = StartApp.texts(activity.window.decorView)

    @Test
    fun theBackButtonAsksBeforeLeavingUnsavedEdits() {
        LocalServices.clearPendingFrame()
        LocalServices.start(app)
        // Both casts fail unless the app is a BaseApplication whose generated component is an
        // ApplicationComponent.
        val users = ((app as BaseApplication).generatedComponent() as ApplicationComponent).userSessionManager()
        // Each test signs into its own team, so the client paths each one reads are not shared
        // with the other test.
        LocalServices.signIn(users, "team1002")

        val activity = Robolectric.buildActivity(NavigationActivity::class.java, NavigationActivity.createClientListIntent(app, false)).setup().get()
        // No clients yet is the empty list's text, so the wait also shows the team starts without
        // clients.
        LocalServices.until { current(activity) is ClientListFragment && "No clients yet" in texts(activity) }
        SectionedIndexScreenBinding.bind(current(activity).requireView()).fab.performClick()
        val form = editor(activity)
        form.addressInput.setText("Nobody")
        LocalServices.until { true }
        activity.onBackPressedDispatcher.onBackPressed()
        confirm(activity)
        LocalServices.until { current(activity) is ClientListFragment }
        // The discarded client never reached the database.
        assertFalse(LocalServices.read("teams/team1002/clients").exists())
    }

    @Test
    fun clientsAreCreatedListedSearchedEditedDiscardedAndDeleted() {
        // The preview leaves from a Compose effect, which runs only once an earlier test's stale frame flags are gone.
        LocalServices.clearPendingFrame()
        LocalServices.start(app)
        val users = ((app as BaseApplication).generatedComponent() as ApplicationComponent).userSessionManager()
        LocalServices.signIn(users, "team1001")

        val activity = Robolectric.buildActivity(NavigationActivity::class.java, NavigationActivity.createClientListIntent(app, false)).setup().get()
        LocalServices.until { current(activity) is ClientListFragment && "No clients yet" in texts(activity) }
        val list = SectionedIndexScreenBinding.bind(current(activity).requireView())

        // An empty name shows the code's required error and saves nothing.
        list.fab.performClick()
        var form = editor(activity)
        // The reset button is the save action: with the name empty it sets the error on
        // addressLayout and writes nothing.
        form.resetButton.performClick()
        LocalServices.until { form.addressLayout.error?.toString() == "A client name is required" }
        assertFalse(LocalServices.read("teams/team1001/clients").exists())

        // In this form addressInput holds the client name, nameInput the email and phoneInput the
        // phone, as the list and preview checks below show.
        form.addressInput.setText("Ann Lee Smith")
        form.nameInput.setText("ann@example.com")
        form.phoneInput.setText("2025551001")
        form.resetButton.performClick()
        LocalServices.until { current(activity) is ClientListFragment && "Ann Lee Smith" in texts(activity) }

        list.fab.performClick()
        form = editor(activity)
        form.addressInput.setText("Bob Ray")
        form.emailInput.setText("2025551002")
        form.resetButton.performClick()
        LocalServices.until { current(activity) is ClientListFragment && texts(activity).containsAll(listOf("Ann Lee Smith", "ann@example.com", "2025551001", "Bob Ray")) }

        // A client's preview shows what was entered.
        val rows = SectionedIndexScreenBinding.bind(current(activity).requireView()).recyclerView
        // Waits until both rows are attached before picking Ann's row by the texts inside it.
        LocalServices.until { rows.childCount == 2 }
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { "Ann Lee Smith" in StartApp.texts(it) }.performClick()
        // What the preview's Compose screen shows is read from its view model's state (in the whole suite Robolectric
        // does not lay Compose content out after earlier tests).
        LocalServices.until { current(activity) is ClientPreviewFragment }
        // ViewModelProvider on the preview fragment reads that fragment's own store, so the wait
        // below only succeeds if the screen loaded its client into this instance.
        val preview = ViewModelProvider(current(activity))[PurchaseViewModel::class.java]
        // Safe calls cover the time before the state has loaded, while it is still null.
        LocalServices.until { preview.state.value?.sections?.information?.name?.text == "Ann Lee Smith" }
        preview.state.value!!.sections.information.let {
            assertEquals(listOf("ann@example.com", "2025551001"), listOf(it.email.text, it.mobilePhone.text))
        }
        activity.onBackPressedDispatcher.onBackPressed()
        LocalServices.until { current(activity) is ClientListFragment && "Bob Ray" in texts(activity) }

        // The search narrows the list.
        val shown = SectionedIndexScreenBinding.bind(current(activity).requireView())
        // Bob matches only Bob Ray, so Ann's row must leave; clearing the query brings her back.
        shown.searchInput.setText("Bob")
        LocalServices.until { "Bob Ray" in texts(activity) && "Ann Lee Smith" !in texts(activity) }
        shown.searchInput.setText("")
        LocalServices.until { "Ann Lee Smith" in texts(activity) }

        // An edit shows after reopening the client.
        val clients = LocalServices.read("teams/team1001/clients")
        // The client's key comes from the database by its saved name; single fails if the name is
        // missing or saved twice.
        val ann = clients.children.single { it.child("name").value == "Ann Lee Smith" }.key!!
        // The generated direction is split into its action id and arguments for
        // NavController.navigate.
        current(activity).findNavController().navigate(ClientListDirections.actionToClientEdit(ann).actionId, ClientListDirections.actionToClientEdit(ann).arguments)
        form = editor(activity)
        LocalServices.until { form.addressInput.text.toString() == "Ann Lee Smith" }
        form.addressInput.setText("Ann Smith")
        form.resetButton.performClick()
        LocalServices.until { current(activity) is ClientListFragment && "Ann Smith" in texts(activity) }
        // The database holds the edit, not only the screen.
        assertEquals("Ann Smith", LocalServices.read("teams/team1001/clients/$ann/name").value)

        // Unsaved edits are discarded after the confirmation.
        current(activity).findNavController().navigate(ClientListDirections.actionToClientEdit(ann).actionId, ClientListDirections.actionToClientEdit(ann).arguments)
        form = editor(activity)
        LocalServices.until { form.addressInput.text.toString() == "Ann Smith" }
        form.addressInput.setText("Nobody")
        LocalServices.until { true }
        // The toolbar's up button asks before leaving unsaved edits.
        (0 until form.footer.toolbar.childCount).map { form.footer.toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        confirm(activity)
        LocalServices.until { current(activity) is ClientListFragment && "Ann Smith" in texts(activity) }
        // The discarded Nobody never replaced the saved name.
        assertEquals("Ann Smith", LocalServices.read("teams/team1001/clients/$ann/name").value)

        // A client deleted from its preview's editor after the confirmation is gone from the list and the database, and
        // its preview closes to the list.
        current(activity).findNavController().navigate(ClientListDirections.actionToClientInstance(ann).actionId, ClientListDirections.actionToClientInstance(ann).arguments)
        LocalServices.until { current(activity) is ClientPreviewFragment }
        // The editor is reached from the preview here, so after the delete both the editor and the
        // preview must close back to the list.
        current(activity).findNavController().navigate(ClientPreviewDirections.actionPreviewToEdit(ann).actionId, ClientPreviewDirections.actionPreviewToEdit(ann).arguments)
        form = editor(activity)
        LocalServices.until { form.addressInput.text.toString() == "Ann Smith" }
        // This menu item starts the delete in the client editor; confirm accepts its dialog.
        shadowOf(activity).clickMenuItem(R.id.menu_order_edit)
        confirm(activity)
        LocalServices.until { current(activity) is ClientListFragment && "Ann Smith" !in texts(activity) && "Bob Ray" in texts(activity) }
        assertFalse(LocalServices.read("teams/team1001/clients/$ann").exists())

        // A project's client opens the same preview (NavigationActivity.createClientIntent).
        val bob = LocalServices.read("teams/team1001/clients").children.single().key!!
        // A separate activity started with createClientIntent opens straight on the preview.
        val project = Robolectric.buildActivity(NavigationActivity::class.java, NavigationActivity.createClientIntent(app, bob)).setup().get()
        LocalServices.until { current(project) is ClientPreviewFragment }
        val bobPreview = ViewModelProvider(current(project))[PurchaseViewModel::class.java]
        // Its view model loading Bob's name shows the preview received the key passed in the
        // intent.
        LocalServices.until { bobPreview.state.value?.sections?.information?.name?.text == "Bob Ray" }
    }
}
