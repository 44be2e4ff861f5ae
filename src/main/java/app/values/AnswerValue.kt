package app.values

/**
 * A decrypted answer value: a string, a number or a switch state.
 */
sealed class AnswerValue {
    data class StringValue(val value: String) : AnswerValue()

    data class NumberValue(val value: Double) : AnswerValue()

    data class BooleanValue(val value: Boolean) : AnswerValue()
}
