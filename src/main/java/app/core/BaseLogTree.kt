package app.core

/**
 * The logger behind Logger2: messages pass while the level allows them.
 */
interface BaseLogTree {
    val level: Int

    fun logInfo(message: String)

    fun logError(message: String, throwable: Throwable)
}
