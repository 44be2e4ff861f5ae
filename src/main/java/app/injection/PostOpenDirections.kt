/*
 * Builds navigation arguments for opening a project post. The Factory's create wraps the project
 * key, post key and mode in a private action, whose getArguments packs them into a Bundle on
 * demand. The action compares and hashes by value, so equal inputs give equal actions.
 */
package app.injection

import android.os.Bundle
import android.os.Parcelable
import com.allator.probuild.app.projects.model.PostOpenMode
import java.io.Serializable
import app.navigation.NavigationActionArgs

abstract class PostOpenDirections {
    companion object Factory {
        fun create(
            projectKey: String,
            postKey: String,
            postOpenMode: PostOpenMode,
        ): NavigationActionArgs {
            return PostOpenAction(projectKey, postKey, postOpenMode)
        }
    }

    /**
     * Action to the start destination, opening a post of a project in the given mode.
     */
    private class PostOpenAction(
        private val projectKey: String,
        private val postKey: String,
        private val postOpenMode: PostOpenMode,
    ) : NavigationActionArgs {
        /**
         * This fixed id is the same one returned by every other Directions action shown here.
         */
        override fun getActionId(): Int {
            return 2131297230
        }

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("projectKey", projectKey)
            result.putString("postKey", postKey)
            // The mode type is checked each time this runs, with Parcelable checked first, so a
            // type implementing both is stored as a Parcelable; an enum is Serializable and takes
            // the second branch.
            if (Parcelable::class.java.isAssignableFrom(PostOpenMode::class.java)) {
                result.putParcelable("postOpenMode", postOpenMode as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(PostOpenMode::class.java)) {
                result.putSerializable("postOpenMode", postOpenMode as Serializable)
            } else {
                // Reached only when the type is neither, and then on every getArguments call
                // rather than when the action is constructed.
                throw UnsupportedOperationException(
                    PostOpenMode::class.java.name + " must implement Parcelable or " +
                            "Serializable or must be an Enum."
                )
            }
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PostOpenAction) return false
            if (projectKey != other.projectKey) return false
            if (postKey != other.postKey) return false
            if (postOpenMode != other.postOpenMode) return false
            return true
        }

        /**
         * Combines the three hashes with multiplier 31 in declaration order, over the same fields
         * that equals compares.
         */
        override fun hashCode(): Int {
            var result = projectKey.hashCode()
            result = 31 * result + `postKey`.hashCode()
            result = 31 * result + postOpenMode.hashCode()
            return result
        }

        override fun toString(): String {
            return "StartDestination(projectKey=$projectKey, postKey=$postKey, postOpenMode=$postOpenMode)"
        }
    }
}
