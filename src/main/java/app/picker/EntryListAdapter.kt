/*
 * Lists ListEntry rows, each with a title and an icon. setItems replaces the whole list and
 * redraws every row. Each holder reports clicks as an adapter position to this adapter, acting as
 * its ItemClickListener. The adapter then looks up the entry and passes it to the callback.
 * Binding runs through the payload overload, and payloads are ignored.
 */
package app.picker

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.allator.probuild.R
import app.databinding.ItemIconRowBinding
import model.ListEntry
import app.ui.adapters.ItemClickListener

class EntryListAdapter(
    private val callback: (ListEntry) -> Unit,
) : RecyclerView.Adapter<EntryListAdapter.EntryViewHolder>(), ItemClickListener {
    private var items: List<ListEntry>? = null

    override fun onItemClick(position: Int) {
        // A click can report NO_POSITION while the list is being rebound
        items?.getOrNull(position)?.let(callback)
    }

    /**
     * Entries that are equal share an id. If the list is null, Kotlin's null-safe hashCode gives
     * 0.
     */
    override fun getItemId(position: Int) = items?.get(position).hashCode().toLong()

    /**
     * A null list counts as empty, so no rows are bound until setItems gives a list.
     */
    override fun getItemCount() = items?.size ?: 0

    override fun onBindViewHolder(
        holder: EntryViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        bindHolderWithPayloads(holder, position, payloads)
    }

    override fun onBindViewHolder(
        holder: EntryViewHolder,
        position: Int,
    ) {
        bindHolder(holder, position)
    }

    fun bindHolder(
        holder: EntryViewHolder,
        position: Int,
    ) {
        throw IllegalStateException("Not used. Using payloads method.")
    }

    fun bindHolderWithPayloads(
        holder: EntryViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        // Payloads are ignored, so any update repaints the whole row. A null list binds nothing.
        items?.get(position)?.let(holder::bind)
    }

    /**
     * The adapter passes itself as the click listener, so row clicks come back to onItemClick.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ) = EntryViewHolder(
        ItemIconRowBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        ),
        this,
    )

    fun setItems(items: List<ListEntry>?) {
        this.items = items
        // Every row is rebound without diffing, so no item animations run.
        notifyDataSetChanged()
    }

    class EntryViewHolder(
        private val binding: ItemIconRowBinding,
        itemSelectedListener: ItemClickListener,
    ) : RecyclerView.ViewHolder(binding.root) {
        init {
            itemView.setOnClickListener {
                // The position is read at click time, not captured at bind time, so a row that has
                // moved still reports where it is now.
                itemSelectedListener.onItemClick(bindingAdapterPosition)
            }
        }

        fun bind(entry: ListEntry) {
            binding.titleText.text = entry.text
            // The icon is set on every bind because a recycled view keeps its previous image.
            binding.startIcon.setImageResource(
                if (entry.isAddress) R.drawable.outline_push_pin_24 else R.drawable.data_file_24
            )
        }
    }
}
