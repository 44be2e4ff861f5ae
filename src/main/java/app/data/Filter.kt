package app.data

/**
 * A filter on one child of the listed entries: order by [childKey], then keep values from
 * [startValue] to [endValue], or equal to [equalTo]. Null parts are not applied.
 */
abstract class Filter {
    abstract val childKey: String?
    abstract val startValue: String?
    abstract val endValue: String?
    abstract val equalTo: String?
}
