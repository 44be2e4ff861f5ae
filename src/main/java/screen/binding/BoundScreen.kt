/*
 * Exposes a ScreenDefinition's view data, event subscription and view-data observation by passing
 * each call straight to it.
 */
package screen.binding

abstract class BoundScreen(
    private val definition: ScreenDefinition,
) {
    val viewData get() = definition.viewData

    fun subscribe(eventsObserver: Any) = definition.subscribe(eventsObserver)

    fun observeViewData(viewDataChanged: (state: Any?) -> Unit) = definition.observeViewData(viewDataChanged)
}
