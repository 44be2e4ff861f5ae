/*
 * Passes a value through the added functions in insertion order, each taking the previous output.
 */
package app.data2

class FilterChain<T> {
    private val filters = ArrayList<(T) -> T>()

    fun add(filter: (T) -> T) {
        filters.add(filter)
    }

    operator fun invoke(initialInput: T): T {
        var output = initialInput

        filters.forEach {
            output = it(output) // Accumulate result
        }

        // With no filters added, the input comes back unchanged.
        return output
    }
}
