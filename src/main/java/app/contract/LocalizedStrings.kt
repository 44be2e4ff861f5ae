package app.contract

/**
 * The localized labels that CodeLabels shows for its codes.
 */
interface LocalizedStrings {
    fun labelOne(): String

    fun labelTwo(): String

    fun labelThree(): String

    fun labelThirtyOne(): String

    fun labelFormat(): String
}
