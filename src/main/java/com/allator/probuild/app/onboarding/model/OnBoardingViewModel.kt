/*
 * Bridges an onboarding feature to the UI. The feature is built from the dependency provider and
 * the session's mapped user, and its observed values are reposted into shouldShow. User actions
 * are logged and then forwarded to the feature's service, and onCleared releases the observation.
 */
package com.allator.probuild.app.onboarding.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import c9.SessionManager
import fh.OnBoardingFeature
import hn.Logger
import app.di.DependencyProvider
import o8.map
import o8.postEvent

class OnBoardingViewModel(
    users: SessionManager,
    dependencyProvider: DependencyProvider
) : ViewModel() {

    private var feature = OnBoardingFeature(
        dependencyProvider,
        users.user.map()
    )
    /**
     * Only the value field of each emitted item reaches shouldShow. The returned handle is kept so
     * onCleared can stop the observation.
     */
    private val unsubscribe = feature.observe { shouldShow.postEvent(it.value) }

    /**
     * Starts false, so the UI shows no onboarding until the feature reports otherwise.
     */
    val shouldShow: LiveData<Boolean> = MutableLiveData(false)

    fun completeOnBoarding() {
        Logger.log("OnBoarding completed")
        feature.service().complete()
    }

    fun viewPage(page: Int) {
        Logger.log("OnBoarding page viewed: $page")
        feature.service().viewPage(page)
    }

    fun markShown() {
        Logger.log("OnBoarding showed")
        // Only clears the local flag; nothing is sent to the feature service.
        shouldShow.postEvent(false)
    }

    public override fun onCleared() {
        unsubscribe()
    }

}
