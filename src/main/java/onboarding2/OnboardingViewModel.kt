/*
 * Tracks whether onboarding should be shown and forwards onboarding events to the current user's
 * OnboardingActions. At construction it builds an ActionScope from the current user's keys and
 * observes it, so each emitted showOnboarding value updates onboardingVisible. The observation
 * handle is invoked in onCleared.
 */
package onboarding2

import actions.ActionScope
import actions.OnboardingActions
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.database.UserSessionManager
import app.ui2.setValueIfMutable
import app.ui2.toKeys
import app.di.DependencyProvider
import logging.Logger2

class OnboardingViewModel(users: UserSessionManager, dependencyProvider: DependencyProvider) : ViewModel() {
    private var interactor = ActionScope(dependencyProvider, users.currentUser.toKeys())
    private val disposeAction = interactor.observe { onboardingVisible.setValueIfMutable(it.showOnboarding) }
    val onboardingVisible: LiveData<Boolean> = MutableLiveData(false)

    fun completeOnboarding() {
        Logger2.log("OnBoarding completed")
        (interactor.actions() as OnboardingActions).onCompleted()
    }

    fun onPageViewed(page: Int) {
        Logger2.log("OnBoarding page viewed: $page")
        (interactor.actions() as OnboardingActions).onPageViewed(page)
    }

    fun onOnboardingShown() {
        Logger2.log("OnBoarding showed")
        // Forces the flag to false once the UI has shown onboarding, so it stays hidden until the
        // observed state emits again.
        onboardingVisible.setValueIfMutable(false)
    }

    public override fun onCleared() {
        disposeAction.invoke()
    }
}
