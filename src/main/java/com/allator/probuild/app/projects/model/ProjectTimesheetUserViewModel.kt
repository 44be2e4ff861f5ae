/*
 * Exposes one user's timesheet within a project. Navigation arguments from saved state supply both
 * projectKey and userKey to the feature, which also receives the session's mapped user. Every
 * emission is reposted into items until onCleared releases the observation.
 */
package com.allator.probuild.app.projects.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import c9.SessionManager
import com.allator.probuild.app.projects.ui.TimesheetUserArgs
import app.di.DependencyProvider
import o8.createArgs
import o8.map
import o8.postEvent
import ui.TimesheetUserFeature
import ui.TimesheetUserParams
import vi.TimesheetUserEvent

class ProjectTimesheetUserViewModel(
    users: SessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    val items: LiveData<TimesheetUserEvent> = MutableLiveData()

    /**
     * Declared above feature because initializers run top to bottom, and the feature's parameters
     * read both keys from args.
     */
    private val args = TimesheetUserArgs.create(savedStateHandle.createArgs())

    private val feature = TimesheetUserFeature(
        dependencyProvider,
        users.user.map(),
        TimesheetUserParams(args.projectKey, args.userKey)
    )

    /**
     * The returned handle is the only way to stop this observation, so it is kept for onCleared.
     */
    private val unsubscribe = feature.observe { items.postEvent(it) }

    override fun onCleared() {
        unsubscribe()
    }

}
