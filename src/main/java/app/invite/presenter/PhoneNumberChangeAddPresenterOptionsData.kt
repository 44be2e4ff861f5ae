/*
 * Supplies the given user key as its Labeled label.
 */
package app.invite.presenter

data class PhoneNumberChangeAddPresenterOptionsData (private val userKey: String) : Labeled() {
    override fun getLabel(): String = userKey
}
