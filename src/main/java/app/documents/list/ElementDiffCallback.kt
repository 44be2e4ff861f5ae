/*
 * Tells DiffUtil how the element lists of two DocumentEditViewData snapshots differ. Elements are
 * matched by full equality and compared on viewKey, type and row key. Each change is reported with
 * an empty-string payload, which makes the adapter do a partial rebind. A null snapshot or a null
 * element list counts as empty.
 */
package app.documents.list

import androidx.recyclerview.widget.DiffUtil
import app.viewdata2.DocumentEditViewData

class ElementDiffCallback(
    private val oldSnapshot: DocumentEditViewData?,
    private val newSnapshot: DocumentEditViewData?,
) : DiffUtil.Callback() {

    override fun areItemsTheSame(
        oldIndex: Int,
        newIndex: Int,
    ): Boolean {
        val oldItem = oldSnapshot?.elements?.get(oldIndex)
        val newItem = newSnapshot?.elements?.get(newIndex)
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldSnapshot?.elements?.get(oldItemPosition)
        val newItem = newSnapshot?.elements?.get(newItemPosition)
        return oldItem?.viewKey == newItem?.viewKey
                && oldItem?.type == newItem?.type
                && oldItem?.row?.rowEltaTecKey == newItem?.row?.rowEltaTecKey
    }

    /**
     * The payload is non-null, so every change notification carries one.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return ""
    }

    override fun getOldListSize(): Int {
        return oldSnapshot?.elements?.size ?: 0
    }

    override fun getNewListSize(): Int {
        return newSnapshot?.elements?.size ?: 0
    }
}
