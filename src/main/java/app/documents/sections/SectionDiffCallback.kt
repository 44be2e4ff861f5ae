/*
 * Compares the item lists of two TimesheetUserListViewData snapshots for DiffUtil, as
 * SectionAdapter uses it, and reads only their items, never the other fields of the snapshots.
 */
package app.documents.sections

import androidx.recyclerview.widget.DiffUtil
import timesheet.viewdata.TimesheetUserListViewData

class SectionDiffCallback(
    private val oldListViewData: TimesheetUserListViewData,
    private val newListViewData: TimesheetUserListViewData
): DiffUtil.Callback() {

    /**
     * True only when the whole items are equal, while areItemsTheSame compares userKey alone.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldListViewData.items[oldItemPosition] == newListViewData.items[newItemPosition]

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldViewData = oldListViewData.items[oldItemPosition]
        val newViewData = newListViewData.items[newItemPosition]

        return oldViewData.userKey == newViewData.userKey
    }

    override fun getNewListSize() = newListViewData.items.size

    override fun getOldListSize() = oldListViewData.items.size

    /**
     * Returns a non-null payload for every matched row whose contents differ. The change then
     * reaches onBindViewHolder with a non-empty payloads list, and the default item animator
     * reuses the same holder.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val result = ""

        return result
    }
}
