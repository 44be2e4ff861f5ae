/*
 * Publishes team profile view data by building a TeamProfilePresenter from the dependency
 * provider, a SavedStateApiClient and the mapped session user. It binds only a profile listener
 * that republishes each update into profileData, and unbinds it in onCleared.
 */
package com.allator.probuild.app.team.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import c9.SessionManager
import com.allator.probuild.app.common.model.api.SavedStateApiClient
import h9.TeamDataEncryptor
import app.di.DependencyProvider
import o8.EventPoster
import o8.UserMapper
import qi.TeamProfileEventListener
import qi.TeamProfilePresenter
import ri.TeamProfileViewData

class TeamProfilePreviewViewModel (
    users : SessionManager ,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    private val presenter : TeamProfilePresenter
    private val unsubscribe : () -> Unit
    private val teamDataEncryptor : TeamDataEncryptor

    val profileData : LiveData<TeamProfileViewData> = MutableLiveData()

    init {
        presenter = TeamProfilePresenter(
            dependencyProvider ,
            SavedStateApiClient(savedStateHandle) ,
            UserMapper.map(users.user)
        )

        // The unbind function returned here is the one onCleared calls.
        unsubscribe = presenter.bindEventListener(listener = object : TeamProfileEventListener {
            override fun onProfileChanged(teamProfileViewData: TeamProfileViewData) {
                EventPoster.post(profileData , teamProfileViewData)
            }
        })

        // Taken from the session user once at construction, so later changes to users.user are not
        // picked up by this field.
        teamDataEncryptor = users.user.teamDataEncryptor
    }

    override fun onCleared() {
        unsubscribe()
    }
}
