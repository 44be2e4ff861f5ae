package expression.parser

/**
 * A variable read by a calculated element's expression: the element key, which value of that
 * element is read (valueNumber, valueBoolean or unitAsOrdinal) and the default used when it has
 * none.
 */
data class ExpressionVariable(
    val key: String,
    val type: String,
    val defaultValue: String? = null
)
