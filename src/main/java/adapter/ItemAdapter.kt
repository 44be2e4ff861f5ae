/*
 * Shows the items of a TeamListViewData as ItemCardViewHolder cards, and every holder gets the
 * constructor's callback. submitData replaces the whole list and redraws every row. While no data
 * is set, the list is empty.
 */
package adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.card.ItemCardViewHolder
import app.team.TeamListItemViewData
import app.team.TeamListViewData

class ItemAdapter(callback: (TeamListItemViewData) -> Unit) : RecyclerView.Adapter<ItemCardViewHolder>() {
    private var source: TeamListViewData? = null
    private val listener = callback

    override fun getItemId(position: Int): Long {
        // The id is the item's hash code, so equal items get the same id. It is 0 when no data is
        // set.
        return source?.items?.get(position)?.hashCode()?.toLong() ?: 0
    }
    override fun getItemCount(): Int {
        return source?.items?.size ?: 0
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemCardViewHolder {
        return ItemCardViewHolder.create(parent,listener)
    }
    override fun onBindViewHolder(holder: ItemCardViewHolder, position: Int) {
        throw UnsupportedOperationException("Using payloads!")
    }
    /**
     * RecyclerView calls this payload overload. It ignores the payloads and always binds the whole
     * item, which is why the two-argument overload above is never reached.
     */
    override fun onBindViewHolder(holder: ItemCardViewHolder,position: Int,payloads: MutableList<Any>) {
        source?.items?.get(position)?.let {
            holder.bind(it)
        }
    }
    fun submitData(viewData: TeamListViewData?) {
        source = viewData
        notifyDataSetChanged()
    }
}
