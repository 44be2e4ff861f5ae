/*
 * Shows a project card for an element: the project's name, archived text and not-added text each
 * go into their own text view, and any that is null or empty is hidden. Tapping the name sends the
 * project key as the element's default text through putTextDefault. The listener set in init
 * passes this holder to notifyClick, so a tap reads whatever bind stored most recently.
 */
package com.allator.probuild.app.documents.ui.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.allator.probuild.R
import com.allator.probuild.app.util.DrawableTintUtils
import app.database2.DatabasePaths
import app.databinding.TextCardBinding
import app.document.args.KeyValueStore
import app.ui.model.ElementViewData

class CardDetailViewHolder private constructor(
    private val binding: TextCardBinding,
    pathProvider: DatabasePaths,
    elementCallback: KeyValueStore
) : BaseElementViewHolder(binding.root, pathProvider, elementCallback) {

    private var viewData: ElementViewData? = null

    init {
        binding.cardValue.setOnClickListener { notifyClick(this, elementCallback, it) }
        // Tints the name view's relative compound drawables blue once, at creation, so rebinding
        // does not repeat the tint.
        DrawableTintUtils.tintDrawables(
            itemView.context,
            binding.cardValue.compoundDrawablesRelative,
            R.color.blue
        )
    }
    fun bind(newViewData: ElementViewData) {
        viewData = newViewData

        val project = newViewData.project
        binding.cardValue.text = project?.projectName
        // Also hidden when the project itself is null, since the safe call yields null and
        // isNullOrEmpty is then true.
        binding.cardValue.visibility =
            if (project?.projectName.isNullOrEmpty()) View.GONE else View.VISIBLE

        binding.cardTitle.text = project?.archivedText
        binding.cardTitle.visibility =
            if (project?.archivedText.isNullOrEmpty()) View.GONE else View.VISIBLE

        binding.cardValueEnd.text = project?.notAddedText
        binding.cardValueEnd.visibility =
            if (project?.notAddedText.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    companion object {

        private fun notifyClick(
            holder: CardDetailViewHolder,
            elementCallback: KeyValueStore,
            view: View
        ) {
            // Does nothing before the first bind, or when the project or its key is null.
            holder.viewData?.let { data ->
                data.project?.projectKey?.let { text ->
                    elementCallback.putTextDefault(data.elementKey, text)
                }
            }
        }

        fun create(
            parent: ViewGroup,
            pathProvider: DatabasePaths,
            elementCallback: KeyValueStore
        ): CardDetailViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val binding = TextCardBinding.inflate(inflater, parent, false)

            return CardDetailViewHolder(binding, pathProvider, elementCallback)
        }
    }

}
