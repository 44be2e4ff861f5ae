package app.store

/**
 * Receives the referral text each time the user sends it from the referral screen.
 */
interface ReferralListener {
    fun onReferral(referralText: String)
}
