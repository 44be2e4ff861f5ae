package app.list2

import app.lifecycle.Lifecycle
import app.observe.Observable

/**
 * Makes the models that a [app.modellist.ModelListBinder] binds to its source data: creator builds
 * the model for a newly added key, updater hands an existing model the new data of its key.
 */
interface CommentsFactory {
    fun creator(): (Lifecycle, ListItemSnapshot) -> Observable

    fun updater(): (Observable, ListItemSnapshot) -> Unit
}
