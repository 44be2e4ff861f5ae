/*
 * Builds a PermissionsController for the current session user's identity and forwards every
 * PermissionsEvent it emits into resultsLiveData for the UI to observe.
 */
package com.allator.probuild.app.common.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.di.DependencyProvider
import extensions.UserMapper
import extensions.post
import permissionevents.PermissionsEvent
import permissions.PermissionsController
import session.SessionManager

class PermissionsViewModel(
    dependencyProvider: DependencyProvider,
    users: SessionManager
) : ViewModel() {

    private val permissionsController = PermissionsController(
        dependencyProvider,
        UserMapper.toIdentity(users.user)
    )

    val resultsLiveData: LiveData<PermissionsEvent> = MutableLiveData()

    /**
     * observe returns a function that ends the subscription, and onCleared calls it so the
     * controller stops posting once the ViewModel is gone.
     */
    private val unsubscribe = permissionsController.observe(resultsLiveData::post)

    override fun onCleared() = unsubscribe()
}
