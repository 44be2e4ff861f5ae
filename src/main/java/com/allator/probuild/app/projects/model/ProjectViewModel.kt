/*
 * Exposes a single project's data. The project key is taken from saved state and combined with the
 * session's mapped user to build the feature. Every event the feature emits is reposted to project
 * until onCleared stops the observation.
 */
package com.allator.probuild.app.projects.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import c9.SessionManager
import app.di.DependencyProvider
import nh.ProjectFeature
import nh.ProjectParams
import o8.map
import o8.postEvent
import oh.ProjectEvent

class ProjectViewModel(
    users: SessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    val project: LiveData<ProjectEvent> = MutableLiveData()

    /**
     * If saved state lacks projectKey, construction throws IllegalStateException before any
     * observation starts.
     */
    private val feature = ProjectFeature(
        dependencyProvider,
        users.user.map(),
        ProjectParams(savedStateHandle.get<String>("bareteam.extra.projectKey") ?: throw IllegalStateException("projectKey required"))
    )

    private val unsubscribe = feature.observe { project.postEvent(it) }

    override fun onCleared() {
        unsubscribe()
    }

}
