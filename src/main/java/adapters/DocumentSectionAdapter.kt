/*
 * Holds one list of item view data, replaced whole by setSectionData. The row count, the index
 * titles and each bound row all read that list by position, so they agree only because the list
 * swap and the notify happen together. Each row shows text or its fallback, and a tap hands the
 * bound item to onItemClick.
 */
package adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.itemlist.ItemListItemViewData
import app.itemlist.ItemListViewData
import app.model3.TextWithFallbackData
import com.allator.probuild.R
import com.allator.probuild.app.ui.widget.SectionedIndexLayout

/**
 * The price list's rows for ItemListFragment (named by it, not in the tree): each item's name,
 * description and rate; the name also gives SectionedIndexLayout its index letter.
 */
class DocumentSectionAdapter(
    private val onItemClick: (ItemListItemViewData) -> Unit,
) : RecyclerView.Adapter<DocumentSectionAdapter.RowHolder>(), SectionedIndexLayout.SectionTitleProvider {

    /**
     * The three views are looked up once per inflated row and then reused on every rebind;
     * item_price_row must contain these ids.
     */
    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameText: TextView = view.findViewById(R.id.item_row_name)
        val descriptionText: TextView = view.findViewById(R.id.item_row_description)
        val rateText: TextView = view.findViewById(R.id.item_row_rate)
    }

    private var items: List<ItemListItemViewData> = emptyList()

    @SuppressLint("NotifyDataSetChanged")
    fun setSectionData(viewData: ItemListViewData) {
        items = viewData.items
        // No diff is computed, so every row is redrawn; the lint warning for that is suppressed
        // above.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * Reads only text, not the fallback, so a name with null text gives an empty title even though
     * the row shows its fallback.
     */
    override fun titleAt(position: Int): String = items[position].name.text.orEmpty()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_price_row, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val item = items[position]
        holder.nameText.text = item.name.show()
        holder.descriptionText.text = item.description.show()
        holder.rateText.text = item.rate.show()
        // The listener captures this item, so rebinding the holder replaces it with the new row's
        // item.
        holder.itemView.setOnClickListener { onItemClick(item) }
    }

    /**
     * Text wins; null text shows the fallback, and both null leaves the view blank.
     */
    private fun TextWithFallbackData.show(): String = text ?: fallback.orEmpty()
}
