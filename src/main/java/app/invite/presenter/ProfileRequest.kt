package app.invite.presenter

/**
 * The options of a user's profile editor (ProfileFeature): the key of the user edited, as the
 * Titled whose title the component reads.
 */
data class ProfileRequest(val userKey: String) : Titled() {
    override fun getTitle() = userKey
}
