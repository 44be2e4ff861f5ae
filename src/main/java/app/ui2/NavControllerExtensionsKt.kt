/*
 * Passes results between destinations through SavedStateHandle, keyed by the class's Java name.
 * The receiver registers while it is the current entry, and the sender on top writes into the
 * previous entry.
 */
package app.ui2

import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import kotlin.reflect.KClass

fun <T> NavController.observeFragmentResult(
    lifecycleOwner: LifecycleOwner,
    clazz: KClass<*>,
    onSubmitListener: (T) -> Unit,
) {
    // Nothing is observed when there is no current back-stack entry.
    currentBackStackEntry?.savedStateHandle?.getLiveData<T>(clazz.java.name)?.observeNotNull(lifecycleOwner, onSubmitListener)
}

fun NavController.setFragmentResult(clazz: KClass<*>, result: Any?) {
    // With no previous entry the result is silently dropped.
    previousBackStackEntry?.savedStateHandle?.set(clazz.java.name, result)
}
