/*
 * Tests ExpressionElementCalculator on an ElementValueStore, and ExpressionParser directly through
 * a resolver. Elements are registered per document with a parent key, so the row's expression can
 * name the invoice's discount. Each calculator gets an enabled ObserverRegistry, so it follows
 * store updates from the moment it is built and recomputes whenever an element it names changes.
 */
package expression

import app.lifecycle.ObserverRegistry
import element.state.ElementValueStore
import expressions.ExpressionException
import expressions.ExpressionParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The forms engine's expression rules: calculated elements (line totals, conditions) and the parser under them. */
@RunWith(RobolectricTestRunner::class) // the calculators log through android.util.Log
class ExpressionRulesTest {

    /**
     * Writes a numeric value into document "row", with the boolean and unit arguments left null.
     */
    private fun number(store: ElementValueStore, key: String, value: Double?) =
        store.updateElement("row", key, true, value, null, null)

    /**
     * Parses the text and resolves each name from the given pairs, so a name that is not given
     * resolves to null; the result comes back as a string.
     */
    private fun evaluate(text: String, vararg values: Pair<String, Any?>): String? {
        val expression = ExpressionParser.parse(text)
        expression.setResolver { name -> values.toMap()[name] }
        return expression.evaluate()
    }

    @Test
    fun lineTotalWaitsForEveryVariableAndFollowsChanges() {
        val store = ElementValueStore()
        store.registerElements("invoice", null, listOf("discount"))
        store.registerElements("row", "invoice", listOf("quantity", "price", "total"))
        val calculator = ExpressionElementCalculator("row", "total", "quantity * price - discount", ObserverRegistry(enabled = true), store)

        number(store, "quantity", 3.0)
        number(store, "price", 12.5)
        // the discount of the parent document is still missing: no partial total
        assertNull(calculator.lastResult)

        // The discount gets an update with no number, which counts as 0: 3 * 12.5 - 0 = 37.5.
        store.updateElement("invoice", "discount", true, null, null, null)
        // a missing number counts as 0
        assertEquals(37.5, calculator.lastResult!!, 0.0)

        number(store, "price", -12.5)
        number(store, "quantity", 0.0)
        // 0 * -12.5 gives -0.0, kept as 0.0
        assertEquals("0.0", calculator.lastResult.toString())

        // a result that is no number (0/0) keeps the last one
        val ratio = ExpressionElementCalculator("row", "ratio", "quantity / price", ObserverRegistry(enabled = true), store)
        number(store, "quantity", 3.0)
        number(store, "price", 0.0)
        // 3 / 0 gives positive infinity, which is kept because it is a number rather than NaN.
        assertEquals(Double.POSITIVE_INFINITY, ratio.lastResult!!, 0.0)
        number(store, "quantity", 0.0)
        assertEquals(Double.POSITIVE_INFINITY, ratio.lastResult!!, 0.0)
    }

    @Test
    fun conditionReadsBooleansAndUnitsAndIgnoresABadExpression() {
        val store = ElementValueStore()
        store.registerElements("form", null, listOf("paid", "unit", "amount"))
        val condition = ExpressionElementCalculator(
            "form", "note", "paid.valueBoolean == false && unit.unitAsOrdinal == 1 && amount > 100",
            ObserverRegistry(enabled = true), store
        )
        store.updateElement("form", "paid", true, null, false, null)
        // The test expects the unit "CURRENCY" to read as ordinal 1 through unitAsOrdinal.
        store.updateElement("form", "unit", true, null, null, "CURRENCY")
        store.updateElement("form", "amount", true, 150.0, null, null)
        // All three parts hold: paid is false, the unit ordinal is 1 and 150 > 100.
        assertEquals(true, condition.booleanResult)

        store.updateElement("form", "paid", true, null, true, null)
        // Updating paid alone makes the calculator recompute, and the first clause now fails.
        assertEquals(false, condition.booleanResult)

        // a syntax error is logged and gives no result
        val broken = ExpressionElementCalculator("form", "other", "amount >", ObserverRegistry(enabled = true), store)
        assertNull(broken.booleanResult)
    }

    @Test
    fun parserPrecedenceComparisonsAndTexts() {
        assertEquals("7", evaluate("1 + 2 * 3"))
        assertEquals("9", evaluate("(1 + 2) * 3"))
        // Division is not integer division, so 5 / 2 gives 2.5, while whole results print without
        // a fraction (7, 9).
        assertEquals("2.5", evaluate("5 / 2"))
        assertEquals("1", evaluate("7 % 3"))
        assertEquals("-4", evaluate("-(2 + 2)"))
        assertEquals("true", evaluate("1 < 2 and not (3 <= 2) or false"))
        // "=" and "==" both test equality, and "<>" and "!=" both test inequality; 2 and 2.0
        // compare equal.
        assertEquals("true", evaluate("2 = 2.0 && 3 <> 4 && 3 != 4"))
        // resolvers hand strings in quotes; an unquoted text that reads as a number is one
        assertEquals("true", evaluate("choice == 'Yes' && count >= 10", "choice" to "'Yes'", "count" to "12"))
        assertEquals("false", evaluate("choice == 'Yes'", "choice" to "'No'"))
        // "+" with a text operand joins texts from left to right: 'a' + 'b' gives "ab", then + 1
        // gives "ab1".
        assertEquals("ab1", evaluate("'a' + 'b' + 1"))
        assertEquals("true", evaluate("missing == null", "missing" to null))
        // Each distinct name is collected once, and a dotted name is kept whole.
        assertEquals(setOf("a.valueBoolean", "b"), ExpressionParser.parse("a.valueBoolean || b > a.valueBoolean").variables)

        // A trailing operator, an unclosed parenthesis, an unterminated quote and arithmetic on
        // text each throw ExpressionException.
        assertThrows(ExpressionException::class.java) { evaluate("1 +") }
        assertThrows(ExpressionException::class.java) { evaluate("(1 + 2") }
        assertThrows(ExpressionException::class.java) { evaluate("'open") }
        assertThrows(ExpressionException::class.java) { evaluate("'a' * 2") }
    }
}
