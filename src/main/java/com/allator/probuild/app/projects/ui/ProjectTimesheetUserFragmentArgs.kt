/*
 * Rebuilds a fragment's two required string arguments, projectKey and userKey, from either a
 * Bundle or a SavedStateHandle. Both factories check projectKey first and then userKey. They throw
 * IllegalArgumentException as soon as a key is absent or holds null, so a returned instance always
 * has both strings. The key names match those written by ProjectTimesheetUserListDirections.
 */
package com.allator.probuild.app.projects.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle

data class ProjectTimesheetUserFragmentArgs(
  val projectKey: String,
  val userKey: String
) {
  companion object {
    fun fromBundle(bundle: Bundle): ProjectTimesheetUserFragmentArgs {
      // Sets the class loader before any read, so that unparcelling the Bundle uses this app's
      // loader.
      bundle.setClassLoader(ProjectTimesheetUserFragmentArgs::class.java.classLoader)
      val projectKey : String?
      if (bundle.containsKey("projectKey")) {
        projectKey = bundle.getString("projectKey")
        if (projectKey == null) {
          throw IllegalArgumentException("Argument \"projectKey\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"projectKey\" is missing and does not have an android:defaultValue")
      }
      val userKey : String?
      if (bundle.containsKey("userKey")) {
        userKey = bundle.getString("userKey")
        if (userKey == null) {
          throw IllegalArgumentException("Argument \"userKey\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"userKey\" is missing and does not have an android:defaultValue")
      }
      return ProjectTimesheetUserFragmentArgs(projectKey, userKey)
      }

    /**
     * Applies the same rules and key order as fromBundle but reads from the saved state, so no
     * class loader setup is done here.
     */
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ProjectTimesheetUserFragmentArgs {
      val projectKey : String?
      if (savedStateHandle.contains("projectKey")) {
        projectKey = savedStateHandle["projectKey"]
        if (projectKey == null) {
          throw IllegalArgumentException("Argument \"projectKey\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"projectKey\" is missing and does not have an android:defaultValue")
      }
      val userKey : String?
      if (savedStateHandle.contains("userKey")) {
        userKey = savedStateHandle["userKey"]
        if (userKey == null) {
          throw IllegalArgumentException("Argument \"userKey\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"userKey\" is missing and does not have an android:defaultValue")
      }
      return ProjectTimesheetUserFragmentArgs(projectKey, userKey)
      }
    }
  }
