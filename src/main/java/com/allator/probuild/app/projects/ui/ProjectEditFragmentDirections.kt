package com.allator.probuild.app.projects.ui

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.allator.probuild.R

/**
 * Cannot be instantiated. Directions come only from the companion factory methods.
 */
abstract class ProjectEditFragmentDirections private constructor() {
  private class ActionToProjectMemberListEdit(
    private val projectKey: String,
    private val isNewProject: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.action_projectEditFragment_to_projectMemberListEdit

    override val arguments: Bundle
      get() {
        val returnBundle = Bundle()
        returnBundle.putString("projectKey", projectKey)
        // Stored as a Boolean, so the receiving side must read it as a Boolean rather than a
        // string.
        returnBundle.putBoolean("isNewProject", isNewProject)
        return returnBundle
      }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ActionToProjectMemberListEdit) return false

      if (projectKey != other.projectKey) return false
      if (isNewProject != other.isNewProject) return false

      return true
    }

    /**
     * Combines both arguments with the usual 31 multiplier, matching the fields compared in
     * equals.
     */
    override fun hashCode(): Int {
      var result = projectKey.hashCode()
      result = 31 * result + isNewProject.hashCode()
      return result
    }

    override fun toString(): String =
        "ActionToProjectMemberListEdit(projectKey=$projectKey, isNewProject=$isNewProject)"
  }

  companion object {
    /**
     * This action carries no arguments, so the stock ActionOnlyNavDirections is enough.
     */
    fun toProjectMemberList(): NavDirections =
        ActionOnlyNavDirections(R.id.action_projectEditFragment_to_projectMemberList)

    fun toProjectMemberListEdit(projectKey: String, isNewProject: Boolean): NavDirections =
        ProjectEditFragmentDirections.ActionToProjectMemberListEdit(projectKey, isNewProject)
  }
}
