/*
 * Compares two lists of FileViewData for DiffUtil. Items match by equality, and their contents
 * count as unchanged when info.path is equal. Each change carries an empty-string payload, so the
 * bound holder receives a non-empty payload list. A null list has size 0.
 */
package app.documents.list

import androidx.recyclerview.widget.DiffUtil
import app.model3.FileViewData

class ListItemDiffCallback(
    private val oldItems: List<FileViewData>?,
    private val newItems: List<FileViewData>?,
) : DiffUtil.Callback() {

    override fun areItemsTheSame(
        oldItemPosition: Int,
        newItemPosition: Int
    ): Boolean {
        val oldItem = oldItems?.get(oldItemPosition)
        val newItem = newItems?.get(newItemPosition)
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldItems?.get(oldItemPosition)
        val newItem = newItems?.get(newItemPosition)
        return oldItem?.info?.path == newItem?.info?.path
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return ""
    }

    override fun getOldListSize(): Int {
        return oldItems?.size ?: 0
    }

    override fun getNewListSize(): Int {
        return newItems?.size ?: 0
    }
}
