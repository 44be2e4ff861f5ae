/*
 * Backs team profile editing through a TeamProfilePresenter built from the dependency provider, a
 * SavedStateApiClient over the saved state handle and the mapped session user. Profile changes are
 * republished into profileData, and outcomes go to the two event channels. Both bindings return
 * unbind functions, which onCleared calls.
 */
package com.allator.probuild.app.team.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import c9.SessionManager
import cm.EventChannel
import cm.EventChannelFactory
import com.allator.probuild.app.common.model.api.SavedStateApiClient
import app.di.DependencyProvider
import o8.EventPoster
import o8.UserMapper
import qi.TeamProfileEventListener
import qi.TeamProfileListener
import qi.TeamProfilePresenter
import qi.TeamProfilePresenterState
import ri.TeamProfileViewData

class TeamProfileEditViewModel (
    users : SessionManager ,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    private val presenter : TeamProfilePresenter
    private val unsubscribeProfile : () -> Unit
    private val unsubscribeEvents: () -> Unit

    val profileData : LiveData<TeamProfileViewData> = MutableLiveData()
    val errorEvents : EventChannel<String> = EventChannelFactory.create(-1)
    val successEvents : EventChannel<Boolean> = EventChannelFactory.create(-1)

    private val profileListener = object : TeamProfileEventListener {
        override fun onProfileChanged(teamProfileViewData: TeamProfileViewData) {
            EventPoster.post(profileData , teamProfileViewData)
        }
    }

    /**
     * Success emits true and errors forward the presenter's message, while a cancel emits nothing.
     */
    private val eventListener = object : TeamProfileListener {
        override fun onSuccess() {
            successEvents.send(true)
        }

        override fun onCancel() {

        }

        override fun onError(message: String) {
            errorEvents.send(message)
        }
    }

    /**
     * Must stay below the listener properties, because Kotlin runs property initializers and init
     * blocks in text order, so the listeners would still be null when bound.
     */
    init {
        presenter = TeamProfilePresenter(dependencyProvider ,
            SavedStateApiClient(savedStateHandle),
            UserMapper.map(users.user))
        unsubscribeProfile = presenter.bindProfileListener(eventListener)
        unsubscribeEvents = presenter.bindEventListener(profileListener)

    }

    /**
     * Reads the presenter's state on every call, since nothing is cached here.
     */
    fun getProfileModel () : TeamProfilePresenterState = presenter.state()

    override fun onCleared() {
        unsubscribeEvents()
        unsubscribeProfile()
    }

}
