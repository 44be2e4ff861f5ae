/*
 * Backs a client list screen. Init reads isActive from the navigation arguments, builds a
 * ClientListRepository with the mapped session user, and forwards each list event to results.
 * searchClients passes search text to the repository's ClientListService actions, and onCleared
 * invokes the subscription handle.
 */
package com.allator.probuild.app.clients.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import clients.ClientListParams
import clients.ClientListRepository
import clients.ClientListService
import clientstate.ClientListEvent
import com.allator.probuild.app.clients.ui.ClientListArgs
import app.di.DependencyProvider
import helpers.ArgsFactory
import helpers.UserMapper
import helpers.post
import app.database.UserSessionManager

class ClientListViewModel(
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle
) :
    ViewModel() {

    val results: LiveData<ClientListEvent> = MutableLiveData()
    private val listRepository: ClientListRepository
    private val eventSubscription: () -> Unit

    init {
        // Navigation Arguments.
        val args = ClientListArgs.from(ArgsFactory.create(savedStateHandle))

        // User service.
        val userService =
            UserMapper.map(
                users.currentUser
            )

        // isAdministrator is fixed to false whatever the user is; only isActive comes from the
        // arguments.
        val params = ClientListParams(
            isActive = args.isActive,
            isAdministrator = false
        )

        // Client service.
        listRepository = ClientListRepository(
            dependencyProvider,
            userService,
            params
        )

        eventSubscription = listRepository.subscribe { event ->
            results.post(event)
        }
    }

    /**
     * Throws ClassCastException if actions() is not a ClientListService; matches arrive through
     * the subscription, not as a return value.
     */
    fun searchClients(text: String) {
        (listRepository.actions() as ClientListService).search(text)
    }

    override fun onCleared() {
        eventSubscription()
    }
}
