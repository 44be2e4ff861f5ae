package com.allator.probuild.app.documents.ui

import androidx.lifecycle.SavedStateHandle
import app.di.DependencyProvider
import app.documents.SurveyDocument
import app.documents.viewmodel.RecordViewModel
import app.files.LiveFileStorage
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import app.lifecycle.ObserverRegistry
import app.team2.UserTeamComponent
import app.ui2.toKeys
import com.allator.probuild.LocalServices
import element.state.ElementValueStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
/** A payment added to a saved invoice through the payment editor's view model, as PaymentEditFragment builds it. */
class PaymentEditTest {
    /** A new user creates a business through the sign-in screens, against the backend stand-in. */
    private fun createBusiness(phone: String) {
        LocalServices.newBusiness(phone, "Dale's Decks", "Dale", "Cooper")
    }

    @Test
    fun aSavedPaymentIsStoredInTheInvoice() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        val component = (app as BaseApplication).generatedComponent() as ApplicationComponent
        val users = component.userSessionManager()
        createBusiness("2025551201")
        val owner = users.currentUser.toKeys()
        val dependencies = ApplicationComponent::class.java.getDeclaredMethod("dependencyProvider")
            .apply { isAccessible = true }.invoke(component) as DependencyProvider
        val lifecycle = ObserverRegistry()
        val services = UserTeamComponent(owner, dependencies, lifecycle, null)
        fun document(definition: String?, key: String?, lifecycle: ObserverRegistry) = SurveyDocument(null, null, owner.teamKey, true, ElementValueStore(),
            definition, key, false, services.eventHub, dependencies.syncStore, services.clientStore,
            LiveFileStorage(services.teamSyncer, services.documentRegistry, owner.teamKey), services.teamSession,
            services.accountService, services.documentRegistry, services.teamSettings, services.syncCoordinator,
            services.documentCache, lifecycle, null)
        val invoice = document("V4_invoiceGeneric", null, lifecycle)
        lifecycle.setEnabled(true)
        LocalServices.until { invoice.getRepeatElements().isNotEmpty() }
        var done = false
        var saved: Any? = null
        CoroutineScope(Dispatchers.Main).launch { saved = invoice.save(); done = true }
        LocalServices.until { done }
        assertNotNull(saved)
        val model = RecordViewModel(users, dependencies, SavedStateHandle(mapOf("documentKey" to invoice.documentKey, "paymentKey" to null)))
        model.viewState.observeForever {}
        LocalServices.until { model.viewState.value != null }
        model.repository.setAmount("100")
        model.repository.refreshSummary()
        LocalServices.until { model.successChannel.tryReceive().getOrNull() == true }
        val stored = ObserverRegistry().let { read -> document(null, invoice.documentKey, read).also { read.setEnabled(true) } }
        LocalServices.until { !stored.payments.isNullOrEmpty() }
        assertEquals(100.0, stored.payments!!.values.single().amount!!, 0.0)
        // The balance is the invoice's total (no lines: 0) less what is paid.
        assertEquals(stored.getTotal()!! - 100.0, stored.getBalance()!!, 0.0)
    }
}
