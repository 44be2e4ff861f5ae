package com.allator.probuild.app.documents.ui

import X1.a_2
import X1.i_2
import com.allator.probuild.app.R

abstract class SignatureFragmentDirections {
  companion object {
    /**
     * Builds the action to the discard dialog; it takes no arguments.
     */
    fun createNavigationAction(): i_2 =
        a_2(R.id.action_signatureFragment_to_signatureDiscardDialog)
  }
}
