/*
 * Runs a client contact form through a ClientPresenter and republishes what it reports as
 * LiveData. stateChanges keeps the latest view data, while errors, save completion and location
 * results are one-shot SingleLiveEvents. The presenter is built in init from the current user's
 * keys and the saved "clientKey", and both of its subscriptions are dropped in onCleared. The
 * public methods pass edits to component.editor. searchAddress also geocodes the typed text in the
 * background and feeds any coordinates it finds back through the same editor call.
 */
package app.ui.viewmodel

import app.di.DependencyProvider
import app.client.ClientRecord
import app.core.Logger
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import android.app.Application
import android.location.Geocoder
import app.client.CheckoutCallbacks
import app.client.ClientPresenter
import app.client.ClientPresenterOptionsData
import app.gates.SingleLiveEvent
import app.ui2.setValueIfMutable
import app.ui2.toKeys
import app.viewdata.client.ClientViewData
import app.database.UserSessionManager
import com.allator.probuild.app.common.model.api.SavedStateStore
import com.allator.probuild.app.util.LocaleUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import java.io.IOException
import kotlinx.coroutines.launch

class AddressViewModel(
    private val application: Application,
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    val stateChanges: LiveData<ClientViewData> = MutableLiveData()
    val errorMessages: LiveData<String> = SingleLiveEvent<String>()
    val saveSuccess: LiveData<Boolean> = SingleLiveEvent<Boolean>()
    val locationResult: LiveData<ClientRecord> = SingleLiveEvent<ClientRecord>()

    private val component: ClientPresenter
    private val unbindState: () -> Unit
    private val unbindCallback: () -> Unit
    /**
     * The geocoding coroutine in flight, kept so that a newer search or a manual address update
     * can cancel it before a stale result lands.
     */
    private var geocodeJob: Job? = null

    /**
     * Has to stay above init, because Kotlin runs initializers in order and init would otherwise
     * subscribe a callback that is not yet set.
     */
    private val callback = object : CheckoutCallbacks {
        override fun onSaved() {
            saveSuccess.setValueIfMutable(true)
        }

        override fun onLocation(clientKey: String, address: String?, longitude: Double?, latitude: Double?) {
            locationResult.setValueIfMutable(ClientRecord(clientKey, address, longitude, latitude))
        }

        override fun onError(message: String) {
            errorMessages.setValueIfMutable(message)
        }

        override fun onFailure(message: String) {
            errorMessages.setValueIfMutable(message)
        }

        // The form ended (saved, deleted or its edits discarded): the screen closes as after a save.
        override fun onFormEvent() {
            saveSuccess.setValueIfMutable(true)
        }

    }

    private fun forwardState(state: ClientViewData) {
        stateChanges.setValueIfMutable(state)
    }

    /**
     * The client key comes from saved state. Both subscriptions exist before markNewClient
     * runs, so any state or callback it triggers is forwarded.
     */
    init {
        val savedStateStore = SavedStateStore(savedStateHandle)
        val keys = users.getCurrentUser().toKeys()
        val options = ClientPresenterOptionsData(savedStateHandle.get<String>("clientKey"))
        component = ClientPresenter(dependencyProvider, savedStateStore, keys, options)
        // View data arrives untyped, so this cast throws if the presenter emits anything other
        // than ClientViewData.
        unbindState = component.observeViewData { forwardState(it as ClientViewData) }
        unbindCallback = component.subscribe(callback)
        component.editor.markNewClient()
    }

    private fun geocodeAddress(address: String) {
        geocodeJob?.cancel()
        geocodeJob = viewModelScope.launch(Dispatchers.IO) {
            val geoCoder = Geocoder(application, LocaleUtil.getLocale(application))
            try {
                // This lookup blocks, hence the IO dispatcher. It asks for at most one match, and
                // a null or empty result leaves the address without coordinates.
                val results = geoCoder.getFromLocationName(address, 1)
                results?.firstOrNull()?.also {
                    // Started as a child of geocodeJob, so cancelling that job before this runs
                    // also drops the pending editor update.
                    launch(Dispatchers.Main) {
                        component.editor.updateAddress(address, it.latitude, it.longitude)
                    }
                }
            } catch (exception: IOException) {
                // Lookup failures, such as having no network, are only logged, and the typed text
                // stays in the editor.
                Logger.error(exception)
            }
        }
    }

    /**
     * Writes the text at once with null coordinates, then fills them in if geocoding finds a
     * match, e.g. ("12 High St", null, null) followed by ("12 High St", lat, lon).
     */
    fun searchAddress(addressText: String) {
        component.editor.updateAddress(addressText, null, null)
        geocodeAddress(addressText)
    }

    fun updateAddress(addressText: String, latitude: Double?, longitude: Double?) {
        // Cancels any pending geocode so it cannot overwrite the coordinates given here.
        geocodeJob?.cancel()
        component.editor.updateAddress(addressText, latitude, longitude)
    }

    fun updateEmail(email: String) {
        component.editor.updateEmail(email)
    }

    fun updatePhone(phoneNumber: String) {
        component.editor.updateHomePhone(phoneNumber)
    }

    fun updateSecondaryPhone(phoneNumber: String) {
        component.editor.updateMobilePhone(phoneNumber)
    }

    fun updateName(name: String) {
        component.editor.updateName(name)
    }

    fun updateNotes(notes: String) {
        component.editor.updateNotes(notes)
    }

    fun submit() {
        component.editor.deleteClient()
    }

    override fun onCleared() {
        // Unbinding stops the presenter from calling into this cleared ViewModel. geocodeJob needs
        // no cancel here, because viewModelScope is cancelled on clear.
        unbindState()
        unbindCallback()
    }

    fun deleteAddress() {
        component.editor.reset()
    }

    fun refresh() {
        component.editor.clearAddress()
    }

    fun cancel() {
        component.editor.saveClient()
    }
}
