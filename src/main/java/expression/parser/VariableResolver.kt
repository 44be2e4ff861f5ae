package expression.parser

/** Gives the number a variable of a calculated element's expression stands for. */
interface VariableResolver {
    fun resolveValue(variable: ExpressionVariable): Double
}
