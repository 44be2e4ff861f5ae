/*
 * Displays an element as an image card with a title from the label text and a subtitle from the
 * markupOrDiscount text. A tap on the lead note holder passes the bound element key to touchKey on
 * the base class's callback. The listener is attached once in init and looks up the stored data at
 * tap time.
 */
package com.allator.probuild.app.documents.ui.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.ImageTextCardBinding
import app.database2.DatabasePaths
import app.document.args.KeyValueStore
import app.ui.model.ElementViewData

class CardFileViewHolder private constructor(
    private val binding: ImageTextCardBinding,
    pathProvider: DatabasePaths,
    elementCallback: KeyValueStore
) : BaseElementViewHolder(binding.root, pathProvider, elementCallback) {

    private var viewData: ElementViewData? = null

    init {
        // Made visible once here; bind never changes it.
        binding.cardImage.visibility = View.VISIBLE
        binding.leadNoteHolder.setOnClickListener { notifyClick(this, elementCallback, it) }
    }
    fun bind(newViewData: ElementViewData) {
        viewData = newViewData

        binding.cardTitle.text = newViewData.labelText
        // Neither text view is hidden when its value is null; it simply shows empty text.
        binding.cardSubtitle.text = newViewData.markupOrDiscount?.text
    }

    companion object {

        private fun notifyClick(
            holder: CardFileViewHolder,
            elementCallback: KeyValueStore,
            view: View
        ) {
            holder.viewData?.let { data ->
                elementCallback.touchKey(data.elementKey)
            }
        }

        fun create(
            parent: ViewGroup,
            pathProvider: DatabasePaths,
            elementCallback: KeyValueStore
        ): CardFileViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val binding = ImageTextCardBinding.inflate(inflater, parent, false)

            return CardFileViewHolder(binding, pathProvider, elementCallback)
        }
    }

}
