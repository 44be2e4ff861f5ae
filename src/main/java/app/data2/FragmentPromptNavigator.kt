package app.data2

import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import app.navigation.NavigationActionArgs
import app.ui2.hideKeyboard
import app.ui2.navigateSafely
import app.core.Logger2

/**
 * Tracks the visibility of the prompts shown by a fragment and navigates away from it.
 */
class FragmentPromptNavigator(
    private val fragment: Fragment?
) {
    /**
     * Read once at construction; viewLifecycleOwner throws if the fragment has no view yet.
     */
    private val lifecycleOwner = fragment?.viewLifecycleOwner

    private val statuses = mutableStateMapOf<String, PromptStatus>()

    /**
     * Mark a known prompt as hidden.
     *
     * @param key id of the prompt
     */
    fun hide(key: String) {
        // Unknown keys are ignored, so hiding never adds a prompt.
        statuses[key]?.let {
            statuses[key] = PromptStatus(visible = false)
        }
    }

    /**
     * Add or remove a prompt in the list.
     *
     * @param key id of the prompt
     * @param lastInGroup true to add the prompt, false to remove it
     */
    fun updatePrompt(key: String, lastInGroup: Boolean) {
        if (lastInGroup) {
            // A new prompt starts visible when any known prompt is visible.
            val isVisible =
                statuses.any { isStatusVisible(it.key) }
            // An existing prompt keeps its current visibility.
            statuses.getOrPut(key) { PromptStatus(visible = isVisible) }
        } else {
            statuses.remove(key)
        }
    }

    /**
     * Clear all prompts and navigate with [directions].
     *
     * @param directions navigation action to execute.
     * @param customizeBuilder customizes the navigation options.
     */
    fun navigate(
        directions: NavigationActionArgs,
        customizeBuilder: (NavOptions.Builder) -> Unit = {}
    ) {
        val localFragment = requireStartedFragment()
        // Cleared only after the started check passes, so a failed call leaves the statuses
        // intact.
        statuses.clear()
        localFragment.view?.let {
            it.hideKeyboard()
        }
        localFragment.navigateSafely(directions, customizeBuilder)
    }

    fun clearAndNavigateBack() {
        statuses.clear()
        navigateBack()
    }

    fun markAllVisible() {
        if (statuses.isEmpty()) {
            // With no prompts tracked there is nothing to show, so the screen is left instead.
            navigateBack()
        } else {
            // A separate map is built first, so the state map is not written while it is being
            // iterated.
            statuses.putAll(statuses.map { (key, _) -> key to PromptStatus(visible = true) }.toMap())
        }
    }


    /**
     * Observe whether a prompt is visible
     */
    fun getStatus(key: String): State<Boolean> {
        // Reads the state map, so observers update whenever this key's status changes.
        return derivedStateOf {
            isStatusVisible(key)
        }
    }

    private fun isStatusVisible(key: String): Boolean {
        return statuses[key]?.visible ?: false
    }


    private fun navigateBack() {
        val localFragment = requireStartedFragment()
        localFragment.view?.let { it.hideKeyboard() }
        try {
            // popBackStack returns false when nothing can be popped; the activity is finished
            // then.
            if (!localFragment.findNavController().popBackStack()) {
                localFragment.activity?.finish()
            }
        } catch (e: IllegalStateException) {
            Logger2.error(e.message.orEmpty(), e)
            localFragment.activity?.finish()
        }
    }

    private fun requireStartedFragment(): Fragment {
        val localFragment = fragment ?: throw IllegalStateException(
            "You must provide a valid fragment and call navigate back from a valid state"
        )

        val localState = lifecycleOwner?.lifecycle?.currentState
        // A null lifecycle owner or a state below STARTED fails this check.
        check(
            localState?.isAtLeast(Lifecycle.State.STARTED) == true
        ) {
            "You must provide a valid fragment and call navigate back from a valid state"
        }
        return localFragment
    }


    data class PromptStatus(val visible: Boolean)
}
