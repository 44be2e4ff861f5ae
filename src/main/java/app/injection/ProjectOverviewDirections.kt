/*
 * Builds the navigation arguments for a project overview as a private action holding only the
 * project key, which it compares, hashes and prints by.
 */
package app.injection

import android.os.Bundle
import app.navigation.NavigationActionArgs

abstract class ProjectOverviewDirections {
    companion object Factory {
        fun create(projectKey: String): NavigationActionArgs {
            return ProjectOverviewAction(projectKey)
        }
    }

    /**
     * Action to the start destination, carrying the project key.
     */
    private class ProjectOverviewAction(private val projectKey: String) :
        NavigationActionArgs {
        /**
         * This is the same fixed id as the other Directions actions shown; they differ only in the
         * arguments they carry.
         */
        override fun getActionId(): Int {
            return 2131297230
        }

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("projectKey", projectKey)
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ProjectOverviewAction) return false
            if (projectKey != other.projectKey) return false
            return true
        }

        /**
         * With one field the hash is just the key's hash, which stays consistent with equals.
         */
        override fun hashCode(): Int {
            var result = projectKey.hashCode()
            return result
        }

        override fun toString(): String {
            return "StartDestination(projectKey=$projectKey)"
        }
    }
}
