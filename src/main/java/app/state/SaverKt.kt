/*
 * Wraps save and restore lambdas as a Saver, and the default auto saver returns every value
 * unchanged in both directions.
 */
package app.state

private val defaultAutoSaver: Saver<Any, Any> = createSaver(
    onSave = {
        it
    },
    onRestore = {
        it
    }
)

/**
 * A single shared identity saver is cast to any T, which works because it never inspects the
 * value.
 */
@Suppress("UNCHECKED_CAST")
fun <T> autoSaver(): Saver<T, Any> = defaultAutoSaver as Saver<T, Any>

fun createSaver(
    onSave: SaverScope.(Any) -> Any?,
    onRestore: (Any) -> Any?
): Saver<Any, Any> = object: Saver<Any, Any>{
    override fun SaverScope.save(value: Any): Any? {
        // Passes this scope as the receiver of onSave.
        return onSave(this, value)
    }

    override fun restore(value: Any): Any? {
        return onRestore(value)
    }
}
