/*
 * Provides a composition local for an optional saveable state registry (null by default), a
 * factory for the registry implementation, and a blank check for character sequences.
 */
package app.state

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

val localRegistry: ProvidableCompositionLocal<SaveableStateRegistry?> = staticCompositionLocalOf { null }

fun createRegistry(
    restoredValues: Map<String, List<Any?>>?,
    canBeSaved: (Any) -> Boolean
): SaveableStateRegistry {
    return SaveableStateRegistryImpl(restoredValues, canBeSaved)
}

/**
 * Returns true for empty input or input made only of whitespace, and stops at the first other
 * character, so " a" returns false once index 1 is checked.
 */
fun CharSequence.isBlank(): Boolean {
    val str = this
    var isBlankImpl = true;
    val length = str.length
    var i = 0
    while (true) {
        if (i >= length) {
            break
        }
        if (!str[i].isWhitespace()) {
            isBlankImpl = false;
            break
        }
        i++
    }

    return isBlankImpl
}
