/*
 * Four singleton view states, sealed so a when over them can be exhaustive.
 */
package app.state3

sealed class ViewState : ViewStateBase() {
    object Idle : ViewState()
    object Loading : ViewState()
    object Ready : ViewState()
    object Failed : ViewState()
}
