/*
 * Saves a client and an estimate as the app's editors do, then checks the e-mail draft of the
 * estimate's preview against the team's estimate signature template. After LocalServices creates a
 * new business, the template is written under the team's emailSignatures node and the client is
 * saved through ClientEditorModel. A SurveyDocument on the V4_estimateGeneric definition then gets
 * the client and two lines and is saved, and DocumentPreviewComponent publishes view data whose
 * emailCompose is checked. component, dependencies and owner are getters, so each use reads the
 * current session, which is the one newBusiness signs in.
 */
package app.form

import app.clientlist.ClientEditorModel
import app.di.DependencyProvider
import app.document.edit.DocumentPreviewComponent
import app.document.edit.DocumentPreviewPresenterOptionsData
import app.documents.SurveyDocument
import app.files.LiveFileStorage
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import app.lifecycle.ObserverRegistry
import app.observe.Observer
import app.team2.UserTeamComponent
import app.ui2.toKeys
import app.viewdata2.DocumentPreviewViewData
import com.allator.probuild.LocalServices
import com.google.firebase.database.FirebaseDatabase
import element.state.ElementValueStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The business's e-mail signature for estimates, filled by DocumentTemplateFiller in the preview's e-mail draft. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class DocumentTemplateFillerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val component get() = (app as BaseApplication).generatedComponent() as ApplicationComponent
    /**
     * Reflection reaches the component's package-private dependencyProvider method.
     */
    private val dependencies get() = ApplicationComponent::class.java.getDeclaredMethod("dependencyProvider")
        .apply { isAccessible = true }.invoke(component) as DependencyProvider
    private val owner get() = component.userSessionManager().currentUser.toKeys()

    /**
     * Launches block on Dispatchers.Main while the test thread polls done, then returns its result
     * with an unchecked cast.
     */
    private fun <T> run(block: suspend () -> T): T {
        var done = false
        var result: T? = null
        CoroutineScope(Dispatchers.Main).launch { result = block(); done = true }
        LocalServices.until { done }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    @Test
    fun thePreviewsEmailFillsTheSignatureWithTheClientAndTotal() {
        LocalServices.start(app)
        LocalServices.newBusiness("2025551106", "Dale's Decks", "Dale", "Cooper")
        // The placeholders in braces are filled from the estimate: its number, the client's name,
        // the amount due and the business name.
        FirebaseDatabase.getInstance().getReference("teams/${owner.teamKey}/emailSignatures").setValue(mapOf("estimate" to
            mapOf("subject" to "Estimate {documentNumber} for {clientName}", "body" to "Amount due: {amountDue}\n{businessName}")))

        // A client, then an estimate for it with two lines, saved as the editor saves it.
        val lifecycle = ObserverRegistry(true)
        val services = UserTeamComponent(owner, dependencies, lifecycle, null)
        val client = ClientEditorModel(lifecycle, services.clientStore, services.accountService, services.documentRegistry, owner, null)
        client.observe(object : Observer { override fun onChanged() {} })
        // Fields are set only once the editor has its first result.
        LocalServices.until { client.hasResult() }
        client.name = "Dana Scully"
        client.email = "dana@example.com"
        assertTrue(run { client.saveClient() })
        // This lifecycle is created without arguments and is enabled only after the SurveyDocument
        // has been constructed, through also.
        val documentLifecycle = ObserverRegistry()
        val team = UserTeamComponent(owner, dependencies, documentLifecycle, null)
        val estimate = SurveyDocument(owner.userKey, null, owner.teamKey, true, ElementValueStore(), "V4_estimateGeneric", null,
            false, team.eventHub, dependencies.syncStore, team.clientStore,
            LiveFileStorage(team.fileSyncRepository, team.documentRegistry, owner.teamKey), team.reactiveKeyValueStore,
            team.accountService, team.documentRegistry, team.teamSettings, team.syncCoordinator,
            team.documentCache, documentLifecycle, null).also { documentLifecycle.setEnabled(true) }
        // Waits until the definition has loaded far enough to offer a repeat element for lines and
        // a client element.
        LocalServices.until { estimate.getRepeatElements().isNotEmpty() && estimate.getClientElement() != null }
        estimate.getClientElement()!!.setClientKey(client.clientKey)
        // Two lines at 2 × 10.5 = 21.00 and 3 × 4.0 = 12.00 make the 33.00 that the draft's amount
        // due is expected to show.
        for ((name, quantity, price) in listOf(Triple("Deck boards", 2.0, 10.5), Triple("Screws", 3.0, 4.0))) {
            // Each added row is its own document, and its itemName question must exist before the
            // row is filled.
            val line = estimate.getRepeatElements().first().addRow(owner.userKey!!).document
            LocalServices.until { line.getQuestionElement("itemName") != null }
            line.getQuestionElement("itemName")!!.setText(name)
            line.getQuestionElement("itemQuantity")!!.setNumber(quantity)
            line.getQuestionElement("itemRate")!!.setNumber(price)
        }
        assertNotNull(run { estimate.save() })

        val preview = DocumentPreviewComponent(dependencies, owner,
            DocumentPreviewPresenterOptionsData(estimate.documentKey, true, true) { path: String, _: String?, _: Boolean -> path })
        var viewData: DocumentPreviewViewData? = null
        preview.observeViewData { viewData = it as DocumentPreviewViewData }
        // The subject names the client only once the client has been resolved, so this wait also
        // covers that load.
        LocalServices.until { viewData?.emailCompose?.subject?.contains("Dana Scully") == true }
        val email = viewData!!.emailCompose!!
        // The document number may be any run of digits.
        assertTrue(email.subject, email.subject.matches(Regex("Estimate \\d+ for Dana Scully")))
        assertTrue(email.message, email.message.startsWith("Amount due: \$33.00\n"))
        assertEquals("dana@example.com", email.toEmailAddress)
    }
}
