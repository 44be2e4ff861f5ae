package app.observe

/**
 * Told by an [Observable] that it changed.
 */
interface Observer {
    fun onChanged()
}
