package app.invite.result

import app.instance.view.CachedViewProvider
import app.observable.ObservableValue
import app.onboarding.OnboardingViewData
import localize.LocalizedState
import app.onboarding2.OnboardingResult

/**
 * Combines the invite code and link from the result with the title, description and action text
 * taken from the current locale.
 */
class InviteResultMapper(localizedContextResult: ObservableValue<*>) : CachedViewProvider<LocalizedState, OnboardingResult, OnboardingViewData>(localizedContextResult) {

	override fun createView(context: LocalizedState, result: OnboardingResult) = buildResult(context, result)

	protected fun buildResult(context: LocalizedState, result: OnboardingResult): OnboardingViewData {
		// Only the three text fields depend on the locale; the code and link come unchanged from
		// the result.
		return OnboardingViewData(result.inviteCode(), result.inviteLink(), context.locale.inviteTitle(), context.locale.inviteDescription(), context.locale.inviteAction())
	}
}
