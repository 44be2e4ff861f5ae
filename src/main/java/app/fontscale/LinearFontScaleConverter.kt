package app.fontscale

import java.util.Arrays
import kotlin.math.abs
import kotlin.math.sign

internal class LinearFontScaleConverter(
    private val fromSpValues: FloatArray,
    private val toDpValues: FloatArray,
) : FontScaleConverter {

    init {
        // Input arrays are binary-searched, so both must also be in ascending order.
        require(fromSpValues.size == toDpValues.size && fromSpValues.isNotEmpty()) {
            "Array lengths must match and be nonzero"
        }
    }

    override fun dpToSp(dp: Float): Float {
        return interpolate(dp, toDpValues, fromSpValues)
    }

    override fun spToDp(sp: Float): Float {
        return interpolate(sp, fromSpValues, toDpValues)
    }

    /**
     * Equality compares array contents, so converters built from equal tables are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (other !is LinearFontScaleConverter) return false
        return fromSpValues.contentEquals(other.fromSpValues) && toDpValues.contentEquals(other.toDpValues)
    }

    override fun hashCode(): Int {
        return fromSpValues.contentHashCode() * 31 + toDpValues.contentHashCode()
    }

    companion object {
        /**
         * Looks the value up in the input array and maps it to the output array entry with the same
         * index, piecewise-linearly interpolating between entries for values that are not actually
         * present in the input array.
         */
        private fun interpolate(value: Float, input: FloatArray, output: FloatArray): Float {
            // Only magnitudes are looked up; the sign is reapplied at the end, so negative values
            // mirror positive ones.
            val absValue = abs(value)
            val sign = sign(value)
            var index = Arrays.binarySearch(input, absValue)
            val mapped: Float
            if (index >= 0) {
                // Found the entry! Return the mapped value.
                mapped = output[index]
            } else {
                // The search returns the bitwise negation of the insertion point when the key is
                // missing; turn it back into the insertion point.
                index = index.inv()

                // The value exceeds every entry. For example, a last entry of 100 to 200 maps 150
                // to 300 along the line through the origin.
                if (index - 1 >= input.lastIndex) {
                    // We searched beyond the end of the array! Linearly extrapolate from the origin
                    // through the last value in the array.
                    val lastIndex = input.lastIndex
                    val fromLast = input[lastIndex]
                    val toLast = output[lastIndex]

                    if (fromLast == 0f) {
                        // At "0", we can only map to 0.
                        return 0f
                    } else {
                        // Linearly interpolate from the origin, based on the slope of this line.
                        val slope = toLast / fromLast
                        // This uses the signed value and returns early, so the sign is already
                        // correct.
                        return value * slope
                    }
                }

                val from: Float
                val fromPrev: Float
                val to: Float
                val toPrev: Float
                // Below the first entry, values interpolate from (0, 0). For example, a first
                // entry of 10 to 20 maps 5 to 10.
                if (index == 0) {
                    // At the edge of the array; use 0,0 for the previous from / to values, and then
                    // our interpolation will work.
                    fromPrev = 0f
                    to = input[index]
                    toPrev = 0f
                    from = output[index]
                } else {
                    // We are within two entries in the array. Nothing special, just assign
                    // from/to/fromPrev/toPrev so we can do predictable interpolation for our value.
                    fromPrev = input[index - 1]
                    to = input[index]
                    toPrev = output[index - 1]
                    from = output[index]
                }
                // Between entries the mapping is piecewise-linear. For example, 10 to 15 and 20 to
                // 30 map 15 to 22.5.
                mapped = MathUtils.constrainedMap(toPrev, from, fromPrev, to, absValue)
            }
            return sign * mapped
        }
    }

    override fun toString(): String {
        return "FontScaleConverter{" + "fromSpValues=" + fromSpValues.contentToString() +
                ", toDpValues=" + toDpValues.contentToString() + "}"
    }
}
