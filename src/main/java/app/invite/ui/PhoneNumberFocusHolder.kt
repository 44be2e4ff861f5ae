/*
 * Holds one focus link that the screen's effect and text field share.
 */
package app.invite.ui

import app.data2.FocusChain

class PhoneNumberFocusHolder : FocusChain() {
    val requester = link()
}
