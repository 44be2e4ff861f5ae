package com.allator.probuild.app.documents.ui

import app.navigation.NavigationActionArgs
import com.allator.probuild.app.navigation.ActionOnlyArgs
import com.allator.probuild.app.R

abstract class SignatureFragmentDirections {
  companion object {
    /**
     * Builds the action to the discard dialog; it takes no arguments.
     */
    fun createNavigationAction(): NavigationActionArgs =
        ActionOnlyArgs(R.id.action_signatureFragment_to_signatureDiscardDialog)

    /**
     * The document editor's way to the signature pad (a global action of the document graph).
     */
    fun actionToSignature(): NavigationActionArgs =
        ActionOnlyArgs(R.id.action_to_signature)
  }
}
