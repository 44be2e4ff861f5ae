/*
 * Tests the estimate preview of a new business end to end: each test starts the local services,
 * creates a business, saves a client and an estimate for it, then opens the preview either
 * directly through DocumentPreviewComponent, through the documents list's navigation, or through
 * DocumentActionsViewModel. The shared helpers build the team's services from the signed-in user,
 * so they must run after LocalServices.newBusiness. Results are read from the view data the
 * preview emits and from the events recorded by Callbacks. Every asynchronous step is awaited with
 * LocalServices.until rather than by waiting a fixed time.
 */
package com.allator.probuild.app.documents.ui

import app.clientlist.ClientEditorModel
import app.common.DateUtils
import app.di.DependencyProvider
import app.document.edit.DocumentListCallbacks
import app.document.edit.DocumentPreviewComponent
import app.document.edit.DocumentPreviewPresenterOptionsData
import app.database.PendingWorkflowManager
import app.database2.DatabasePaths
import app.documents.DocumentType
import app.documents.SurveyDocument
import app.documents.viewmodel.CreateMenuViewModel
import app.documents.viewmodel.DocumentActionsViewModel
import app.ui3.DocumentsListItemViewData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModelProvider
import app.document2.DocumentKey
import com.allator.probuild.app.common.NavigationActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import app.eltatec.WorkflowCreatedEvent
import app.files.LiveFileStorage
import app.inputdata.WorkflowInputData
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import app.lifecycle.ObserverRegistry
import app.observe.Observer
import app.team2.UserTeamComponent
import app.ui2.toKeys
import app.viewdata2.DocumentMetadataViewData
import app.viewdata2.DocumentPreviewViewData
import com.allator.probuild.LocalServices
import com.allator.probuild.R
import android.os.Environment
import java.io.File
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import element.state.ElementValueStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import localbackend.LocalBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The preview of a new business's estimate (DocumentPreviewComponent, as the preview's view model builds it) and its actions. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class DocumentPreviewTest {
    /**
     * The Robolectric application, whose generated component supplies the session and the
     * dependency graph.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads the component as it is at that moment.
     */
    private val component get() = (app as BaseApplication).generatedComponent() as ApplicationComponent
    /**
     * dependencyProvider is reached by reflection with isAccessible set, because it is not public
     * on ApplicationComponent.
     */
    private val dependencies get() = ApplicationComponent::class.java.getDeclaredMethod("dependencyProvider")
        .apply { isAccessible = true }.invoke(component) as DependencyProvider
    /**
     * A getter rather than a stored value, so it reads the user signed in by the latest
     * newBusiness call; it is read only after that call.
     */
    private val owner get() = component.userSessionManager().currentUser.toKeys()

    /**
     * Builds a fresh set of team services for the current owner, tied to the given observer
     * registry.
     */
    private fun services(lifecycle: ObserverRegistry) = UserTeamComponent(owner, dependencies, lifecycle, null)

    /**
     * With a null key this makes a new document of the given definition and names the owner as its
     * creator; with a key it loads that stored document and passes no creator.
     */
    private fun document(definition: String?, key: String?): SurveyDocument {
        // Each document gets its own registry, enabled only after construction through
        // setEnabled(true).
        val lifecycle = ObserverRegistry()
        val services = services(lifecycle)
        // A new document names its creator, as the editor's ConfiguredAppUserProvider makes it.
        return SurveyDocument(if (key == null) owner.userKey else null, null, owner.teamKey, true, ElementValueStore(),
            definition, key, false, services.eventHub, dependencies.syncStore, services.clientStore,
            LiveFileStorage(services.fileSyncRepository, services.documentRegistry, owner.teamKey), services.reactiveKeyValueStore,
            services.accountService, services.documentRegistry, services.teamSettings, services.syncCoordinator,
            services.documentCache, lifecycle, null).also { lifecycle.setEnabled(true) }
    }

    /**
     * Runs a suspending call on the main dispatcher and blocks the test until it finishes,
     * returning its result.
     */
    private fun <T> run(block: suspend () -> T): T {
        // The coroutine sets done only after result is assigned, so the read below always sees the
        // final value.
        var done = false
        var result: T? = null
        CoroutineScope(Dispatchers.Main).launch { result = block(); done = true }
        LocalServices.until { done }
        // The result is stored as T? and cast back; a block whose T is nullable can return null.
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /** A client saved through the client editor's model, then an estimate for it with two lines, saved. */
    private fun savedEstimate(): String {
        // Unlike document(), this registry is given true at construction instead of being enabled
        // afterwards.
        val lifecycle = ObserverRegistry(true)
        val services = services(lifecycle)
        val client = ClientEditorModel(lifecycle, services.clientStore, services.accountService, services.documentRegistry, owner, null)
        // An empty observer is attached, and the model's result is awaited before any field is
        // set.
        client.observe(object : Observer { override fun onChanged() {} })
        LocalServices.until { client.hasResult() }
        client.name = "Dana Scully"
        client.email = "dana@example.com"
        // The save must succeed, because the estimate below links to client.clientKey.
        assertTrue(run { client.saveClient() })

        // A new estimate from the V4_estimateGeneric definition; its creator is the owner because
        // no key is passed.
        val estimate = document("V4_estimateGeneric", null)
        // The definition loads asynchronously, so the line list and the client element are awaited
        // before use.
        LocalServices.until { estimate.getRepeatElements().isNotEmpty() && estimate.getClientElement() != null }
        estimate.getClientElement()!!.setClientKey(client.clientKey)
        for ((name, quantity, price) in listOf(Triple("Deck boards", 2.0, 10.5), Triple("Screws", 3.0, 4.0))) {
            // Each line is a new row of the first repeat element, added as the owner; its document
            // holds that line's questions.
            val line = estimate.getRepeatElements().first().addRow(owner.userKey!!).document
            // A new row's questions also appear later, so the name question is awaited first.
            LocalServices.until { line.getQuestionElement("itemName") != null }
            line.getQuestionElement("itemName")!!.setText(name)
            line.getQuestionElement("itemQuantity")!!.setNumber(quantity)
            // The two lines give 2 × 10.5 + 3 × 4.0 = 21 + 12 = 33, the $33.00 total the tests
            // expect.
            line.getQuestionElement("itemRate")!!.setNumber(price)
        }
        // save() returns a non-null value on success, as the assertion requires.
        assertNotNull(run { estimate.save() })
        // The key is the estimate's stored key, which every test then opens or looks up.
        return estimate.documentKey
    }

    /**
     * Records each callback as a labelled pair in arrival order; the tests find actions by these
     * labels, not by the method names.
     */
    private class Callbacks : DocumentListCallbacks() {
        val events = mutableListOf<Any>()
        override fun onDocumentSelected(document: DocumentMetadataViewData) { events += "converted" to document }
        override fun onDocumentDeselected(document: DocumentMetadataViewData) { events += "copied" to document }
        override fun onQueryChanged(query: String) { events += "error" to query }
        override fun onSearchSubmitted(query: String) { events += "deleted" to query }
        override fun onCancel() { events += "cancel" }
        override fun onDone() { events += "print" }
        /**
         * Refreshes are not recorded.
         */
        override fun onRefresh() {}
        /**
         * Workflow events are stored as they are, and the send test picks them out by type.
         */
        override fun onItemClicked(item: WorkflowCreatedEvent) { events += item }
    }

    /** A preview of a new business's saved estimate, as the preview's view model builds it, with what it shows and reports. */
    private class Opened(val key: String, val preview: DocumentPreviewComponent) {
        /**
         * Null until the preview first emits; openPreview waits for it.
         */
        var viewData: DocumentPreviewViewData? = null
        val callbacks = Callbacks()
    }

    /**
     * Each caller passes its own phone number, so each test creates its own business.
     */
    private fun openPreview(phone: String): Opened {
        LocalServices.start(app)
        LocalServices.newBusiness(phone, "Dale's Decks", "Dale", "Cooper")
        val key = savedEstimate()
        // The options carry the estimate's key, two true flags and a path mapper that returns the
        // path unchanged.
        val opened = Opened(key, DocumentPreviewComponent(dependencies, owner,
            DocumentPreviewPresenterOptionsData(key, true, true) { path: String, _: String?, _: Boolean -> path }))
        opened.preview.observeViewData { opened.viewData = it as DocumentPreviewViewData }
        // Callbacks are subscribed after the view data observer, and both before the first
        // emission is awaited.
        opened.preview.subscribe(opened.callbacks)
        LocalServices.until { opened.viewData != null }
        return opened
    }

    @Test
    fun thePreviewShowsTheClientAndTotalAndConvertsCopiesAndDeletes() {
        openPreview("2025551203").run {
            // The client shows in the first section that has info.
            val info = viewData!!.report.sections.first { it.info != null }.info!!
            assertEquals("Dana Scully", info.client?.name)
            val summary = viewData!!.report.sections.first { it.repeatItemSummary != null }.repeatItemSummary!!
            // The total of the two lines: 21 + 12 = 33, formatted as $33.00.
            assertEquals("\$33.00", summary.summaryTotal?.totalValue)
            assertEquals(listOf("Deck boards", "Screws"), viewData!!.report.sections.mapNotNull { it.repeatItem?.name })
            // Its title and menu name the estimate by its number.
            assertEquals("Estimate 1", viewData!!.title)
            assertTrue(viewData!!.menu!!.title, viewData!!.menu!!.title.contains("Estimate 1"))
            // An estimate's bar offers the conversion; its menu copies and deletes.
            assertNotNull(viewData!!.bottomActionBar?.convertToInvoiceButtonText)
            // The menu lists exactly these two action keys in this order.
            assertEquals(listOf("COPY", "DELETE"), viewData!!.menu?.actions?.map { it.actionKey })

            // Convert: a new invoice of the estimate's lines is stored under a new key.
            preview.presenter.fetchDocument(owner.userKey!!)
            LocalServices.until { callbacks.events.any { it is Pair<*, *> && it.first == "converted" } }
            // The last event is read, which is the converted pair when nothing else has arrived
            // after it.
            val invoiceKey = ((callbacks.events.last() as Pair<*, *>).second as DocumentMetadataViewData).eltaTecKey
            assertNotEquals(key, invoiceKey)
            // Loaded by key, so the new invoice is read back from storage rather than from the
            // preview.
            val invoice = document(null, invoiceKey)
            LocalServices.until { invoice.documentType != null && invoice.getTotal() != null }
            assertEquals(DocumentType.Invoice, invoice.documentType)
            // The invoice keeps the estimate's lines, so its total is also 33.
            assertEquals(33.0, invoice.getTotal()!!, 0.001)

            // Copy: another estimate under a new key.
            preview.presenter.performAction("COPY", owner.userKey!!)
            LocalServices.until { callbacks.events.any { it is Pair<*, *> && it.first == "copied" } }
            val copyKey = ((callbacks.events.last() as Pair<*, *>).second as DocumentMetadataViewData).eltaTecKey
            // The copy is read back from storage by the key its event reported.
            val copy = document(null, copyKey)
            LocalServices.until { copy.documentType != null }
            assertEquals(DocumentType.Estimate, copy.documentType)

            // Delete: the menu's action asks first; confirmed, the estimate is deleted and the preview leaves.
            preview.presenter.performAction("DELETE", owner.userKey!!)
            // DELETE only opens the confirmation dialog; nothing is deleted until delete() is
            // called.
            LocalServices.until { viewData!!.deleteConfirmationDialog != null }
            preview.presenter.delete()
            LocalServices.until { callbacks.events.any { it is Pair<*, *> && it.first == "deleted" } }
            // The event list is the failure message, so a failure prints every recorded event.
            assertTrue(callbacks.events.toString(), (callbacks.events.last() as Pair<*, *>).second.toString().contains("Estimate 1"))
        }
    }

    /** Sending from the preview: the send_to_customer workflow with the report for its PDF, started as the preview's view model starts it and mailed by the backend; the list's row then shows it sent. */
    @Test
    fun sendingStoresTheWorkflowWithItsReportAndStartsIt() {
        // Opened with its own phone number so that the documents list later holds only this
        // estimate.
        openPreview("2025551204").run {
            // The draft goes to the client's address.
            assertEquals("dana@example.com", viewData!!.emailCompose?.toEmailAddress)

            // Starts the workflow with the client's address, "Estimate", "Hello Dana" and false;
            // the created event carries the workflow key and its dependent files.
            preview.presenter.startWorkflow(owner.userKey!!, WorkflowInputData("dana@example.com", "Estimate", "Hello Dana", false))
            LocalServices.until { callbacks.events.any { it is WorkflowCreatedEvent } }
            val event = callbacks.events.filterIsInstance<WorkflowCreatedEvent>().single()
            // The workflow path is built from the current user's document paths; the pending
            // workflow manager, also reached by reflection, then starts it with the event's files.
            val user = component.userSessionManager().currentUser
            val path = DatabasePaths.forDocuments(user).workflow(event.workflowKey).path()
            (ApplicationComponent::class.java.getDeclaredMethod("pendingWorkflowManager").apply { isAccessible = true }.invoke(component) as PendingWorkflowManager).startWorkflow(user, path, event.dependentFilePaths.toSet())

            // Holds the last snapshot read from the workflow's path; null until the first reply.
            var stored: Map<*, *>? = null
            // Each check attaches a new one-shot listener, and its reply updates stored
            // asynchronously, so a check sees an earlier reply; polling ends once eventSentAt is
            // stored.
            LocalServices.until {
                FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) { stored = snapshot.value as Map<*, *>? }
                    override fun onCancelled(error: DatabaseError) {}
                })
                stored?.get("eventSentAt") != null
        }
        // The stored workflow names its definition key, its data and its report data.
        assertEquals("send_to_customer", stored!!["workflowDefinitionKey"])
        val data = stored!!["data"] as Map<*, *>
        assertEquals("dana@example.com", data["emailTo"])
        // Only the filename's .pdf suffix is checked, because its full value is read from the
        // data.
        assertTrue(data["pdfFilename"].toString().endsWith(".pdf"))
        assertNotNull(stored!!["reportData"])
        // The backend stand-in runs it: the PDF goes to the address.
        LocalServices.until { LocalBackend.mailed.contains("dana@example.com: Send to Customer ${data["pdfFilename"]}") }
        // Its sent time reads, as the app reads times, as today.
        val sentAt = LocalServices.until { LocalServices.read("teams/${owner.teamKey}/sentEmails").hasChildren() }
            .let { LocalServices.read("teams/${owner.teamKey}/sentEmails").children.single().child("sentAt").value as String }
        // Both times are formatted as long English dates in UTC, so only the day is compared, not
        // the time.
        assertEquals(DateUtils.formatDateLong(DateUtils.nowIso(), "en", "UTC"), DateUtils.formatDateLong(sentAt, "en", "UTC"))
        // More -> Documents: its row shows the status that the app gives a sent e-mail (sending, until the mail's events come).
        val list = Robolectric.buildActivity(NavigationActivity::class.java, NavigationActivity.intents.createReportIntent(app, false)).setup().get()
        // Lists the DocumentUserListFragment instances under the primary navigation fragment, or
        // none while it is not yet attached.
        fun screens() = list.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments.orEmpty().filterIsInstance<DocumentUserListFragment>()
        LocalServices.until { screens().isNotEmpty() }
        val rows = ViewModelProvider(screens().single())[CreateMenuViewModel::class.java]
        // Exactly one row is expected: the sent estimate.
        LocalServices.until { rows.viewState.value?.items?.size == 1 }
        // Only the text before " · " is compared; with no separator, the whole text is used.
        assertEquals("Sending", (rows.viewState.value!!.items.single() as DocumentsListItemViewData).sendStatus.substringBefore(" · "))
        }
    }

    /** More -> Documents: the estimate's row opens its preview screen (the composer graph's start), which shows the client and the total. */
    @Test
    fun theListsRowOpensThePreviewWithTheClientAndTotal() {
        // A separate business with its own phone number, so the list shows only this test's
        // estimate.
        LocalServices.start(app)
        LocalServices.newBusiness("2025551206", "Dale's Decks", "Dale", "Cooper")
        val key = savedEstimate()
        val list = Robolectric.buildActivity(NavigationActivity::class.java, NavigationActivity.intents.createReportIntent(app, false)).setup().get()
        fun fragments(activity: NavigationActivity) = activity.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments.orEmpty()
        LocalServices.until { fragments(list).any { it is DocumentUserListFragment } }
        // The row's tap (its onDocumentClick; Robolectric does not always lay Compose out).
        val rows = fragments(list).filterIsInstance<DocumentUserListFragment>().single()
        // The private routeDocumentRecord is invoked by reflection with the row's key, in place of
        // a tap.
        DocumentUserListFragment::class.java.getDeclaredMethod("routeDocumentRecord", DocumentKey::class.java)
            .apply { isAccessible = true }.invoke(rows, DocumentKey(key))
        // Routing starts an activity for result, and its intent is taken from the shadow so that
        // it can be launched here.
        val opened = shadowOf(list).nextStartedActivityForResult.intent
        val controller = Robolectric.buildActivity(NavigationActivity::class.java, opened).setup()
        val activity = controller.get()
        // The preview fragment is awaited until it exists and has its view.
        LocalServices.until { fragments(activity).any { it is DocumentPreviewFragment && it.view != null } }
        // The view model is read from the preview fragment's own store, the one the screen uses.
        val model = ViewModelProvider(fragments(activity).filterIsInstance<DocumentPreviewFragment>().single())[DocumentActionsViewModel::class.java]
        LocalServices.until { model.viewData.value != null }
        val report = model.viewData.value!!.report
        // The preview shows the same document key that routing passed.
        assertEquals(key, model.viewData.value!!.documentKey)
        assertEquals("Dana Scully", report.sections.first { it.info != null }.info!!.client?.name)
        // The same $33.00 as in the direct preview: 2 × 10.5 + 3 × 4.0.
        assertEquals("\$33.00", report.sections.first { it.repeatItemSummary != null }.repeatItemSummary!!.summaryTotal?.totalValue)
        // Closed, the preview detaches its listeners.
        controller.pause().stop().destroy()
    }

    /** The preview's factory given only a context and a document key (no composer data) opens the preview's graph, not the editor's. */
    @Test
    fun thePreviewFactoryWithOnlyAKeyOpensThePreviewGraph() {
        // Only a context and a key are passed; "document1" need not exist, because only the intent
        // is checked.
        val intent = NavigationActivity.intents.createDocumentPreviewIntent(app, "document1")
        // The graph id is read from the EXTRA_NAV_GRAPH_ID extra, with 0 if it is absent.
        assertEquals(R.navigation.emailcomposer_graph, intent.getIntExtra("EXTRA_NAV_GRAPH_ID", 0))
    }

    /** The preview's view model, as its fragment builds it from a row's document key: the document and its info sheet (client, creator). */
    @Test
    fun thePreviewsViewModelShowsTheDocumentAndItsInfo() {
        // A fresh business, with its own phone number, for this test.
        LocalServices.start(app)
        LocalServices.newBusiness("2025551205", "Dale's Decks", "Dale", "Cooper")
        val key = savedEstimate()
        // The pending workflow manager is reached by reflection, as the send test does.
        val workflows = ApplicationComponent::class.java.getDeclaredMethod("pendingWorkflowManager").apply { isAccessible = true }.invoke(component) as PendingWorkflowManager
        // The view model is built directly, and its SavedStateHandle carries documentKey in the
        // place of the fragment's arguments.
        val model = DocumentActionsViewModel(dependencies, app, component.userSessionManager(), workflows, SavedStateHandle(mapOf("documentKey" to key)))
        // Both LiveData values get permanent observers so that they become active and start
        // loading.
        model.viewData.observeForever {}
        model.printViewData.observeForever {}
        LocalServices.until { model.viewData.value != null && model.printViewData.value != null }
        assertEquals("Dana Scully", model.printViewData.value!!.clientName.text)
        // The last history entry is the estimate's creation.
        val created = model.printViewData.value!!.history.last()
        assertEquals("created", created.viewKey)
        // Ends with "Dale Cooper", the first and last names given to newBusiness, because
        // document() named the owner as the new estimate's creator.
        assertTrue(created.description!!.endsWith("Dale Cooper"))
    }
}
