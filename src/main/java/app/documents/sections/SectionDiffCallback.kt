package app.documents.sections

import androidx.recyclerview.widget.DiffUtil
import timesheet.viewdata.TimesheetUserListViewData

class SectionDiffCallback(
    private val oldListViewData: TimesheetUserListViewData,
    private val newListViewData: TimesheetUserListViewData
): DiffUtil.Callback() {

    /**
     * True only when the whole items are equal, while b compares userKey alone.
     */
    override fun a(oldItemPosition: Int, newItemPosition: Int) = oldListViewData.items[oldItemPosition] == newListViewData.items[newItemPosition]

    override fun b(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldViewData = oldListViewData.items[oldItemPosition]
        val newViewData = newListViewData.items[newItemPosition]

        return oldViewData.userKey == newViewData.userKey
    }

    override fun d() = newListViewData.items.size

    override fun e() = oldListViewData.items.size

    override fun c(oldItemPosition: Int, newItemPosition: Int): Any? {
        // Always a non-null empty string, so every reported change carries a payload.
        val result = ""

        return result
    }
}
