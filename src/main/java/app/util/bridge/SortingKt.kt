package app.util.bridge

/**
 * Sorts case-insensitively, then case-sensitively, so "Apple" comes before "apple". sortedWith is
 * stable, so identical keys keep input order.
 */
fun <T> List<T>.sortedByCaseInsensitiveKey(
    selector: (T) -> String
): List<T> {
    // Primary:   case-insensitive by selected value
    val primary = Comparator<T> { a, b ->
        String.CASE_INSENSITIVE_ORDER.compare(selector(a), selector(b))
    }
    // Tiebreaker: exact, case-sensitive selected value
    val tiebreak = Comparator<T> { a, b ->
        compareValues(selector(a), selector(b))
    }
    return this.sortedWith(primary.then(tiebreak))
}
