/*
 * Compares the item lists of two TimesheetUserViewData snapshots for DiffUtil, as ViewDataAdapter
 * uses it, and reads only their items; header and timesheet rows are told apart by viewKey alone.
 */
package app.documents.sections

import androidx.recyclerview.widget.DiffUtil
import timesheet.viewdata.TimesheetUserViewData

class ViewDataDiffCallback(
        private val oldViewData: TimesheetUserViewData,
        private val newViewData: TimesheetUserViewData
): DiffUtil.Callback() {

        /**
         * True only when the whole items are equal, while areItemsTheSame compares viewKey alone.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldViewData.items[oldItemPosition] == newViewData.items[newItemPosition]

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldViewData = oldViewData.items[oldItemPosition]
        val newViewData = newViewData.items[newItemPosition]

        return oldViewData.viewKey == newViewData.viewKey
    }

    override fun getNewListSize() = newViewData.items.size

    override fun getOldListSize() = oldViewData.items.size

    /**
     * Every matched row with changed contents gets a non-null payload, so it reaches
     * onBindViewHolder with a non-empty payloads list.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val result = ""

        return result
    }
}
