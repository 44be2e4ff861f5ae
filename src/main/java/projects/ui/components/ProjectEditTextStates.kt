package projects.ui.components

import app.data2.FocusChain

/**
 * Holds the focus-chain links for the three input fields of the
 * project edit screen.
 */
class ProjectEditTextStates : FocusChain() {
    /**
     * Each property calls link() once per instance, in declaration order.
     */
    val firstState: Link = link()
    val secondState: Link = link()
    val thirdState: Link = link()
}
