/*
 * Wraps a millisecond count; the second, minute and hour views are fractional, each derived from
 * the next smaller unit.
 */
package duration

data class Duration(private val milliseconds: Long) {
    /**
     * For example, 5400000 ms gives 5400.0 s, 90.0 min and 1.5 h.
     */
    val inHours: Double
        get() = inMinutes / 60.0

    val inMinutes: Double
        get() = inSeconds / 60.0

    val inSeconds: Double
        get() = (milliseconds / 1000.0)

    operator fun plus(other: Duration): Duration {
        return Duration(milliseconds + other.milliseconds)
    }

    override fun toString(): String = "Duration(milliseconds=$milliseconds)"
}
