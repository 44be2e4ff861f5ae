package app.core

import timber.log.Timber

/**
 * The app's log facade as AppContext and the list classes use it: trees are planted into Timber
 * and every line goes through them.
 */
object Logger {
    fun plant(tree: Timber.Tree) {
        Timber.plant(tree)
    }

    fun debug(message: String) {
        Timber.d("%s", message)
    }

    fun info(message: String) {
        Timber.i("%s", message)
    }

    fun error(throwable: Throwable) {
        Timber.e(throwable)
    }
}
