/*
 * Produces navigation arguments for starting with a project, holding the project key in a private
 * action. Its id, Bundle and equality behave like ProjectOverviewDirections, but the type check in
 * equals keeps the two kinds from ever being equal.
 */
package app.injection

import android.os.Bundle
import app.navigation.NavigationActionArgs

abstract class ProjectStartDirections {
    companion object Factory {
        fun create(projectKey: String): NavigationActionArgs {
            return ProjectStartAction(projectKey)
        }
    }

    /**
     * Action to the start destination, carrying the project key.
     */
    private class ProjectStartAction(private val projectKey: String) : NavigationActionArgs {
        override fun getActionId(): Int {
            return 2131297230
        }

        /**
         * A new Bundle is created on each call, so a caller that changes it does not affect later
         * calls.
         */
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("projectKey", projectKey)
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ProjectStartAction) return false
            if (projectKey != other.projectKey) return false
            return true
        }

        override fun hashCode(): Int {
            var result = projectKey.hashCode()
            return result
        }

        override fun toString(): String {
            return "StartDestination(projectKey=$projectKey)"
        }
    }
}
