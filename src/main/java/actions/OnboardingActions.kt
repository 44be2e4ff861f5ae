package actions

import app.observe.ScopedStateHolder
import app.onboarding2.OnboardingPresenter
import localize.LocalizedState

/**
 * The walkthrough's actions, each queued on the screen's live instance: a viewed page is tracked
 * by the presenter's trackPage, the end is saved by its loadAndSync.
 */
class OnboardingActions(
    private val liveInstance: ScopedStateHolder<LocalizedState, OnboardingPresenter>,
) {
    fun onPageViewed(page: Int) {
        liveInstance.addAction { _, presenter -> presenter.trackPage(page) }
    }

    fun onCompleted() {
        liveInstance.addAction { _, presenter -> presenter.loadAndSync() }
    }
}
