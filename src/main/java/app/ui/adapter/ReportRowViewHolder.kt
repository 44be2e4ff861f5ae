/*
 * Shows one item-list row in the summary layout. The factory inflates the binding, and bind copies
 * the view data's texts into it, hiding the middle text when there is no description.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemSummaryBinding
import app.itemlist.ItemListItemViewData

class ReportRowViewHolder private constructor(private val binding: ItemSummaryBinding) :
    RecyclerView.ViewHolder(binding.getRoot()) {
    fun bind(viewData: ItemListItemViewData) {
        binding.priceText.setText(viewData.name.text)
        binding.nameText.setText(viewData.description.text)
        // Only a null description collapses the view with GONE, so it takes no space; an empty
        // string still leaves it visible.
        binding.nameText.setVisibility(if ((viewData.description.text == null)) View.GONE else View.VISIBLE)
        binding.countText.setText(viewData.rate.text)
    }

    companion object Factory {
        fun create(parent: ViewGroup): ReportRowViewHolder {
            // attachToParent is false because RecyclerView attaches the item view itself.
            val binding = ItemSummaryBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false
            )

            return ReportRowViewHolder(binding)
        }
    }
}
