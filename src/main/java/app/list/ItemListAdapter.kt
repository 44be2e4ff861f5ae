/*
 * Shows the entries of an ItemList in a RecyclerView, using one view type and ItemViewHolder for
 * every row. submitItems swaps in the new list, diffs old against new with DiffUtil matching rows
 * by id, and dispatches the resulting updates to this adapter. Binding happens only in the
 * payloads overload, which also sets a click listener that forwards clickable items to
 * onItemClick.
 */
package app.list

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.holder.ItemViewHolder
import app.model.ItemList
import app.model.ListItem
import app.scroll.ListDiffCallback

class ItemListAdapter(private val onItemClick: (ListItem) -> Unit) : RecyclerView.Adapter<ItemViewHolder>() {

    private var items: ItemList? = null

    override fun getItemViewType(position: Int): Int = 0

    override fun getItemCount(): Int = items?.items?.size ?: 0

    /**
     * Derived from the item's hashCode; when there is no list the id is 0.
     */
    override fun getItemId(position: Int): Long = (items?.items?.get(position)?.hashCode() ?: 0).toLong()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemViewHolder = ItemViewHolder.create(parent)

    override fun onBindViewHolder(
        holder: ItemViewHolder,
        position: Int
    ) {
        // All binding goes through the three-argument overload below, so reaching this one throws.
        throw IllegalStateException("Not used. Using payloads method.")
    }

    override fun onBindViewHolder(
        holder: ItemViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Payloads are ignored, so every bind redraws the whole row; a null list leaves the holder
        // untouched.
        val item = items?.items?.get(position)
        if (item != null) {
            bind(holder, item)
        }
    }

    private fun bind(holder: ItemViewHolder, item: ListItem) {
        holder.bind(item)
        holder.itemView.setOnClickListener { handleClick(item, it) }
    }

    fun submitItems(newItems: ItemList?) {
        val oldItems = this.items
        // The field is replaced before dispatching so getItemCount already reports the new size
        // when the update notifications arrive.
        this.items = newItems
        dispatchDiff(oldItems, newItems)
    }

    private fun handleClick(item: ListItem, view: View) {
        // Every row gets a listener, but clicks on non-clickable items do nothing.
        if (item.isClickable) {
            onItemClick(item)
        }
    }

    private fun dispatchDiff(
        old: ItemList?,
        new: ItemList?
    ) {
        val diffCallback = ListDiffCallback(old?.items, new?.items) { a, b -> areItemsSame(a, b) }
        // The diff is computed synchronously on the calling thread.
        val diff = DiffUtil.calculateDiff(diffCallback)
        diff.dispatchUpdatesTo(this)
    }

    private fun areItemsSame(a: ListItem, b: ListItem): Boolean = a.id == b.id

}
