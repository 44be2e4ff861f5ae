/*
 * Holds the onboarding visibility, the save progress and three optional button texts.
 */
package app.onboarding

data class OnboardingViewData(
    val showOnboarding: Boolean,
    val isSaveInProgress: Boolean,
    val skipButtonText: String?,
    val letsGoButtonText: String?,
    val showMeButtonText: String?,
)
