/*
 * Edits a single payment stored in a survey document's payments map. A SurveyDocument is built for
 * the document key and observed. Each change reloads the payment record unless the payment is new,
 * tracks whether the record became deleted, and notifies the observers added through observe. The
 * editable fields live in saved state and fall back to the record when unset. Save and delete copy
 * the record with those values, write it into the document's map and save the document. Callers
 * use confirm, delete and reset to move the exposed payment state.
 */
package app.payment

import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.common.DateUtils
import app.crypto.AesCrypto
import app.data.DataStore
import app.data.SyncStore
import app.document.edit.PresenterCallbacks
import app.documents.SurveyDocument
import app.files.FileSyncRepository
import app.files.LiveFileStorage
import app.lifecycle.Lifecycle
import app.locale.LocaleSyncer
import app.observable.ObserverSet
import app.observe.Observable
import app.observe.Observer
import app.observers.ReactiveKeyValueStore
import app.payment2.PaymentData
import app.roles.PermissionsManager
import app.saved.ResourceKey
import app.saved.SavedStateDelegates
import app.saved.SavedStateRegistry
import app.viewdata2.DocumentMetadataViewData
import element.state.ElementValueStore
import kotlinx.serialization.builtins.nullable
import timezone.sync.TeamTimeZoneSync
import app.user.AppUser

