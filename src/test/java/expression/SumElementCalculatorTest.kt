/*
 * Tests that SumElementCalculator totals the "amount" element over both row documents. It gives
 * null until every row has had an update and counts a null update as 0. Once its ObserverRegistry
 * is disabled it keeps the last total.
 */
package expression

import app.lifecycle.ObserverRegistry
import element.state.ElementValueStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SumElementCalculatorTest {
    private fun update(store: ElementValueStore, documentKey: String, amount: Double?) =
        store.updateElement(documentKey, "amount", true, amount, null, null)

    @Test
    fun sumsAnElementOverAllRowsOnceEveryRowHasAValue() {
        val store = ElementValueStore()
        store.registerElements("invoice", null, listOf("total"))
        store.registerElements("row1", "invoice", listOf("amount"))
        store.registerElements("row2", "invoice", listOf("amount"))
        val lifecycle = ObserverRegistry(enabled = true)
        val calculator = SumElementCalculator("amount", lifecycle, store)

        update(store, "row1", 12.5)
        // row2 has no value yet, so no partial total is given
        assertNull(calculator.getCurrentSum())

        // An update with no number still counts as a value, so the sum becomes 12.5 + 0.
        update(store, "row2", null)
        assertEquals(12.5, calculator.getCurrentSum()!!, 0.0)

        update(store, "row2", 7.5)
        assertEquals(20.0, calculator.getCurrentSum()!!, 0.0)

        // after a stop the last total stays and later changes are not counted
        lifecycle.setEnabled(false)
        // The registry was disabled just before, so this 100.0 is ignored and the total stays 12.5
        // + 7.5.
        update(store, "row1", 100.0)
        assertEquals(20.0, calculator.getCurrentSum()!!, 0.0)
    }
}
