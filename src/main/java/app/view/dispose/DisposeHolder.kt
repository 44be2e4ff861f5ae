/*
 * Keeps a list of dispose listeners and calls them newest first. Duplicates are kept, and
 * notifying does not clear the list, so a second notify calls them all again.
 */
package app.view.dispose

internal class DisposeHolder {

    private val listeners: MutableList<DisposeListener> = ArrayList()

    fun addListener(listener: DisposeListener) {
        listeners.add(listener)
    }

    fun notifyDisposed() {
        // Notify in reverse order of registration
        for (i in listeners.indices.reversed()) {
            listeners[i].onDisposed()
        }
    }

    fun removeListener(listener: DisposeListener) {
        listeners.remove(listener)
    }

}
