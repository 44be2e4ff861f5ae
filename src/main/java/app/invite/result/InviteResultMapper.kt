package app.invite.result

import app.instance.view.CachedViewProvider
import app.observable.ObservableValue
import app.onboarding.OnboardingViewData
import localize.LocalizedState
import app.onboarding2.OnboardingResult

/**
 * Maps the onboarding state to its view data: whether the walkthrough shows and is saving, with the
 * button texts taken from the current locale.
 */
class InviteResultMapper(localizedContextResult: ObservableValue<*>) : CachedViewProvider<LocalizedState, OnboardingResult, OnboardingViewData>(localizedContextResult) {

	override fun createView(context: LocalizedState, result: OnboardingResult) = buildResult(context, result)

	protected fun buildResult(context: LocalizedState, result: OnboardingResult): OnboardingViewData {
		// Only the three button texts depend on the locale; the two flags come unchanged from the
		// result.
		return OnboardingViewData(result.shouldShowOnboarding, result.isSaveInProgress, context.locale.onboardingSkipText(), context.locale.onboardingLetsGoText(), context.locale.onboardingShowMeText())
	}
}
