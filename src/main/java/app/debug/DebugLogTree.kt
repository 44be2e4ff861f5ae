package app.debug

import timber.log.Timber

/**
 * The tree AppContext plants first: writes every log line to logcat, tagged with the calling class.
 */
class DebugLogTree : Timber.DebugTree()
