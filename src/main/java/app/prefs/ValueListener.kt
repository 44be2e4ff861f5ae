package app.prefs

/**
 * Told the stored value of one key, or null when none is stored.
 */
interface ValueListener {
    fun onValue(s: String?)
}
