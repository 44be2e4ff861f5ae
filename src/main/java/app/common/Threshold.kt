/*
 * Classifies a value against an optional threshold: a value equal to the threshold counts as
 * Above, and a null threshold always gives Below.
 */
package app.common

sealed class Threshold(val value: Int) {
    class Above(value: Int) : Threshold(value)
    class Below(value: Int) : Threshold(value)

    companion object {
        fun create(value: Int, threshold: Int?): Threshold = when {
            threshold == null || value < threshold -> Below(value)
            else -> Above(value)
        }
    }
}
