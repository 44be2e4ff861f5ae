/*
 * Builds the navigation action that opens the document list and packs the isSelecting flag into
 * its argument Bundle. Callers go through the companion factory, which hides the concrete class.
 */
package com.allator.probuild.app.documents.ui

import android.os.Bundle
import com.allator.probuild.R
import app.navigation.NavigationActionArgs

abstract class DocumentAllListFragmentDirections {
    private data class ActionToDocumentAllListFragment(
        val isSelecting: Boolean
    ): NavigationActionArgs {
        override fun getActionId(): Int = R.id.action_to_documentAllListFragment
        override fun getArguments(): Bundle {
                val result = Bundle()
                // The flag is stored under the key "isSelecting".
                result.putBoolean("isSelecting", this.isSelecting)
                return result
            }
    }

    companion object {
        fun actionToDocumentAllListFragment(isSelecting: Boolean): NavigationActionArgs {
            return ActionToDocumentAllListFragment(isSelecting)
        }
    }
}
