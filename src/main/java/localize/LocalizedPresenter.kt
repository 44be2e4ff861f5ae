/*
 * Turns each LocalizeResult from the given Localizer into a LocalizedState; its own result starts
 * as null.
 */
package localize

import app.observable.ObservableValue
import app.observable.ResultSource

class LocalizedPresenter(localize: Localizer) : ResultSource {
    override val result = ObservableValue<LocalizedState>(null)

    init {
        localize.result.observe { result.setValue(LocalizedState(it)) }
    }
}
