/*
 * Backs a client screen that only observes. Init takes the client key from ClientInstanceArgs,
 * builds a ClientRepository for it and forwards repository events to clientEvents. Of the listener
 * callbacks, only onLoading reaches the UI, through loadingEvents; failures, network errors and
 * saves are dropped. No method sends actions to the repository, and onCleared invokes both
 * subscription handles.
 */
package com.allator.probuild.app.clients.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import clients.ClientEditListener
import clients.ClientKeyArgs
import clients.ClientRepository
import clientstate.ClientEvent
import com.allator.probuild.app.clients.ui.ClientInstanceArgs
import com.allator.probuild.app.common.model.api.SavedStateApiClient
import app.di.DependencyProvider
import helpers.ArgsFactory
import helpers.UserMapper
import helpers.post
import app.database.UserSessionManager

class ClientInstanceViewModel(
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle
) :
    ViewModel() {

    /**
     * Registered in init; onLoading posts true, and nothing here ever posts false.
     */
    private val callback = object : ClientEditListener {

        override fun onFailure(message: String) {
            return
        }

        override fun onClientSaved(clientKey: String, address: String?, lat: Double?, lng: Double?) {
            return
        }

        override fun onLoading() {
            loadingEvents.post(true)
        }

        override fun onNetworkError(message: String) {
            return
        }
    }

    val clientEvents: LiveData<ClientEvent> = MutableLiveData()
    /**
     * Plain LiveData keeps its last value, so an observer that subscribes later still receives
     * true.
     */
    val loadingEvents: LiveData<Boolean> = MutableLiveData()

    private val clientRepository: ClientRepository
    /**
     * Handles returned by subscribe and addListener, invoked together in onCleared.
     */
    private val eventSubscription: () -> Unit
    private val callbackSubscription: () -> Unit

    init {
        // Navigation Arguments.
        val args = ClientInstanceArgs.from(ArgsFactory.create(savedStateHandle))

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

    override fun onCleared() {
        eventSubscription()
        callbackSubscription()
    }
}
