/*
 * Exposes a per-project timesheet user list to the UI. Navigation arguments are read from saved
 * state, and their projectKey becomes the feature's parameters together with the session's mapped
 * user. Each emission the feature produces is reposted unchanged into items until onCleared ends
 * the observation.
 */
package com.allator.probuild.app.projects.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import c9.SessionManager
import com.allator.probuild.app.projects.ui.TimesheetUserListArgs
import app.di.DependencyProvider
import o8.createArgs
import o8.map
import o8.postEvent
import ui.TimesheetUserListFeature
import ui.TimesheetUserListParams
import vi.TimesheetUserListEvent

class ProjectTimesheetUserListViewModel(
    users: SessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    val items: LiveData<TimesheetUserListEvent> = MutableLiveData()

    /**
     * Must be initialized before feature. Kotlin runs property initializers in declaration order,
     * and feature reads args.projectKey.
     */
    private val args = TimesheetUserListArgs.create(savedStateHandle.createArgs())

    private val feature = TimesheetUserListFeature(
        dependencyProvider,
        users.user.map(),
        TimesheetUserListParams(args.projectKey)
    )

    private val unsubscribe = feature.observe { items.postEvent(it) }

    /**
     * Called by the ViewModel framework once the owner is gone. Releasing the handle stops further
     * posts into items.
     */
    override fun onCleared() {
        unsubscribe()
    }

}
