/*
 * Computes a number from an expression string whose variables are element values held in an
 * ElementValueStore. Between onStart and onStop it listens on each variable key, caches each value
 * that arrives and re-evaluates; during evaluation the parser calls back into resolveValue to read
 * that cache. A changed result is stored in lastResult and reported to the one visitor set through
 * accept.
 */
package expression

import app.core.Logger2
import app.lifecycle.Lifecycle
import app.lifecycle.LifecycleObserver
import element.state.Acceptor
import element.state.ElementValue
import element.state.ElementValueStore
import element.state.EntryListener
import element.state.Visitor
import expressions.ExpressionException
import expression.parser.ExpressionParser
import expression.parser.ExpressionVariable
import expression.parser.VariableResolver

internal class ExpressionElementCalculator(
    private val eltaTecKey: String,
    private val elementKey: String,
    private val expression: String,
    private val lifecycle: Lifecycle,
    private val elementValueDependencyGraph: ElementValueStore
) : Acceptor, LifecycleObserver, VariableResolver {

    /**
     * Stays null until the expression first evaluates to a non-NaN number; a later NaN result
     * keeps the previous value.
     */
    var lastResult: Double? = null
        private set

    var changeListener: Visitor? = null
        private set

    /**
     * Ignores the document key and any element that is not a variable of this expression, so
     * unrelated entries never trigger evaluation.
     */
    private val elementChangeListener = object : EntryListener {
        override fun onEntry(
            changedDocumentKey: String,
            changedElementValue: ElementValue
        ) {
            if (this@ExpressionElementCalculator.calculator.variables.any {
                    it.key == changedElementValue.elementKey
                }
            ) {
                valuesByKey[changedElementValue.elementKey] = changedElementValue
                recalculate(changedElementValue)
            }
        }
    }

    // Checked on recalculation until every variable of the expression has a value.
    private var allKeysPresent = false

    private val calculator = ExpressionParser.create(this, expression)

    private val valuesByKey = mutableMapOf<String, ElementValue>()

    init {
        lifecycle.addObserver(this)
    }

    /**
     * Evaluation waits until the cache holds exactly the variables' keys; an expression with no
     * variables passes at once, because both key sets are empty.
     */
    private fun recalculate(stimulus: ElementValue?) {
        try {
            if (!allKeysPresent) {
                allKeysPresent =
                    (valuesByKey.keys == calculator.variables.map { it.key }.toSet())
            }
            if (allKeysPresent) {
                val calculation = calculator.evaluate()

                if (!calculation.isNaN()) {
                    // Test to see if it's a -0.0 and instead store it as 0.0
                    val result = if (calculation == -0.0) 0.0 else calculation
                    setResult(result)
                }
                Logger2.debug("Expression element for $elementKey calculator updated (trigger ${stimulus?.elementKey}=${stimulus?.valueNumber} in $expression) RESULT=$calculation")
            }
        } catch (e: ExpressionException) {
            logging.Logger2.warn(
                e,
                "Error parsing expression from trigger ${stimulus?.elementKey} in expression"
            )
        }
    }

    /**
     * The visitor is called only when the value differs, so repeated identical results cause no
     * callbacks.
     */
    private fun setResult(value: Double?) {
        if (this.lastResult != value) {
            this.lastResult = value
            this.changeListener?.visit(this)
        }
    }

    override fun onStop() {
        for (v in calculator.variables) {
            elementValueDependencyGraph.removeChangedListener(
                eltaTecKey,
                v.key,
                elementChangeListener
            )
        }
    }

    /**
     * Each variable key gets a listener; with no variables nothing would ever arrive, so the
     * constant expression is evaluated right away.
     */
    override fun onStart() {
        for (v in calculator.variables) {
            elementValueDependencyGraph.addChangedListener(
                eltaTecKey,
                v.key,
                elementChangeListener
            )
        }
        if (this.calculator.variables.isEmpty()) {
            recalculate(null)
        }
    }

    override fun onDestroy() {
        lifecycle.removeObserver(this)
    }

    /**
     * A missing valueNumber falls back to the parsed default, so a default of "2.5" gives 2.5 and
     * an unparsable one gives 0.0; valueBoolean gives 1.0 only for true, unitAsOrdinal gives 1.0
     * only for "CURRENCY", and any other type gives 0.0.
     */
    override fun resolveValue(variable: ExpressionVariable): Double {
        val elementValue = valuesByKey[variable.key]

        return if (variable.type == "valueNumber") {
            // if the evaluated value was null then use any default that was specified.
            elementValue?.valueNumber ?: variable.defaultValue?.toDoubleOrNull() ?: 0.0
        } else if (variable.type == "valueBoolean") {
            if (elementValue?.valueBoolean == true) 1.0 else 0.0
        } else if (variable.type == "unitAsOrdinal") {
            if (elementValue?.valueString == "CURRENCY") 1.0 else 0.0
        } else {
            0.0
        }
    }

    override fun accept(visitor: Visitor?) {
        this.changeListener = visitor
    }

    /**
     * Null until a result exists; otherwise any nonzero result, such as 0.5 or -1.0, reads as
     * true.
     */
    val booleanResult
        get() = lastResult?.let { it != 0.0 }
}
