package app.observable

/**
 * Holds its latest result in an observable value.
 */
interface ResultSource {
    val result: ObservableValue<*>
}
