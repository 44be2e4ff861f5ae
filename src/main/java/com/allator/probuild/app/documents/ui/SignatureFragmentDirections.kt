package com.allator.probuild.app.documents.ui

import android.os.Bundle
import androidx.core.os.bundleOf
import app.navigation.NavigationActionArgs
import com.allator.probuild.app.common.data.FileMetadata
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
     * The document editor's way to the signature pad (a global action of the document graph), with the
     * stored signature file that the pad opens with (null for a new signature).
     */
    fun actionToSignature(stateSignatureFile: FileMetadata?): NavigationActionArgs = object : NavigationActionArgs {
        override fun getActionId(): Int = R.id.action_to_signature
        override fun getArguments(): Bundle = bundleOf("stateSignatureFile" to stateSignatureFile)
    }
  }
}
