package com.allator.probuild.app.documents.ui

import androidx.lifecycle.SavedStateHandle
import app.di.DependencyProvider
import app.documents.SurveyDocument
import app.documents.viewmodel.RecordViewModel
import app.documents.viewmodel.UserSessionViewModel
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
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
/** Payments on a saved invoice: added through the payment editor's view model and listed by the payment list's. */
class PaymentEditTest {
    /** A new user creates a business through the sign-in screens, against the backend stand-in. */
    private fun createBusiness(phone: String) {
        LocalServices.newBusiness(phone, "Dale's Decks", "Dale", "Cooper")
    }

    private val app = RuntimeEnvironment.getApplication()
    private val component get() = (app as BaseApplication).generatedComponent() as ApplicationComponent
    private val dependencies get() = ApplicationComponent::class.java.getDeclaredMethod("dependencyProvider")
        .apply { isAccessible = true }.invoke(component) as DependencyProvider

    /** A document of the signed-in owner's team: a new one of a definition, or the stored one of a key. */
    private fun document(definition: String?, key: String?): SurveyDocument {
        val owner = component.userSessionManager().currentUser.toKeys()
        val lifecycle = ObserverRegistry()
        val services = UserTeamComponent(owner, dependencies, lifecycle, null)
        return SurveyDocument(null, null, owner.teamKey, true, ElementValueStore(),
            definition, key, false, services.eventHub, dependencies.syncStore, services.clientStore,
            LiveFileStorage(services.fileSyncRepository, services.documentRegistry, owner.teamKey), services.reactiveKeyValueStore,
            services.accountService, services.documentRegistry, services.teamSettings, services.syncCoordinator,
            services.documentCache, lifecycle, null).also { lifecycle.setEnabled(true) }
    }

    /** A new business's owner saves a new invoice; returns its key. */
    private fun savedInvoice(phone: String): String {
        LocalServices.start(app)
        createBusiness(phone)
        val invoice = document("V4_invoiceGeneric", null)
        LocalServices.until { invoice.getRepeatElements().isNotEmpty() }
        var done = false
        var saved: Any? = null
        CoroutineScope(Dispatchers.Main).launch { saved = invoice.save(); done = true }
        LocalServices.until { done }
        assertNotNull(saved)
        return invoice.documentKey
    }

    /** Adds a payment of this amount through the payment editor's view model, as PaymentEditFragment builds it. */
    private fun addPayment(invoiceKey: String, amount: String) {
        val model = RecordViewModel(component.userSessionManager(), dependencies,
            SavedStateHandle(mapOf("documentKey" to invoiceKey, "paymentKey" to null)))
        model.viewState.observeForever {}
        LocalServices.until { model.viewState.value != null }
        model.repository.setAmount(amount)
        model.repository.refreshSummary()
        LocalServices.until { model.successChannel.tryReceive().getOrNull() == true }
    }

    @Test
    fun aSavedPaymentIsStoredInTheInvoice() {
        val invoiceKey = savedInvoice("2025551201")
        addPayment(invoiceKey, "100")
        val stored = document(null, invoiceKey)
        LocalServices.until { !stored.payments.isNullOrEmpty() }
        assertEquals(100.0, stored.payments!!.values.single().amount!!, 0.0)
        // The balance is the invoice's total (no lines: 0) less what is paid.
        assertEquals(stored.getTotal()!! - 100.0, stored.getBalance()!!, 0.0)
    }

    @Test
    fun aLargeAmountShowsAsTyped() {
        val model = RecordViewModel(component.userSessionManager(), dependencies,
            SavedStateHandle(mapOf("documentKey" to savedInvoice("2025551207"), "paymentKey" to null)))
        model.viewState.observeForever {}
        LocalServices.until { model.viewState.value != null }
        val before = model.viewState.value!!.amount.text
        model.repository.setAmount("10000000")
        LocalServices.until { model.viewState.value!!.amount.text != before }
        assertEquals("10000000", model.viewState.value!!.amount.text)
    }

    /** The payment list's view model (UserSessionViewModel, as PaymentListFragment builds it) over an invoice with two payments. */
    @Test
    fun twoPaymentsAreListedWithTheBalanceLeft() {
        val invoiceKey = savedInvoice("2025551202")
        addPayment(invoiceKey, "100")
        addPayment(invoiceKey, "50.25")
        val list = UserSessionViewModel(component.userSessionManager(), dependencies, SavedStateHandle(mapOf("documentKey" to invoiceKey)))
        list.state.observeForever {}
        LocalServices.until { list.state.value?.items?.size == 2 }
        val state = list.state.value!!
        assertEquals(setOf("\$100.00", "\$50.25"), state.items.map { it.amount.text }.toSet())
        // No lines: the invoice's total is 0, so the two payments leave it overpaid by their sum.
        assertEquals("-\$150.25", state.header.title)
        assertEquals("\$150.25 paid of \$0.00", state.header.paidProgressText)
        assertNull(state.empty)
    }
}
