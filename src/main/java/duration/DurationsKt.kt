/*
 * Sums durations by folding from zero, so an empty list gives Duration(0).
 */
package duration

fun List<Duration>.sum(): Duration {
    return fold(Duration(0)) { acc, it -> acc + it }
}
