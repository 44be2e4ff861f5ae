package app.clientlist

import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.client2.AddressLocationData
import app.client2.ClientData
import app.common.DateUtils
import app.data.DataStore
import app.data.DbPath
import app.lifecycle.Lifecycle
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.saved.ResourceKey
import app.saved.SavedStateDelegates
import app.saved.SavedStateRegistry
import app.store3.ItemStoreObserver
import app.store3.LiveCollection
import app.user.AppUser

/**
 * This encapsulates the serialized form state of a clientList item.
 */
class ClientEditorModel internal constructor(
    lifecycle: Lifecycle,
    collectionStore: DataStore,
    private val analytics: AnalyticsTracker,
    savedState: SavedStateRegistry,
    appUser: AppUser,
    clientKey: String?
) : ResultSource, Observable {


    /**
     * Entries are keyed by user id and client key, and every change republishes the result through
     * onSaveReturn.
     */
    private val stateStore = SavedStateDelegates(
        savedState,
        ResourceKey.TeamSettingKey(appUser.teamKey, clientKey)
    ) { onSaveReturn() }

    override val result = ObservableValue<ClientResult>(null)

    /* true if this is a new clientList item */

    val isNewClient = clientKey == null
    /* internal key for this clientList */
    val clientKey by stateStore.collectionDelegate(collectionStore, clientKey)

    /* clientList properties tracked in the state store */
    var email by stateStore.stateWithFallback(notSetFallback = ::readEmail)
    var homePhone by stateStore.stateWithFallback(notSetFallback = ::readHomePhone)
    var mobilePhone by stateStore.stateWithFallback(notSetFallback = ::readMobilePhone)
    var name by stateStore.stateWithFallback(notSetFallback = ::readName)
    var notes by stateStore.stateWithFallback(notSetFallback = ::readNotes)
    var location by stateStore.serializedWithFallback(
        serializer = AddressLocationData.serializer(),
        notSetFallback = ::readLocation
    )

    /**
     * Must stay below the clientKey delegate, because properties initialise in order. The path
     * uses this.clientKey, not the nullable constructor parameter. A new client is stamped with
     * createdAt and createdBy; an existing one starts empty.
     */
    private val clientRepository =
        LiveCollection(
            lifecycle, DbPath.Client(
                teamKey = appUser.teamKey,
                clientKey = this.clientKey
            ), collectionStore,
            if (isNewClient) {
                // create a new item
                ClientData(
                    createdAt = DateUtils.nowIso(),
                    createdBy = appUser.userKey
                )
            } else {
                // create an empty clientList that is loading
                ClientData()
            }
        )

    /* true if the form is saving changes to the client  store */
    private val isBusy: Boolean get() = clientRepository.isSaving

    /**
     * This reflects the state, regardless of whether the Client object has loaded.
     */
    private val ClientEditorModel.clientData get() = clientRepository.value as ClientData

    /**
     * Set when an existing client no longer has a stored value.
     */
    private var createdOnSave: Boolean? = null

    /**
     * These read the live repository value, so they reflect loaded data whenever they are called.
     */
    private fun readEmail() = clientData.email
    private fun readHomePhone() = clientData.homePhone
    private fun readMobilePhone() = clientData.mobilePhone
    private fun readName() = clientData.name
    private fun readNotes() = clientData.notes
    private fun readLocation(): AddressLocationData? = clientData.location
    private fun onSaveReturn() {
        publishResult()
    }

    fun resetState() {
        stateStore.clear()
    }

    /**
     * Map the application state to the form state.
     */
    private fun publishResult() {

        // publish nothing until the client has loaded
        if (clientRepository.isLoaded) {
            // isDeleted is true only when createdOnSave is true; null and false both give false.
            result.setValue(
                ClientResult(
                    clientKey = clientKey, isNewClient = isNewClient,
                    isModified = hasUnsavedChanges, isDeleted = createdOnSave == true,
                    isSaveInProgress = isBusy,
                    isDeleteInProgress = isDeleteInProgress,
                    email = email,
                    homePhone = homePhone,
                    mobilePhone = mobilePhone,
                    location = location,
                    notes = notes,
                    name = name
                ))
        }
    }

    /**
     * Save the updated clientList item via the store.
     */
    suspend fun saveClient(): Boolean {
        // copy keeps every field the form does not edit, such as createdAt and createdBy.
        val updatedClient = clientData
            .copy(
                email = email,
                homePhone = homePhone,
                mobilePhone = mobilePhone,
                location = location,
                notes = notes,
                name = name,
            )
        val saved = clientRepository.save(updatedClient)
        // State is cleared only after a successful save, so a failed save keeps the edits.
        if (saved) {
            if (isNewClient) {
                analytics.trackEvent(AnalyticsEvent.CLIENT_CREATED)
            }
            // clear the state changes if the save occurs
            stateStore.clear()

        }
        return saved
    }

    /* store event handlers; these fire when the client store  is modified */
    private val saveObserver =
        object : ItemStoreObserver {
            override fun onChanged(value: Any?) {
                // Set before publishing so the new result sees it. It is never true for a new
                // client, only for an existing one whose savedValue is null.
                createdOnSave = !isNewClient && clientRepository.savedValue == null
                onSaveTrigger()
            }
        }

    /**
     * Init blocks run in textual order, so this must stay below saveObserver or a null observer is
     * registered.
     */
    init {
        clientRepository.observe(saveObserver)
    }

    /* called when the client store reports a change */
    private fun onSaveTrigger() {
        publishResult()
    }

    /**
     * True while the client store is deleting the client.
     */
    private val isDeleteInProgress get() = clientRepository.isDeleting

    /**
     * True if the form holds changes that have not been saved.
     */
    private val hasUnsavedChanges: Boolean
        get() =
            stateStore.hasChanges()

    /**
     * The observer is only told that something changed; the result value is not passed on.
     */
    override fun observe(observer: Observer) =
        result.observe { onClientChanged(observer, it) }


    /**
     * Notify the observer of a new result.
     */
    private fun onClientChanged(
        observer: Observer,
        result: ClientResult
    ) {
        observer.onChanged()
    }

    /** true once a result has been published */
    override fun hasResult() = result.value != null

    /**
     * Delete the clientList item.
     */
    suspend fun deleteClient(): Boolean {
        // Returns the result of delete(), and the event is tracked only when that is true.
        return clientRepository.delete().also {
            if (it) {
                analytics.trackEvent(AnalyticsEvent.CLIENT_DELETED)
            }
        }
    }
}
