/*
 * Exposes LiveData as Compose state. The state is seeded once from the current value, or from
 * initial if none is set yet. An observer bound to the current lifecycle owner then writes each
 * emission into it, and it is removed when the effect leaves or this or owner changes.
 */
package app.livedata

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.compose.LocalLifecycleOwner

@Composable
fun <T : Any> LiveData<T?>.observeAsState(): State<T?> = observeAsState(value)

@Composable
fun <T> LiveData<T>.observeAsState(initial: T): State<T?> {
    val owner = LocalLifecycleOwner.current
    val state = remember {
        mutableStateOf(if (isInitialized) value else initial)
    }
    DisposableEffect(this, owner) {
        val observer = Observer<T?> {
            state.value = it
        }
        observe(owner, observer)
        ObserverDisposable(this@observeAsState, observer)
    }
    return state
}
