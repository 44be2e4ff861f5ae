package app.contract

/**
 * Inserts the given values into a localized format string.
 */
object StringFormatter {
    fun format(format: String, vararg args: Any?): String = String.format(format, *args)
}
