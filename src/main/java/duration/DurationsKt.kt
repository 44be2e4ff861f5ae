package duration

/**
 * An empty list gives a zero-millisecond duration, the fold's seed.
 */
fun List<Duration2>.sum(): Duration2 {
    return fold(Duration2(0)) { acc, it -> acc + it }
}