class PaymentEditor(
    lifecycle: Lifecycle,
    appUser: AppUser,
    collectionStore: DataStore,
    fileStorage: FileSyncRepository,
    keyValueStorage: ReactiveKeyValueStore,
    locale: LocaleSyncer,
    timeZone: TeamTimeZoneSync,
    analytics: AnalyticsTracker,
    aesCrypto: AesCrypto,
    dataApi: SyncStore,
    permissions: PermissionsManager,
    eventsObserverStore: ObserverSet<Any?>,
    savedState: SavedStateRegistry,
    documentKey: String,
    private val paymentKey: String?,
) : Observable {
    /**
     * Null until the document delivers the record for an existing payment. A new payment gets a
     * fresh record in the init block below.
     */
    private var paymentRecord: PaymentData? = null

    /**
     * Edits are kept in saved state under the team and document key, and every change notifies
     * this editor's observers.
     */
    private val fieldStore = SavedStateDelegates(savedState, ResourceKey.DocumentMetaKey(appUser.teamKey, documentKey)) {
        notifyObservers()
    }

    /**
     * Each field reads its saved edit. When none is set, it falls back to the current record, and
     * for a new payment the amount falls back to the document balance.
     */
    var amount by fieldStore.doubleWithFallback { amountOf() }
    var method by fieldStore.serializedWithFallback(serializer = PaymentMethod.serializer(), notSetFallback = { parseMethod() })
    var paidAt by fieldStore.stateWithFallback { paidAtOf() }
    var notes by fieldStore.stateWithFallback { notesOf() }

    var paymentState: PaymentState? = null
        private set
    var isLoading: Boolean = false
        private set
    /**
     * Starts null, so the first refresh always records the status. A payment that is already
     * deleted at that point triggers onReset once.
     */
    private var deletedStatus: Boolean? = null

    /**
     * The map key used by persist is the existing payment key, or, for a new payment, the value of
     * collectionStore.databaseId.
     */
    private val key: String = paymentKey ?: collectionStore.databaseId

    private val observer = object : Observer {
        override fun onChanged() {
            if (!isNew) {
                paymentRecord = document.payments?.get(paymentKey)
            }
            // Deleted status is computed from the record after the refresh above.
            updateDeletedStatus(paymentRecord?.deletedAt != null)
            notifyObservers()
        }
    }
    val isNew: Boolean = paymentKey == null
    private val analytics = analytics
    private val eventStore = eventsObserverStore
    private val eventQueue = ObserverSet<Observer>()
    private val document : SurveyDocument = SurveyDocument(
        null,
        null,
        appUser.teamKey,
        true,
        ElementValueStore(),
        null,
        documentKey,
        false,
        aesCrypto,
        dataApi,
        collectionStore,
        LiveFileStorage(fileStorage, savedState, appUser.teamKey),
        keyValueStorage,
        analytics,
        savedState,
        permissions,
        locale,
        timeZone,
        lifecycle,
        null,
        null
    ).apply {
        // Registered during construction, so every document change runs the refresh in the
        // observer above.
        observe(observer)
    }
    val teamCurrency: String? get() = document.teamCurrency
    val teamLocale: String? get() = document.teamLocale
    val platformTimeZone: String? get() = document.platformTimeZone

    val isDeleting: Boolean
        get() = paymentState == PaymentState.DELETING

    val hasPendingChanges
        get() = fieldStore.hasChanges()

    override fun hasResult(): Boolean = document.hasResult()

    fun getDocumentBalance(): Double? = document.getBalance()
    enum class PaymentState {
        CONFIRMING, DELETING, DELETED, DELETE_FAILED
    }
    /**
     * Observers added here are called on every notifyObservers: field edits, payment state
     * changes, loading changes and document refreshes.
     */
    override fun observe(observer: Observer) = eventQueue.addCallback(observer)

    fun reset() {
        setPaymentState(null)
    }

    init {
        // A new payment starts as cash, created and paid now by the current user. An existing
        // payment waits for the document to deliver its record.
        paymentRecord = if (isNew)
           PaymentData(
               createdAt = DateUtils.nowIso(),
               createdBy = appUser.userKey,
               method = PaymentMethod.CASH.label,
               paidAt = DateUtils.nowIso())
        else
            null
    }

    suspend fun save() : Boolean {
        setLoading(true)
        // If an existing record has not loaded yet, model is null and persist returns false.
        // Nothing is tracked, but loading is still cleared.
        val updated = paymentRecord
        var model = updated?.copy(
                amount = amount,
                method = method?.label,
                paidAt = paidAt,
                notes = notes,
            )
        val success = persist(model)
        if (success && isNew) {
            analytics.trackEvent(AnalyticsEvent.PAYMENT_CREATED)
        }
        setLoading(false)
        return success
    }
    suspend fun delete() : Boolean {
        setPaymentState(PaymentState.DELETING)
        // The record is kept with deletedAt set, and the next refresh reports the deletion through
        // updateDeletedStatus.
        val updated =  paymentRecord?.copy(deletedAt = DateUtils.nowIso())
        val success = persist(updated)
        if (success) {
            analytics.trackEvent(AnalyticsEvent.PAYMENT_DELETED)
        }
        setPaymentState(if (success) PaymentState.DELETED else PaymentState.DELETE_FAILED)
        return success
    }
    fun confirm() {
        setPaymentState(PaymentState.CONFIRMING)
    }
    private suspend fun persist(payment: PaymentData?): Boolean {
        if (payment == null) return false
        // The record is written into the answers before the saved edits are cleared; success means
        // clearDocument returned metadata.
        // The document holds its payments in a mutable map once its answer has loaded.
        (this.document.payments as? MutableMap<String, PaymentData>)?.put(key, payment)
        // Only a non-null result clears the saved edits. A failed save keeps them, so
        // hasPendingChanges stays true.
        val updated : DocumentMetadataViewData? = this.document.save()
        if (updated != null) fieldStore.clear()
        return updated != null
    }
    private fun parseMethod() : PaymentMethod?
        = paymentRecord?.method?.let { PaymentMethod.fromLabel(it) }
    private fun notesOf() : String? = paymentRecord?.notes
    private fun paidAtOf() : String? = paymentRecord?.paidAt
    /**
     * A new payment is prefilled with the document balance. For example, a balance of 120.0 shows
     * an amount of 120.0 until the user edits it.
     */
    private fun amountOf() : Double?
        = if (isNew) document.getBalance() else paymentRecord?.amount
    private fun notifyObservers() {
        eventQueue.forEachCallback { notifyObserver(it) }
    }
    private fun notifyObserver(listener: app.observe.Observer) {
        listener.onChanged()
    }
    private fun notifyListener(listener: PresenterCallbacks) {
        listener.onReset()
    }
    private fun setPaymentState(state: PaymentState?) {
        this.paymentState  = state
        notifyObservers()
    }
    private fun updateDeletedStatus(deleted: Boolean?) : Unit {
        if (deletedStatus != deleted) {
            deletedStatus = deleted
            // Event listeners get onReset only when deleted status changes to true, not on repeated
            // true values.
            if (deleted == true) {
                // Each entry in the shared set is cast to PresenterCallbacks, so any entry that
                // does not implement it fails the cast.
                eventStore.forEachCallback {
                    notifyListener(it as PresenterCallbacks)
                }
            }
        }
    }
    /**
     * Observers are notified even when the flag is unchanged.
     */
    private fun setLoading(loading: Boolean) {
        if (isLoading != loading) {
            isLoading = loading
        }
        notifyObservers()
    }

}
