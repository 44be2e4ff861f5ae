package app.invite.presenter

/**
 * The user profile editor's options (UserKeyViewModel hands them to ProfileFeature): the title is
 * the edited user's key.
 */
data class ProfileRequest(val userKey: String) : Titled() {
    override fun getTitle(): String = userKey
}
