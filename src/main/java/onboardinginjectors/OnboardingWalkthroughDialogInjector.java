package onboardinginjectors;

import com.allator.probuild.app.onboarding.ui.OnBoardingWalkthroughDialog;

/**
 * OnboardingBaseFragment casts its component to this type on attach and injects its
 * OnBoardingWalkthroughDialog through it.
 */
public interface OnboardingWalkthroughDialogInjector {
    void injectOnBoardingWalkthroughDialog(OnBoardingWalkthroughDialog dialog);
}
