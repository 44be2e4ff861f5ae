package app.documents.sections

import androidx.recyclerview.widget.DiffUtil
import timesheet.viewdata.TimesheetUserViewData

class ViewDataDiffCallback(
        private val oldViewData: TimesheetUserViewData,
        private val newViewData: TimesheetUserViewData
): DiffUtil.Callback() {

        /**
         * True only when the whole items are equal, while b compares viewKey alone.
         */
        override fun a(oldItemPosition: Int, newItemPosition: Int) = oldViewData.items[oldItemPosition] == newViewData.items[newItemPosition]

    override fun b(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldViewData = oldViewData.items[oldItemPosition]
        val newViewData = newViewData.items[newItemPosition]

        return oldViewData.viewKey == newViewData.viewKey
    }

    override fun d() = newViewData.items.size

    override fun e() = oldViewData.items.size

    override fun c(oldItemPosition: Int, newItemPosition: Int): Any? {
        // Always a non-null empty string, so every reported change carries a payload.
        val result = ""

        return result
    }
}
