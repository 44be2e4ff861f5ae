/*
 * Supplies ReviewViewData for a LocalizedState and CollectionWatcher pair through
 * CachedViewProvider, which is built on the observable localized state.
 */
package results

import results.model.ReviewViewData
import results.source.CollectionWatcher
import app.instance.view.CachedViewProvider
import app.observable.ObservableValue
import localize.LocalizedState

internal class LocalizedResultFactory(
    localizedContextResult: ObservableValue<LocalizedState>
) : CachedViewProvider<LocalizedState, CollectionWatcher, ReviewViewData>(localizedContextResult) {

    override fun createView(
        context: LocalizedState,
        result: CollectionWatcher
    ): ReviewViewData {
        return createResult(context, result)
    }

    /**
     * createView delegates here; the view wraps only the watcher's current value and does not use
     * the context.
     */
    protected open fun createResult(
        context: LocalizedState,
        result: CollectionWatcher
    ): ReviewViewData {
        return ReviewViewData(
            result.value
        )
    }
}
