/*
 * Delivers a result stored under resultKey in the entry's SavedStateHandle once, then removes it
 * from the handle.
 */
package app.ui2

import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavBackStackEntry

fun <T> NavBackStackEntry.observeResult(
    lifecycleOwner: LifecycleOwner,
    resultKey: String,
    onSubmitListener: (T) -> Unit,
) {
    savedStateHandle.getLiveData<T>(resultKey).observeNotNull(lifecycleOwner) {
        onSubmitListener(it)
        // Removing the key after the listener runs clears the consumed result from the handle.
        savedStateHandle.remove<T>(resultKey)
    }
}
