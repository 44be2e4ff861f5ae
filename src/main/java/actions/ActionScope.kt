/*
 * Builds a BoundScreen from a ScreenDefinition.Definition2 with three factories: one for the
 * presenter, one for the action sink and one for the view binder. The action sink is
 * OnboardingActions over the live instance, cast to a ScopedStateHolder of LocalizedState and
 * OnboardingPresenter, so every action it queues reaches that presenter. The two members only read
 * what BoundScreen exposes.
 */
package actions

import app.di.DependencyProvider
import app.instance.view.InstanceViewBinder
import app.invite.result.InviteResultMapper
import app.observe.ScopedStateHolder
import app.onboarding.OnboardingViewData
import app.onboarding2.OnboardingPresenter
import app.user.AppUser
import localize.LocalizedState
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

/**
 * The onboarding walkthrough's screen for the given user: OnboardingPresenter over the user's
 * public record, its view data from InviteResultMapper, and OnboardingActions as its actions.
 */
class ActionScope(
    dependencyProvider: DependencyProvider,
    appUser: AppUser,
) : BoundScreen(
    ScreenDefinition.Definition2(
        appUser = appUser,
        dependencyProvider = dependencyProvider,
        createModel = {
            OnboardingPresenter(
                lifecycle = it.lifecycle,
                collectionStore = it.serviceProvider.clientStore,
                aesCrypto = it.serviceProvider.eventHub,
                analytics = it.serviceProvider.accountService,
                appUser = appUser,
            )
        },
        createInput = {
            @Suppress("UNCHECKED_CAST")
            OnboardingActions(it.liveInstance as ScopedStateHolder<LocalizedState, OnboardingPresenter>)
        },
        createViewProvider = { InstanceViewBinder(InviteResultMapper(it)) },
    )
) {
    // Returns BoundScreen's viewData uncast, so the caller must cast it itself.
    fun actions(): Any? = viewData

    // Null view data is skipped by ?.let, so the observer sees only non-null values; a value of
    // another type fails the cast. The returned function is the one observeViewData hands back.
    fun observe(observer: (OnboardingViewData) -> Unit): () -> Unit =
        observeViewData { (it as OnboardingViewData?)?.let(observer) }
}
