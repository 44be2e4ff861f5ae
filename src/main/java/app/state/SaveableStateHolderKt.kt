package app.state

import androidx.compose.runtime.Composable

/**
 * Remembers a saveable state holder across recreation and links it to the registry provided by the
 * parent.
 */
@Composable
fun rememberSaveableStateHolder(): ReusableContentHost {
    val parentRegistry = localRegistry.current
    val finalRegistry = rememberSaveable(saver = SaveableStateHolderImpl.Saver) {
        SaveableStateHolderImpl()
    }
    // Runs on every recomposition, so the holder follows whichever parent registry is currently
    // provided.
    finalRegistry.setRegistry(parentRegistry)
    return finalRegistry
}
