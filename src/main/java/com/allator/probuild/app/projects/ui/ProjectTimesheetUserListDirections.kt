/*
 * Builds the single action from the timesheet user list to one user's timesheet. It carries
 * projectKey and userKey in a Bundle under the key names that ProjectTimesheetUserFragmentArgs
 * reads.
 */
package com.allator.probuild.app.projects.ui

import android.os.Bundle
import com.allator.probuild.R
import app.navigation.NavigationActionArgs

abstract class ProjectTimesheetUserListDirections private constructor() {
  private data class ProjectTimesheetUserListToUserAction(
    private val projectKey: String,
    private val userKey: String
  ) : NavigationActionArgs {
    override fun getActionId(): Int = R.id.action_projectTimesheetUserListFragment_to_projectTimesheetUserFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      // Both keys must be written, because the receiving fromBundle throws if either one is absent
      // or null.
      val result = Bundle()
      result.putString("projectKey", this.projectKey)
      result.putString("userKey", this.userKey)
      return result
    }

    override fun toString(): String =
        "ActionProjectTimesheetUserListFragmentToProjectTimesheetUserFragment(projectKey=$projectKey, userKey=$userKey)"
  }

  companion object {
    fun projectTimesheetUserAction(projectKey: String, userKey: String): NavigationActionArgs =
        ProjectTimesheetUserListToUserAction(projectKey, userKey)
  }
}
