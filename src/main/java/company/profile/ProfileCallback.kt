package company.profile

/**
 * What the business profile tells its screen once an action is done: saved, deleted, or failed with
 * a message to show.
 */
interface ProfileCallback {
    fun onSaved()
    fun onDeleted() {}
    fun onError(message: String)
    fun onCancelled()
}
