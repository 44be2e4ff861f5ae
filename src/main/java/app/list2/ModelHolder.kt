/*
 * Keeps one model per key alive only while it is active, and forwards its changing result values
 * to onChange. setActive drives updateModel. On activation it enables the registry, creates the
 * model through modelCreator and observes its result. On deactivation it disables and clears the
 * registry, cancels the observation and drops the model, while value keeps its last result.
 */
package app.list2

import app.lifecycle.ObserverRegistry
import app.observable.ResultSource

class ModelHolder(
    private val key: String,
    private val modelCreator: (ObserverRegistry, String) -> ResultSource?,
    private val onChange: (String?, Any?) -> Unit,
) {
    private var resultCancel: (() -> Unit)? = null
    private var active = false

    var model: ResultSource? = null
        private set

    var value: Any? = null
        private set

    private fun updateValue(value: Any?) {
        // Only values that differ by equals reach onChange, so repeated identical results are
        // ignored.
        if (this.value != value) {
            this.value = value
            onChange(key, value)
        }
    }

    private val lifecycle = ObserverRegistry()

    private fun updateModel() {
        // Create
        if (active && model == null) {
            lifecycle.setEnabled(true)
            model = modelCreator(lifecycle, key)
            resultCancel = model?.result?.observe { updateValue(it) }
        }

        // Destroy
        if (!active && model != null) {
            lifecycle.setEnabled(false)
            lifecycle.clearObservers()
            resultCancel?.invoke()
            resultCancel = null
            model = null
        }
    }

    fun setActive(value: Boolean) {
        if (active != value) {
            active = value
            updateModel()
        }
    }
}
