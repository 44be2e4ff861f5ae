/*
 * Provides a cell with no content. create inflates the empty layout and hands the path provider
 * and callback to BaseElementViewHolder. The class adds no fields, listeners or bind method of its
 * own.
 */
package com.allator.probuild.app.documents.ui.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.database2.DatabasePaths
import app.document.args.KeyValueStore
import com.allator.probuild.R

class EmptyViewHolder private constructor(
        view: View,
        pathProvider: DatabasePaths,
        elementCallback: KeyValueStore
) : BaseElementViewHolder(view, pathProvider, elementCallback) {

    companion object {
        fun create(
            parent: ViewGroup,
            pathProvider: DatabasePaths,
            elementCallback: KeyValueStore
        ): EmptyViewHolder {
            return EmptyViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.cell_empty, parent, false),
                pathProvider,
                elementCallback
            )
        }
    }
}
