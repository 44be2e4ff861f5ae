package com.allator.probuild.app.documents.ui

import android.os.Bundle
import com.allator.probuild.R
import app.navigation.NavigationActionArgs

abstract class DocumentAllListFragmentDirections {
    private data class ActionToDocumentAllListFragment(
        val isSelecting: Boolean
    ): NavigationActionArgs {
        override val actionId: Int = R.id.action_to_documentAllListFragment
        override val arguments: Bundle
            get() {
                val result = Bundle()
                // The key must match the argument name the destination fragment reads.
                result.putBoolean("isSelecting", this.isSelecting)
                return result
            }
    }

    companion object {
        /**
         * Only entry point for this action; the data class stays private behind
         * NavigationActionArgs.
         */
        fun actionToDocumentAllListFragment(isSelecting: Boolean): NavigationActionArgs {
            return ActionToDocumentAllListFragment(isSelecting)
        }
    }
}
