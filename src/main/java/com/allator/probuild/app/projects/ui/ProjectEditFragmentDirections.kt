/*
 * Defines the navigation actions out of the project edit screen, reachable only through the
 * companion because the outer class has a private constructor. toProjectMemberList returns an
 * anonymous action with an empty Bundle. toLocationPicker wraps the action id in ActionOnlyArgs.
 * toProjectMemberListEdit returns ActionToProjectMemberListEdit, which carries the project key and
 * the new-project flag.
 */
package com.allator.probuild.app.projects.ui

import android.os.Bundle
import app.navigation.NavigationActionArgs
import com.allator.probuild.app.navigation.ActionOnlyArgs
import com.allator.probuild.R

abstract class ProjectEditFragmentDirections private constructor() {
  private class ActionToProjectMemberListEdit(
    private val projectKey: String,
    private val isNewProject: Boolean
  ) : NavigationActionArgs {
    override fun getActionId(): Int = R.id.action_projectEditFragment_to_projectMemberListEdit

    /**
     * The Bundle keys are the names the arguments are read back by. Renaming one on only one side
     * loses that value.
     */
    override fun getArguments(): Bundle {
        val returnBundle = Bundle()
        returnBundle.putString("projectKey", projectKey)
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
     * The flag adds Boolean's hash, 1231 for true or 1237 for false, so the same key gives
     * hash(projectKey)*31+1231 as a new project and +1237 otherwise.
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
     * This action carries no arguments.
     */
    fun toProjectMemberList(): NavigationActionArgs = object : NavigationActionArgs {
        override fun getActionId(): Int = R.id.action_projectEditFragment_to_projectMemberList

        override fun getArguments(): Bundle = Bundle()
    }

    /** The location picker, whose picked place comes back to the editor. */
    fun toLocationPicker(): NavigationActionArgs = ActionOnlyArgs(R.id.action_projectEditFragment_to_locationPicker)

    fun toProjectMemberListEdit(projectKey: String, isNewProject: Boolean): NavigationActionArgs =
        ProjectEditFragmentDirections.ActionToProjectMemberListEdit(projectKey, isNewProject)
  }
}
