/*
 * Builds navigation arguments for starting a project's post screen, where only the project key is
 * required and the other three values may be null. create wraps them in a private action that
 * packs them into a Bundle when asked and compares by value.
 */
package app.injection

import android.os.Bundle
import app.navigation.NavigationActionArgs

abstract class PostStartDirections {
    companion object Factory {
        fun create(
            projectKey: String,
            postKey: String?,
            actionKeyOnFirstLoad: String?,
            documentKeyToAdd: String?,
        ): NavigationActionArgs {
            return PostStartAction(projectKey, postKey, actionKeyOnFirstLoad, documentKeyToAdd)
        }
    }

    /**
     * Action to the start destination, carrying the project key and optional post data.
     */
    private class PostStartAction(
        private val projectKey: String,
        private val postKey: String?,
        private val actionKeyOnFirstLoad: String?,
        private val documentKeyToAdd: String?,
    ) : NavigationActionArgs {
        override fun getActionId(): Int {
            return 2131297230
        }

        /**
         * putString accepts null, so absent values are stored as null entries under their keys
         * rather than left out.
         */
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("projectKey", projectKey)
            result.putString("postKey", postKey)
            result.putString("actionKeyOnFirstLoad", actionKeyOnFirstLoad)
            result.putString("documentKeyToAdd", documentKeyToAdd)
            return result
        }

        /**
         * Nullable fields count as equal when both sides are null.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PostStartAction) return false
            if (projectKey != other.projectKey) return false
            if (postKey != other.postKey) return false
            if (actionKeyOnFirstLoad != other.actionKeyOnFirstLoad) return false
            if (documentKeyToAdd != other.documentKeyToAdd) return false
            return true
        }

        override fun hashCode(): Int {
            var result = projectKey.hashCode()
            // Kotlin's hashCode on a nullable receiver gives 0 for null, so with postKey,
            // actionKeyOnFirstLoad and documentKeyToAdd all null the result is
            // projectKey.hashCode() times 29791 (31 cubed).
            result = 31 * result + `postKey`.hashCode()
            result = 31 * result + actionKeyOnFirstLoad.hashCode()
            result = 31 * result + documentKeyToAdd.hashCode()
            return result
        }

        override fun toString(): String {
            return "StartDestination(projectKey=$projectKey, postKey=$postKey, actionKeyOnFirstLoad=$actionKeyOnFirstLoad, documentKeyToAdd=$documentKeyToAdd)"
        }
    }
}
