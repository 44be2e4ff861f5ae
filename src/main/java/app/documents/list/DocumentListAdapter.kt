/*
 * Shows a list of FileViewData in a RecyclerView. Rows come from the supplied ViewHolderFactory
 * and are bound only through the payload overload of onBindViewHolder. setItems swaps the list and
 * lets DiffUtil send the notifications, and stable ids come from each file's path hash.
 */
package app.documents.list

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.crypto2.StringEncryptor
import app.model3.FileViewData
import com.allator.probuild.app.documents.ui.viewholders.FileViewHolder

class DocumentListAdapter(
    private val dataEncryptor: StringEncryptor,
    private val viewHolderCreator: ViewHolderFactory
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until setItems is called; every reader here treats null as an empty list.
     */
    private var items: List<FileViewData>? = null

    init {
        setHasStableIds(true)
    }

    override fun getItemCount(): Int = items?.size ?: 0

    /**
     * The stable id is the path's hashCode widened to Long; a missing list, info or path gives 0.
     */
    override fun getItemId(position: Int): Long = items?.get(position)?.info?.path?.hashCode()?.toLong()
        ?: 0L

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return viewHolderCreator.createViewHolder(parent)
    }

    fun setItems(newItems: List<FileViewData>?) {
        val oldItems = items
        items = newItems

        // Runs after items is reassigned, so the adapter already reports the new size when the
        // notifications arrive; it must run on the main thread because it notifies the adapter.
        DiffUtil.calculateDiff(ListItemDiffCallback(oldItems, newItems))
                .dispatchUpdatesTo(this)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        val item = items?.get(position) ?: return
        if (holder is FileViewHolder) {
            // A non-empty payloads list marks a partial update and is passed on as the second
            // argument.
            holder.bindFile(item, payloads.isNotEmpty())
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        throw IllegalStateException("Not used, using payloads.")
    }

    interface ViewHolderFactory {
        fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder
    }
}
