package app.ui2

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import app.core.Logger2
import com.allator.probuild.R
import app.navigation.NavigationActionArgs

val Fragment.host: Fragment get() = this

/**
 * Safely navigates with [directions], applying default animations and optional
 * customizations via [customizeBuilder].
 *
 * This function sets standard animations for transitions and allows additional
 * customization through an optional builder function. It wraps the navigation logic
 * in a try-catch block and logs any exception that occurs during navigation.
 *
 * @param customizeBuilder A function to customize the [NavOptions.Builder] before the navigation occurs.
 *                         This allows you to modify properties like animations, pop behaviors, and more.
 *                         Example usage:
 *                         ```
 *                         navigateSafely(directions) {
 *                             setLaunchSingleTop(true)
 *                         }
 *                         ```
 */
fun Fragment.navigateSafely(
    directions: NavigationActionArgs,
    customizeBuilder: NavOptions.Builder.() -> Unit = {},
) {
    try {
        // customizeBuilder runs after the default animations, so it can override any of them.
        val options =
            NavOptions.Builder()
                .setEnterAnim(R.anim.slide_from_right)
                .setExitAnim(R.anim.slide_to_left)
                .setPopEnterAnim(R.anim.slide_from_left)
                .setPopExitAnim(R.anim.slide_to_right)
                .apply(customizeBuilder)
                .build()

        // A missing NavController or a failing navigate call is logged and swallowed, not thrown.
        this.findNavController().navigate(directions.actionId, directions.arguments, options)
    } catch (e: Exception) {
        Logger2.error(e.message.orEmpty(), e)
    }
}

/**
 * Safely navigates with [directions] if the current navigation destination ID matches
 * the specified [currentDestId].
 *
 * This function checks if the current navigation destination (of the [NavController]) matches
 * the given [currentDestId] before triggering navigation. If the IDs do not match,
 * the navigation action is ignored.
 *
 * @param currentDestId The destination ID that must match the current navigation destination. The destination
 *   id can be obtained using [NavDestination.id] or using auto-generated androidx navigation key e.g. for initial destination
 *   ```
 *   navController.currentDestination?.id == R.id.my_fragment
 *   ```
 */
fun Fragment.navigateIfNotCurrent(@IdRes currentDestId: Int, directions: NavigationActionArgs) {
    // Navigates only while the current destination equals currentDestId; a null destination never
    // matches. findNavController is outside any try here, so a missing controller throws.
    if (findNavController().currentDestination?.id == currentDestId) {
        navigateSafely(directions)
    }
}

fun Fragment.setupToolbar(
    toolbar: Toolbar,
    onNavigateHandler: (() -> Unit)? = null,
) {
    val navController = findNavController()

    NavigationUI.setupWithNavController(
        toolbar,
        navController,
        AppBarConfiguration.Builder()
            .setFallbackOnNavigateUpListener {
                // Up with nothing left to pop finishes the activity; returning true marks the up
                // action as handled.
                if (!navController.navigateUp()) {
                    requireActivity().finish()
                }
                true
            }
            .build(),
    )

    // A handler replaces the click listener installed by setupWithNavController, so up navigation
    // no longer runs on its own.
    onNavigateHandler?.let {
        toolbar.setNavigationOnClickListener { onNavigateHandler() }
    }

    val baseActivity = requireActivity()
    // Only an AppCompatActivity can take the toolbar as its action bar; other activities skip
    // this.
    if (baseActivity is AppCompatActivity) {
        baseActivity.setSupportActionBar(toolbar)
    }
}
