package com.allator.probuild.app.documents.ui

import android.graphics.Bitmap
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.databinding.MapFormBinding
import app.dialog.ActionChoiceDialogFragment
import com.allator.probuild.app.clients.ui.ClientEditFragment
import com.github.gcacace.signaturepad.views.SignaturePad
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import app.documents.viewmodel.CreateMenuViewModel
import app.ui3.DocumentsListItemViewData
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ButtonListBinding
import app.databinding.FragmentScreenBinding
import app.document2.DocumentKey
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import com.allator.probuild.LocalServices
import com.allator.probuild.R
import com.allator.probuild.app.common.NavigationActivity
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The form editor of a new user's business, opened from the documents list's create menu or as it opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class DocumentEditTest {

    /** A new user creates a business through the sign-in screens, against the backend stand-in. */
    private fun createBusiness(phone: String) {
        LocalServices.newBusiness(phone, "Dale's Decks", "Dale", "Cooper")
    }

    /** The editor fragment of the document graph that an activity shows. */
    private fun editor(activity: AppCompatActivity): DocumentEditFragment {
        LocalServices.until { activity.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments.orEmpty().any { it is DocumentEditFragment && it.view != null } }
        return activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.filterIsInstance<DocumentEditFragment>().single()
    }

    /** Every element row of an editor, each scrolled into view in turn, as the texts it shows. */
    private fun elementRows(fragment: DocumentEditFragment): List<List<String>> {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        return (0 until (list.adapter?.itemCount ?: 0)).map { position ->
            list.scrollToPosition(position)
            LocalServices.until { list.layoutManager!!.findViewByPosition(position) != null }
            texts(list.layoutManager!!.findViewByPosition(position)!!)
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextInputLayout -> listOfNotNull(view.hint?.toString()) + texts(view.editText!!)
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The view of an editor's row that shows this text, scrolled into view. */
    private fun <T : View> find(fragment: DocumentEditFragment, type: Class<T>, test: (T) -> Boolean): T {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        fun search(view: View): T? = if (type.isInstance(view) && test(type.cast(view)!!)) type.cast(view)
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { search(group.getChildAt(it)) } }
        for (position in 0 until (list.adapter?.itemCount ?: 0)) {
            list.scrollToPosition(position)
            LocalServices.until { list.layoutManager!!.findViewByPosition(position) != null }
            search(list.layoutManager!!.findViewByPosition(position)!!)?.let { return it }
        }
        throw AssertionError("nothing shown for the test")
    }

    /** Adds an item line through the items' "Add item" button and its row editor, then leaves the editor with Save. */
    private fun addLine(editor: DocumentEditFragment, name: String, quantity: String, price: String) {
        find(editor, Button::class.java) { it.text == "Add item" }.performClick()
        val dialog = LocalServices.until { editor.parentFragmentManager.fragments.any { it is DocumentElementDialog } }
            .let { editor.parentFragmentManager.fragments.filterIsInstance<DocumentElementDialog>().single() }
        LocalServices.until { dialog.childFragmentManager.fragments.any { it is DocumentEditFragment && it.view != null } }
        val row = dialog.childFragmentManager.fragments.filterIsInstance<DocumentEditFragment>().single()
        LocalServices.until { elementRows(row).isNotEmpty() }
        find(row, TextInputLayout::class.java) { it.hint == "Name" }.editText!!.setText(name)
        find(row, TextInputLayout::class.java) { it.hint == "Quantity" }.editText!!.setText(quantity)
        find(row, TextInputLayout::class.java) { it.hint == "Price" }.editText!!.setText(price)
        FragmentScreenBinding.bind(dialog.requireView()).secondButton.performClick()
        LocalServices.until { editor.parentFragmentManager.fragments.none { it is DocumentElementDialog } }
    }

    /** A new business's owner opens a new invoice as the documents list's create menu does; returns its host and editor. */
    private fun newInvoice(phone: String): Pair<NavigationActivity, DocumentEditFragment> {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        createBusiness(phone)
        val activity = Robolectric.buildActivity(NavigationActivity::class.java, NavigationActivity.intents.createInvoiceIntent(app, null))
            .setup().get()
        val editor = editor(activity)
        LocalServices.until { elementRows(editor).isNotEmpty() }
        return activity to editor
    }

    @Test
    fun twoItemLinesGiveTheInvoicesSum() {
        val (_, editor) = newInvoice("2025551102")

        addLine(editor, "Deck boards", "2", "10.50")
        addLine(editor, "Screws", "3", "4")
        // Each line shows its total (quantity x price); the subtotal and the total are their sum.
        LocalServices.until { elementRows(editor).contains(listOf("Total", "\$33.00")) }
        val rows = elementRows(editor)
        assertTrue(rows.toString(), rows.contains(listOf("Deck boards", "\$21.00")))
        assertTrue(rows.toString(), rows.contains(listOf("Screws", "\$12.00")))
        assertTrue(rows.toString(), rows.contains(listOf("Subtotal", "\$33.00")))
    }

    @Test
    fun theTaxIsTheTaxableLinesAtTheInvoicesRate() {
        val (_, editor) = newInvoice("2025551105")
        find(editor, TextInputLayout::class.java) { it.hint == "Tax rate (%)" }.editText!!.setText("10")
        addLine(editor, "Screws", "3", "4")
        val (dialog, row) = openNewLine(editor)
        find(row, TextInputLayout::class.java) { it.hint == "Name" }.editText!!.setText("Deck boards")
        find(row, TextInputLayout::class.java) { it.hint == "Quantity" }.editText!!.setText("2")
        find(row, TextInputLayout::class.java) { it.hint == "Price" }.editText!!.setText("10.50")
        find(row, SwitchCompat::class.java) { it.text == "Taxable" }.isChecked = true
        FragmentScreenBinding.bind(dialog.requireView()).secondButton.performClick()
        // 10% of the taxable line's $21.00, none on the other; the total is the subtotal plus the tax.
        LocalServices.until { elementRows(editor).contains(listOf("Total", "\$35.10")) }
        val rows = elementRows(editor)
        assertTrue(rows.toString(), rows.contains(listOf("Subtotal", "\$33.00")))
        assertTrue(rows.toString(), rows.contains(listOf("Tax", "\$2.10")))
    }

    /** Opens the row editor of a new item line through the items' "Add item" button. */
    private fun openNewLine(editor: DocumentEditFragment): Pair<DocumentElementDialog, DocumentEditFragment> {
        find(editor, Button::class.java) { it.text == "Add item" }.performClick()
        val dialog = LocalServices.until { editor.parentFragmentManager.fragments.any { it is DocumentElementDialog } }
            .let { editor.parentFragmentManager.fragments.filterIsInstance<DocumentElementDialog>().single() }
        LocalServices.until { dialog.childFragmentManager.fragments.any { it is DocumentEditFragment && it.view != null } }
        val row = dialog.childFragmentManager.fragments.filterIsInstance<DocumentEditFragment>().single()
        LocalServices.until { elementRows(row).isNotEmpty() }
        return dialog to row
    }

    @Test
    fun anEstimateCreatedFromTheListShowsItsSignatureWhileItsSwitchIsOnAndIsListed() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        createBusiness("2025551101")
        // More -> Documents, and its create menu's "estimate" entry.
        val list = Robolectric.buildActivity(NavigationActivity::class.java, NavigationActivity.intents.createReportIntent(app, false)).setup().get()
        LocalServices.until { list.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments.orEmpty().any { it is DocumentUserListFragment } }
        val fragment = list.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.filterIsInstance<DocumentUserListFragment>().single()
        val viewModel = ViewModelProvider(fragment)[CreateMenuViewModel::class.java]
        LocalServices.until { viewModel.viewState.value?.status?.isEmpty == true }
        val create = viewModel.viewState.value!!.mainAction!!.actionMenu!!.actions.single { it.actionKey == "CREATE_ESTIMATE" }
        viewModel.presenter.performAction(create.actionKey)
        // The list's Compose content opens the editor for the event (createEstimateIntent); where Robolectric has
        // not laid that content out, the event waits on the channel and the test opens what the list opens for it.
        var started: android.content.Intent? = null
        LocalServices.until {
            if (viewModel.eventChannel.tryReceive().getOrNull() == CreateMenuViewModel.ListEvent.CreateEstimateEvent) {
                started = NavigationActivity.intents.createEstimateIntent(app, null)
            }
            started = started ?: generateSequence { shadowOf(list).nextStartedActivityForResult?.intent }
                .firstOrNull { it.getIntExtra("EXTRA_NAV_GRAPH_ID", 0) == R.navigation.document_nav_graph }
            started != null
        }
        val activity = Robolectric.buildActivity(NavigationActivity::class.java, started).setup().get()
        val editor = editor(activity)
        LocalServices.until { elementRows(editor).isNotEmpty() }

        // The client's signature shows while its switch is on.
        find(editor, SwitchCompat::class.java) { it.text == "Include the client's signature" }.isChecked = true
        LocalServices.until { elementRows(editor).contains(listOf("Add signature")) }
        find(editor, SwitchCompat::class.java) { it.text == "Include the client's signature" }.isChecked = false
        LocalServices.until { !elementRows(editor).contains(listOf("Add signature")) }

        // Saved, it is listed on the user's list as the estimate it is.
        ButtonListBinding.bind(editor.requireView()).actionButton.performClick()
        LocalServices.until { activity.isFinishing }
        LocalServices.until { viewModel.viewState.value!!.items.any { (it as DocumentsListItemViewData).documentName == "Estimate 1" } }
    }

    @Test
    fun anEmptyLineNameIsRequired() {
        val (activity, editor) = newInvoice("2025551103")

        // A line without its name: saving shows the field's required error, and the invoice is not saved.
        val (_, row) = openNewLine(editor)
        find(row, TextInputLayout::class.java) { it.hint == "Quantity" }.editText!!.setText("1")
        ButtonListBinding.bind(editor.requireView()).actionButton.performClick()
        LocalServices.until { find(row, TextInputLayout::class.java) { it.hint == "Name" }.error == "This field is required" }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aSavedInvoiceReopensWithItsAnswers() {
        val (activity, editor) = newInvoice("2025551104")
        val app = activity.application
        addLine(editor, "Deck boards", "2", "10.50")
        addLine(editor, "Screws", "3", "4")
        find(editor, TextInputLayout::class.java) { it.hint == "Notes" }.editText!!.setText("Back garden")
        ButtonListBinding.bind(editor.requireView()).actionButton.performClick()
        LocalServices.until { activity.isFinishing }
        val key = (shadowOf(activity).resultIntent.getSerializableExtra("EXTRA_DOCUMENT_RECORD") as DocumentKey).documentKey

        // Stored under the team's documents, with the lines' sum that the editor computed; listed as unpaid.
        val user = ((app as BaseApplication).generatedComponent() as ApplicationComponent).userSessionManager().currentUser!!
        val stored = LocalServices.read("teams/${user.teamKey}/documents/$key/elements")
        assertEquals(33L, stored.child("summaryInvoiceTotal/answer/valueNumber").value)
        assertEquals("unpaid", LocalServices.read("teams/${user.teamKey}/documentsListAll/$key/paymentStatus").value)

        // Reopened as the documents list opens a row.
        val controller = Robolectric.buildActivity(NavigationActivity::class.java, NavigationActivity.intents.createDocumentIntent(app, key)).setup()
        val reopened = editor(controller.get())
        // Its answers show again: the notes, and each item line with its name and amount.
        LocalServices.until { elementRows(reopened).contains(listOf("Notes", "Back garden")) }
        LocalServices.until { elementRows(reopened).containsAll(listOf(listOf("Deck boards", "\$21.00"), listOf("Screws", "\$12.00"))) }
        // Closed, the editor detaches its listeners.
        controller.pause().stop().destroy()
    }

    @Test
    fun aDrawnSignatureShowsAgainOnChangeSignature() {
        val (activity, editor) = newInvoice("2025551108")
        find(editor, SwitchCompat::class.java) { it.text == "Include the client's signature" }.isChecked = true
        find(editor, Button::class.java) { it.text == "Add signature" }.performClick()
        val host = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager
        fun pad() = (host.primaryNavigationFragment as? SignatureFragment)?.view?.findViewById<SignaturePad>(R.id.signature_pad)
        LocalServices.until { pad() != null }
        // Robolectric's graphics set up on the test's thread first (the pad scales its picture on a worker thread).
        Bitmap.createScaledBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), 4, 4, true)
            .compress(Bitmap.CompressFormat.PNG, 100, java.io.ByteArrayOutputStream())
        for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex()) {
            val now = SystemClock.uptimeMillis()
            pad()!!.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 20f + 40 * i, 20f + 20 * i, 0))
        }
        val save = host.primaryNavigationFragment!!.requireView().findViewById<Button>(R.id.clear_button)
        LocalServices.until { save.performClick(); host.primaryNavigationFragment is DocumentEditFragment }

        // The signature drawn is the element's; Change signature opens the pad with it.
        find(editor, Button::class.java) { it.text == "Change signature" }.performClick()
        LocalServices.until { pad()?.isEmpty == false }
    }

    @Test
    fun theClientChoicesNewClientComesBackToTheEditor() {
        val (activity, editor) = newInvoice("2025551107")
        find(editor, Button::class.java) { it.text == "Select client" }.performClick()
        val choice = LocalServices.until { editor.parentFragmentManager.fragments.any { it is ActionChoiceDialogFragment } }
            .let { editor.parentFragmentManager.fragments.filterIsInstance<ActionChoiceDialogFragment>().single().dialog as AlertDialog }
        assertEquals("Client", choice.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertEquals(listOf("Select a client", "New client"), (0 until choice.listView.count).map { choice.listView.getItemAtPosition(it) })
        choice.listView.performItemClick(null, 1, 1)

        // "New client" opens the client editor; the client saved there comes back to the invoice.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        val clients = Robolectric.buildActivity(NavigationActivity::class.java, started).setup().get()
        val fragments = { clients.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments.orEmpty() }
        LocalServices.until { fragments().any { it is ClientEditFragment && it.view != null } }
        val form = MapFormBinding.bind(fragments().filterIsInstance<ClientEditFragment>().single().requireView())
        LocalServices.until { form.addressLayout.hint != null }
        form.addressInput.setText("Dana Scully")
        form.resetButton.performClick()
        LocalServices.until { clients.isFinishing }
        shadowOf(activity).receiveResult(started, shadowOf(clients).resultCode, shadowOf(clients).resultIntent)
        LocalServices.until { elementRows(editor).any { "Dana Scully" in it } }
    }
}
