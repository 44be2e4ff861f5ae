/*
 * Shows one modal menu at a time and suspends the caller until a choice or a dismissal resumes it.
 * showMenu holds a mutex and publishes ModalMenuData in Compose state, where the UI reads it
 * through getMenuData. The state is cleared once the coroutine resumes or is cancelled.
 */
package app.data2

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.model3.ActionViewData
import app.model3.MenuViewData
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ModalMenuHost {
    /**
     * Makes concurrent showMenu calls wait their turn, so a second menu appears only after the
     * first has finished.
     */
    private val mutex = Mutex()
    private val _menuState: MutableState<ModalMenuData?> = mutableStateOf(null)

    private fun setMenuData(data: ModalMenuData?) {
        _menuState.value = data
    }


    fun getMenuData() = _menuState.value

    suspend fun showMenu(menu: MenuViewData): ActionViewData? = mutex.withLock {
        return@withLock try {
            suspendCancellableCoroutine { continuation ->
                setMenuData(
                    ModalMenuData(menu, continuation)
                )
            }
        } finally {
            setMenuData(null)
        }
    }

    data class ModalMenuData(
        private val menu: MenuViewData,
        private val continuation: CancellableContinuation<ActionViewData?>,
    ) {
        fun resume() {
            // Checks isActive so that a resume after cancellation or after an earlier resume is
            // skipped.
            if (continuation.isActive) {
                continuation.resume(null)
            }
        }
        fun getMenu(): MenuViewData {
            return menu
        }
        fun resumeWith(action: ActionViewData) {
            if (continuation.isActive) {
                continuation.resume(action)
            }
        }
    }
}
