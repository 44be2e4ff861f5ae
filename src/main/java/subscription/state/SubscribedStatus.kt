/*
 * Serializable subscription status stored under camel-case serial names, with checks for an active
 * state and an expired state.
 */
package subscription.state

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SubscribedStatus {
    @SerialName("paid") PAID,
    @SerialName("paidExpired") PAID_EXPIRED,
    @SerialName("trial") TRIAL,
    @SerialName("trialExpired") TRIAL_EXPIRED,
    @SerialName("never") NEVER;

    /**
     * NEVER counts as neither active nor expired.
     */
    fun isTrialOrPaid(): Boolean = this == PAID || this == TRIAL
    fun isExpired(): Boolean = this == PAID_EXPIRED || this == TRIAL_EXPIRED
}
