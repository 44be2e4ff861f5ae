/*
 * Drives a project's member list. The feature is keyed by the projectKey stored in saved state and
 * by the session's mapped user. Its emissions go to projectUsers, and its callbacks turn add and
 * remove requests into true events on separate LiveData. refresh and removeUser forward to the
 * feature service, and onCleared releases both the observation and the callback subscription.
 */
package com.allator.probuild.app.projects.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import c9.SessionManager
import app.di.DependencyProvider
import nh.ProjectUsersFeature
import nh.ProjectUsersParams
import nh.UsersCallbacks
import o8.map
import o8.postEvent
import oh.ProjectUserItem

class ProjectUsersViewModel(
    users: SessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    val projectUsers: LiveData<ProjectUserItem> = MutableLiveData()
    val addRequested: LiveData<Boolean> = MutableLiveData()
    val removeRequested: LiveData<Boolean> = MutableLiveData()

    /**
     * The callbacks carry no data; each one only signals the UI through its matching LiveData.
     */
    private val listener = object : UsersCallbacks {
        override fun onRemoveRequested() {
            removeRequested.postEvent(true)
        }

        override fun onAddRequested() {
            addRequested.postEvent(true)
        }

    }

    /**
     * Construction throws IllegalStateException if saved state has no String under the projectKey
     * extra, so the screen must be opened with that argument.
     */
    private val feature = ProjectUsersFeature(
        dependencyProvider,
        users.user.map(),
        ProjectUsersParams(savedStateHandle.get<String>("bareteam.extra.projectKey") ?: throw IllegalStateException("Missing required parameter: projectKey"))
    )

    private val unsubscribeUsers = feature.observe { projectUsers.postEvent(it) }
    /**
     * Registers the listener declared above, which is already initialized by the time this line
     * runs.
     */
    private val unsubscribeListener = feature.subscribe(listener)

    fun refresh() {
        feature.service().load()
    }

    fun removeUser(userKey: String) {
        feature.service().removeUser(userKey)
    }

    /**
     * Releases both registrations made above, one for the user observation and one for the
     * callbacks.
     */
    override fun onCleared() {
        unsubscribeUsers()
        unsubscribeListener()
    }

}
