package expression.parser

import expressions.Expression
import expressions.ExpressionException

/**
 * Numeric form of the forms engine's expressions (parsed by expressions.ExpressionParser). A
 * variable is written `elementKey` or `elementKey.type` (type valueNumber, valueBoolean or
 * unitAsOrdinal; valueNumber when left out); its number comes from the resolver.
 */
class ExpressionParser private constructor(
    private val resolver: VariableResolver,
    private val expression: Expression
) {

    /** The variables in the order they first appear in the text. */
    val variables: List<ExpressionVariable> = expression.variables.map(::toVariable)

    private val variablesByName = expression.variables.zip(variables).toMap()

    init {
        expression.setResolver { name ->
            val variable = variablesByName[name] ?: toVariable(name)
            resolver.resolveValue(variable)
        }
    }

    /**
     * The result as a number: true is 1.0, false and null are 0.0, a text that is no number gives
     * NaN. A syntax error or a failed variable throws ExpressionException.
     */
    @Throws(ExpressionException::class)
    fun evaluate(): Double {
        return when (val result = expression.evaluate()) {
            null, "null", "false" -> 0.0
            "true" -> 1.0
            else -> result.toDoubleOrNull() ?: Double.NaN
        }
    }

    companion object {
        private val types = setOf("valueNumber", "valueBoolean", "unitAsOrdinal")

        fun create(resolver: VariableResolver, text: String): ExpressionParser =
            ExpressionParser(resolver, expressions.ExpressionParser.parse(text))

        private fun toVariable(name: String): ExpressionVariable {
            val type = name.substringAfterLast('.', "")
            return if (type in types) {
                ExpressionVariable(name.substringBeforeLast('.'), type)
            } else {
                ExpressionVariable(name, "valueNumber")
            }
        }
    }
}
