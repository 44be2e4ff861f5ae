/*
 * Exposes a factory for argument-free navigation directions that trigger the create_document
 * action.
 */
package com.allator.probuild.app.documents.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.allator.probuild.R

public abstract class DocumentListDirections {
  public companion object {
    /**
     * Builds a fresh directions object on every call.
     */
    public fun createDocumentAction(): NavDirections =
        ActionOnlyNavDirections(R.id.create_document)
  }
}
