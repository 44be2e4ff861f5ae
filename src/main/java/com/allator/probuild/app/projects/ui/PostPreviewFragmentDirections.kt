/*
 * Builds the navigation action that takes the post preview screen to the post edit screen. Callers
 * get it only through the companion's create, since the outer constructor is private. create
 * returns an ActionToPostEditFragment typed as NavigationActionArgs. Its getActionId names the
 * graph action, and getArguments packs the four keys into a Bundle by string name. Equality and
 * hashing cover all four keys.
 */
package com.allator.probuild.app.projects.ui

import android.os.Bundle
import app.navigation.NavigationActionArgs
import com.allator.probuild.R

abstract class PostPreviewFragmentDirections private constructor() {
  private class ActionToPostEditFragment(
    private val projectKey: String,
    private val postKey: String?,
    private val actionKeyOnFirstLoad: String?,
    private val documentKeyToAdd: String?
  ) : NavigationActionArgs {
    override fun getActionId(): Int = R.id.action_postPreviewFragment_to_postEditFragment

    /**
     * A fresh Bundle is built on every call. Null keys are stored as entries with a null value
     * rather than left out.
     */
    override fun getArguments(): Bundle {
        val returnBundle = Bundle()
        returnBundle.putString("projectKey", projectKey)
        returnBundle.putString("postKey", postKey)
        returnBundle.putString("actionKeyOnFirstLoad", actionKeyOnFirstLoad)
        returnBundle.putString("documentKeyToAdd", documentKeyToAdd)
        return returnBundle
      }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ActionToPostEditFragment) return false

      if (projectKey != other.projectKey) return false
      if (postKey != other.postKey) return false
      if (actionKeyOnFirstLoad != other.actionKeyOnFirstLoad) return false
      if (documentKeyToAdd != other.documentKeyToAdd) return false

      return true
    }

    /**
     * projectKey is non-null, so it seeds the hash directly. Each nullable key adds 0 when null,
     * so a null postKey and one whose hash is 0 fall into the same bucket.
     */
    override fun hashCode(): Int {
      var result = projectKey.hashCode()
      result = 31 * result + (postKey?.hashCode() ?: 0)
      result = 31 * result + (actionKeyOnFirstLoad?.hashCode() ?: 0)
      result = 31 * result + (documentKeyToAdd?.hashCode() ?: 0)
      return result
    }

    override fun toString(): String =
        "ActionPostPreviewFragmentToPostEditFragment(projectKey=$projectKey, postKey=$postKey, actionKeyOnFirstLoad=$actionKeyOnFirstLoad, documentKeyToAdd=$documentKeyToAdd)"
  }

  companion object {
    fun create(
      projectKey: String,
      postKey: String?,
      actionKeyOnFirstLoad: String?,
      documentKeyToAdd: String?
    ): NavigationActionArgs =
        PostPreviewFragmentDirections.ActionToPostEditFragment(
            projectKey, postKey, actionKeyOnFirstLoad, documentKeyToAdd)
  }
}
