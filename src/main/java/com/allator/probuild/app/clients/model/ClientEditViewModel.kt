/*
 * Drives a client edit screen. Init reads the client key from the navigation arguments, builds a
 * ClientRepository for it, and wires repository events to clientEvents and listener callbacks to
 * the loading, error and address streams. Each edit method casts actions() to ClientService and
 * forwards one change. Address entry has two paths: searchAddress stores the typed text without
 * coordinates and starts a background Geocoder lookup that fills them in later, while saveAddress
 * cancels any pending lookup and stores the caller's coordinates.
 */
package com.allator.probuild.app.clients.model

import android.app.Application
import android.location.Geocoder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import clients.ClientEditListener
import clients.ClientKeyArgs
import clients.ClientRepository
import clients.ClientService
import clientstate.ClientEvent
import com.allator.probuild.app.common.model.api.SavedStateApiClient
import com.allator.probuild.app.util.LocaleProvider
import app.di.DependencyProvider
import helpers.ArgsFactory
import helpers.UserMapper
import helpers.post
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import livedata.EventLiveData
import location.ClientLocation
import navigation.ClientArgsHolder
import app.database.UserSessionManager
import timber.log.Timber

class ClientEditViewModel(
    private val application: Application,
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle
) :
    ViewModel() {

    /**
     * Listener handed to the repository in init; failures and network errors share errorEvents,
     * and a saved client is reported as a ClientLocation on addressEvents.
     */
    private val callback = object : ClientEditListener {

        override fun onLoading() {
            loadingEvents.post(true)
        }

        override fun onClientSaved(clientKey: String, address: String?, lat: Double?, lng: Double?) {
            addressEvents.post(ClientLocation(clientKey, address, lat, lng))
        }

        override fun onFailure(message: String) {
            errorEvents.post(message)
        }

        override fun onNetworkError(message: String) {
            errorEvents.post(message)
        }

    }

    /**
     * These fields are declared before init, so they are already set if the repository calls back
     * during subscribe or addListener.
     */
    val clientEvents: LiveData<ClientEvent> = MutableLiveData()
    val errorEvents = EventLiveData<String>()
    val loadingEvents = EventLiveData<Boolean>()
    val addressEvents = EventLiveData<ClientLocation>()

    private val clientRepository: ClientRepository
    private val eventSubscription: () -> Unit
    private val callbackSubscription: () -> Unit
    /**
     * Latest geocoding coroutine; it is replaced on each search and cancelled by saveAddress so a
     * late lookup cannot overwrite chosen coordinates.
     */
    private var geocodeJob: Job? = null

    init {
        // Navigation Arguments.
        val args = ClientArgsHolder.from(ArgsFactory.create(savedStateHandle))

        // Saved state api client.
        val apiClient = SavedStateApiClient(savedStateHandle)

        // User service.
        val userService =
            UserMapper.map(
                users.currentUser
            )

        // Client key args.
        val clientKeyArgs = ClientKeyArgs(args.clientKey)

        // Client service.
        clientRepository = ClientRepository(
            dependencyProvider = dependencyProvider,
            apiClient = apiClient,
            userEntity = userService,
            clientKeyArgs = clientKeyArgs
        )

        eventSubscription = clientRepository.subscribe { event ->
            clientEvents.post(event)
        }

        callbackSubscription = clientRepository.addListener(callback)
    }

    /**
     * Example: a new typed address is stored at once with lat and lng null, and coordinates arrive
     * only if the lookup below finds a match.
     */
    fun searchAddress(addressText: String) {
        (clientRepository.actions() as ClientService).setAddress(address = addressText, lat = null, lng = null)

        // Run Geocoding in the background.
        geocodeAddress(addressText)
    }

    fun saveAddress(addressText: String, lat: Double?, lng: Double?) {
        geocodeJob?.cancel()
        (clientRepository.actions() as ClientService).setAddress(address = addressText, lat = lat, lng = lng)
    }

    fun updateEmail(email: String) {
        (clientRepository.actions() as ClientService).updateEmail(email = email)
    }

    fun updatePhone(phoneNumber: String) {
        (clientRepository.actions() as ClientService).updatePhone(phone = phoneNumber)
    }

    fun updateAltPhone(phoneNumber: String) {
        (clientRepository.actions() as ClientService).updateAltPhone(phone = phoneNumber)
    }

    fun updateName(name: String) {
        (clientRepository.actions() as ClientService).updateName(name = name)
    }

    fun updateNotes(notes: String) {
        (clientRepository.actions() as ClientService).updateNotes(notes = notes)
    }

    fun save() {
        (clientRepository.actions() as ClientService).save()
    }

    fun delete() {
        (clientRepository.actions() as ClientService).delete()
    }

    override fun onCleared() {
        eventSubscription()
        callbackSubscription()
    }

    fun refresh() {
        (clientRepository.actions() as ClientService).refresh()
    }

    fun cancel() {
        (clientRepository.actions() as ClientService).cancel()
    }

    private fun geocodeAddress(address: String) {
        // Cancelling first means an older search's result is dropped and only the newest text can
        // set coordinates.
        geocodeJob?.cancel()
        // Runs on Dispatchers.IO because getFromLocationName blocks; viewModelScope cancels it
        // when the ViewModel is cleared.
        geocodeJob = viewModelScope.launch(Dispatchers.IO) {
            val geocoder = Geocoder(
                application,
                LocaleProvider.getLocale(application)
            )
            try {
                // Asks for at most one match; a null or empty result leaves the address without
                // coordinates.
                val results = geocoder.getFromLocationName(address, 1)
                // Coordinates are applied in a child coroutine on Dispatchers.Main; if the job was
                // cancelled meanwhile, that child does not run its block.
                results?.firstOrNull()?.let { result ->
                    launch(Dispatchers.Main) {
                        (clientRepository.actions() as ClientService).setAddress(
                            address = address,
                            lat = result.latitude,
                            lng = result.longitude,
                        )
                    }
                }
            } catch (e: IOException) {
                // Only IOException is caught; the failure is logged and the stored address keeps
                // null coordinates.
                Timber.d(e, "Failed to get location from geo coder.")
            }
        }
    }
}
