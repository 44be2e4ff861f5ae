/*
 * Keeps a sum of all values under one element key, recomputed from the full map that the
 * ElementValueStore delivers while the lifecycle is started, and reports each change to the
 * visitor set through accept.
 */
package expression

import app.lifecycle.Lifecycle
import app.lifecycle.LifecycleObserver
import element.state.Acceptor
import element.state.ElementValueStore
import element.state.MapListener
import element.state.ElementValue
import element.state.Visitor

internal class SumElementCalculator(
    private val elementKey: String,
    private val lifecycle: Lifecycle,
    private val elementValueDependencyGraph: ElementValueStore
) : Acceptor, LifecycleObserver {

    /**
     * Null until the first map arrives; getCurrentSum returns it as is.
     */
    private var sum: Double? = null

    var changeListener: Visitor? = null
        private set

    private val sumListener = object : MapListener {
        // Recomputes from scratch on each delivery: {a=2.0, b=null, c=3.5} gives 5.5, and an empty
        // map gives 0.0.
        override fun onMap(changedElementValueMap: Map<String, ElementValue>) {
            val elementValues = changedElementValueMap.values
            // Sums all values, counting a missing number as 0.0
            val sum = elementValues.sumOf { it.valueNumber ?: 0.0 }
            setCurrentSum(sum)
        }
    }

    /**
     * The visitor is called only when the sum actually changes.
     */
    private fun setCurrentSum(value: Double?) {
        if (this.sum != value) {
            this.sum = value
            this.changeListener?.visit(this)
        }
    }

    init {
        lifecycle.addObserver(this)
    }

    override fun onStop() {
        elementValueDependencyGraph.removeElementListener(
            elementKey,
            sumListener
        )
    }

    override fun onStart() {
        elementValueDependencyGraph.addElementListener(
            elementKey,
            sumListener
        )
    }

    override fun onDestroy() {
        lifecycle.removeObserver(this)
    }

    override fun accept(visitor: Visitor?) {
        this.changeListener = visitor
    }

    fun getCurrentSum(): Double? {
        return sum
    }
}
