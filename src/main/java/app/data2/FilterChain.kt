package app.data2

class FilterChain {
    private val filters = ArrayList<(Any?) -> Any?>()

    fun add(filter: (Any?) -> Any?) {
        filters.add(filter)
    }

    fun apply(initialInput: Any?): Any? {
        var output = initialInput

        // Filters run in insertion order; with none, the input is returned unchanged.
        filters.forEach {
            output = it(output) // Accumulate result
        }

        return output
    }
}
