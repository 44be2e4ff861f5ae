/*
 * Base for the document element view holders: it keeps the KeyValueStore as elementCallback for
 * subclasses and exposes attach, focusLost, recycle and focusGained as public entry points that
 * forward to overridable hooks, which do nothing by default.
 */
package com.allator.probuild.app.documents.ui.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.database2.DatabasePaths
import app.document.args.KeyValueStore

abstract class BaseElementViewHolder(
    itemView: View,
    private val pathProvider: DatabasePaths,
    protected val elementCallback: KeyValueStore,
) : RecyclerView.ViewHolder(itemView) {

    protected open fun onAttach() {
        // noop
    }

    protected open fun onFocusLost() {
        // noop
    }

    protected open fun onFocusGained() {
        // noop
    }

    protected open fun onRecycle() {
        // noop
    }

    protected fun updateValue(elementKey: String, value: Boolean) {
        elementCallback.putFlag(elementKey, value)
    }

    fun attach() = onAttach()
    fun focusLost() = onFocusLost()
    fun recycle() = onRecycle()
    fun focusGained() = onFocusGained()

}
