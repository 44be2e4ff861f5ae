/*
 * Builds the navigation actions that leave the project member list preview: one goes to editing a
 * project, the other to a user profile. The companion factories hand back private action classes
 * typed only as NavigationActionArgs, so callers can neither build nor inspect them directly. Each
 * action pairs a generated action ID with a Bundle of arguments.
 */
package com.allator.probuild.app.projects.ui

import android.os.Bundle
import com.allator.probuild.R
import app.navigation.NavigationActionArgs

/**
 * The private constructor means this class is never instantiated; only its companion factories are
 * used.
 */
abstract class ProjectMemberListDirections private constructor() {
  private data class ProjectMemberListPreviewToEditAction(
    private val projectKey: String,
    private val isNewProject: Boolean
  ) : NavigationActionArgs {
    override fun getActionId(): Int = R.id.action_ProjectMemberList_preview_to_edit

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // The receiving screen must read these exact key strings.
      result.putString("projectKey", this.projectKey)
      result.putBoolean("isNewProject", this.isNewProject)
      return result
    }

    /**
     * Overrides the data-class default so logs show the action name instead of the class name.
     */
    override fun toString(): String =
        "ActionProjectMemberListPreviewToEdit(projectKey=$projectKey, isNewProject=$isNewProject)"
  }

  private data class ProjectMemberListPreviewToUserProfileAction(
    private val userKey: String
  ) : NavigationActionArgs {
    override fun getActionId(): Int = R.id.action_ProjectMemberList_preview_to_userProfile

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("userKey", this.userKey)
      return result
    }

    override fun toString(): String =
        "ActionProjectMemberListPreviewToUserProfile(userKey=$userKey)"
  }

  companion object {
    fun previewToEditAction(projectKey: String, isNewProject: Boolean): NavigationActionArgs =
        ProjectMemberListPreviewToEditAction(projectKey, isNewProject)

    fun previewToUserProfileAction(userKey: String): NavigationActionArgs =
        ProjectMemberListPreviewToUserProfileAction(userKey)
  }
}
