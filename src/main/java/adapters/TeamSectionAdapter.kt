/*
 * Keeps one list of client view data, replaced whole by setSectionData; the count, the index
 * titles and the bound rows all index into it. It reuses the price row layout and its ids: the
 * email goes in the description slot and the mobile phone in the rate slot. A tap passes the bound
 * client to onItemClick.
 */
package adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model3.TextWithFallbackData
import app.viewdata.client.ClientListItemViewData
import app.viewdata.client.ClientListViewData
import com.allator.probuild.R
import com.allator.probuild.app.ui.widget.SectionedIndexLayout

/**
 * The client list's rows for ClientListFragment (named by it, not in the tree): each client's name
 * and email, with the mobile phone at the end; the name also gives
 * SectionedIndexLayout its index letter.
 */
class TeamSectionAdapter(
    private val onItemClick: (ClientListItemViewData) -> Unit,
) : RecyclerView.Adapter<TeamSectionAdapter.RowHolder>(), SectionedIndexLayout.SectionTitleProvider {

    /**
     * The field names follow what the client row shows, but the ids belong to item_price_row:
     * item_row_description holds the email and item_row_rate holds the phone.
     */
    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameText: TextView = view.findViewById(R.id.item_row_name)
        val detailText: TextView = view.findViewById(R.id.item_row_description)
        val phoneText: TextView = view.findViewById(R.id.item_row_rate)
    }

    private var items: List<ClientListItemViewData> = emptyList()

    @SuppressLint("NotifyDataSetChanged")
    fun setSectionData(viewData: ClientListViewData) {
        items = viewData.items
        // Every row is redrawn on each new list, because no diff is computed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * fullName is used as is, with no fallback, so the index letter comes from the same text the
     * row shows.
     */
    override fun titleAt(position: Int): String = items[position].fullName

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_price_row, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val item = items[position]
        holder.nameText.text = item.fullName
        holder.detailText.text = item.email.show()
        holder.phoneText.text = item.mobilePhone.show()
        // The listener captures this client, so a rebind swaps it for the new one.
        holder.itemView.setOnClickListener { onItemClick(item) }
    }

    /**
     * An email or phone with null text shows its fallback; if both are null the field is blank.
     */
    private fun TextWithFallbackData.show(): String = text ?: fallback.orEmpty()
}
