/*
 * Resolves a result source's current result value through the provider's single-key resolve, with
 * map casting its argument to a source.
 */
package app.instance.view

import app.observable.ResultSource

class InstanceViewBinder(
    private val provider: CachedViewProvider<*, *, *>,
) : InstanceViewProvider {

    fun bind(model: ResultSource): Any? {
        @Suppress("UNCHECKED_CAST")
        return (provider as CachedViewProvider<*, Any?, *>).resolve(model.result.value)
    }

    override fun map(model: Any): Any? {
        return bind(model as ResultSource)
    }
}
