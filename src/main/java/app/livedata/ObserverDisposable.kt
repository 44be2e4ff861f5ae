/*
 * Effect result that unregisters the given observer from its LiveData when the Compose effect is
 * disposed.
 */
package app.livedata

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

class ObserverDisposable<T>(
    private val owner: LiveData<T>,
    private val observer: Observer<in T>
) : DisposableEffectResult {

    override fun dispose() {
        owner.removeObserver(observer)
    }
}
