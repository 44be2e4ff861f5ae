/*
 * Rebuilds the timesheet user list's one required argument, projectKey, from a Bundle or a
 * SavedStateHandle. Both paths throw IllegalArgumentException when the key is absent or holds
 * null.
 */
package com.allator.probuild.app.projects.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle

data class ProjectTimesheetUserListFragmentArgs(
  val projectKey: String
) {
  companion object {
    fun fromBundle(bundle: Bundle): ProjectTimesheetUserListFragmentArgs {
      bundle.setClassLoader(ProjectTimesheetUserListFragmentArgs::class.java.classLoader)
      val projectKey : String?
      if (bundle.containsKey("projectKey")) {
        projectKey = bundle.getString("projectKey")
        if (projectKey == null) {
          throw IllegalArgumentException("Argument \"projectKey\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"projectKey\" is missing and does not have an android:defaultValue")
      }
      return ProjectTimesheetUserListFragmentArgs(projectKey)
      }

    /**
     * Applies the same rule as fromBundle, without the class loader step.
     */
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ProjectTimesheetUserListFragmentArgs {
      val projectKey : String?
      if (savedStateHandle.contains("projectKey")) {
        projectKey = savedStateHandle["projectKey"]
        if (projectKey == null) {
          throw IllegalArgumentException("Argument \"projectKey\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"projectKey\" is missing and does not have an android:defaultValue")
      }
      return ProjectTimesheetUserListFragmentArgs(projectKey)
      }
    }
  }
