/*
 * Tells the main tabs to react, with one boolean flag per tab, over FragmentManager results. Each
 * tab has its own request key, built from MainActivity's class name plus a suffix. A signal
 * publishes true under this class's name. A listener registered for a tab runs its callback only
 * when the request key matches, that entry exists and it is true. Listeners are bound to the given
 * lifecycle owner.
 */
package app.lifecycle2

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import com.allator.probuild.app.ui.MainActivity

class MainTabResults(private val fragmentManager: FragmentManager) {

    companion object {
        /**
         * For example, projectKey is MainActivity's fully qualified class name followed by
         * "-project".
         */
        private val projectKey = MainActivity::class.java.name + "-project"
        private val timesheetKey = MainActivity::class.java.name + "-timesheet"
        private val chatKey = MainActivity::class.java.name + "-chat"

        private fun onResult(key: String, results: MainTabResults, callback: () -> Unit, changedRequestKey: String, bundle: Bundle) {
            if (changedRequestKey != key) return
            if (bundle.containsKey(results::class.java.name).not()) return
            if (bundle.getBoolean(MainTabResults::class.java.name).not()) return

            callback()
        }
    }


    /**
     * Declared as an extension on MainTabResults, so the lambda passes its receiver to onResult as
     * results.
     */
    private fun MainTabResults.listen(key: String, lifecycleOwner: LifecycleOwner, callback: () -> Unit) {
        fragmentManager.setFragmentResultListener(key, lifecycleOwner) { changedRequestKey, bundle ->
            onResult(key, this, callback, changedRequestKey, bundle)
        }
    }

    private fun publish(requestKey: String) {
        fragmentManager.setFragmentResult(requestKey, bundleOf(javaClass.name to true))
    }

    fun signalChat(): Unit = publish(MainTabResults.chatKey)

    fun signalProject(): Unit = publish(MainTabResults.projectKey)

    fun signalTimesheet(): Unit = publish(MainTabResults.timesheetKey)

    fun onChatResult(lifecycleOwner: LifecycleOwner, callback: () -> Unit): Unit {
        listen(MainTabResults.chatKey, lifecycleOwner, callback)
    }

    fun onProjectResult(lifecycleOwner: LifecycleOwner, callback: () -> Unit): Unit {
        listen(MainTabResults.projectKey, lifecycleOwner, callback)
    }

    fun onTimesheetResult(lifecycleOwner: LifecycleOwner, callback: () -> Unit): Unit {
        listen(MainTabResults.timesheetKey, lifecycleOwner, callback)
    }
}
