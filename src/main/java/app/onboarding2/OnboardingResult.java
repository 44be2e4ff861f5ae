/*
 * Immutable pair of flags: one says whether onboarding should be shown, the other whether a save
 * is in progress. Equality, hashing and the text form cover both flags, so two results with the
 * same flags are interchangeable.
 */
package app.onboarding2;

public final class OnboardingResult {
    private final boolean shouldShowOnboarding;
    private final boolean saveInProgress;

    public OnboardingResult(boolean shouldShowOnboarding, boolean saveInProgress) {
        this.shouldShowOnboarding = shouldShowOnboarding;
        this.saveInProgress = saveInProgress;
    }

    public final boolean getShouldShowOnboarding() {
        return shouldShowOnboarding;
    }

    public final boolean isSaveInProgress() {
        return saveInProgress;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof OnboardingResult)) {
            return false;
        } else {
            OnboardingResult other = (OnboardingResult)o;
            // The show flag is compared first and short-circuits, so the save flag decides only
            // when the show flags match.
            if (this.shouldShowOnboarding != other.shouldShowOnboarding) {
                return false;
            } else {
                return this.saveInProgress == other.saveInProgress;
            }
        }
    }

    public int hashCode() {
        int result = java.lang.Boolean.hashCode(this.shouldShowOnboarding);
        // The two hashes are combined with the usual 31 multiplier, so swapping the flags changes
        // the result. For example, show=true and save=false gives 1231*31 + 1237 = 39398.
        return result * 31 + java.lang.Boolean.hashCode(this.saveInProgress);
    }

    public String toString() {
        return "OnboardingResult(shouldShowOnboarding=" + this.shouldShowOnboarding + ", isSaveInProgress=" + this.saveInProgress + ")";
    }
}
