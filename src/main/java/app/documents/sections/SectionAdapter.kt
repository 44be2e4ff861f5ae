/*
 * Feeds a RecyclerView with the rows of a TimesheetUserListViewData, each shown by an
 * AvatarItemViewHolder that reports clicks through the callback. The adapter starts with a
 * two-item placeholder, and setSectionData stores new data and diffs it against the previous data
 * with SectionDiffCallback. When the previous data is still the placeholder, its items first take
 * the new user keys by position, so the placeholder rows are updated in place rather than removed
 * and reinserted. Binding goes only through the payload overload.
 */
package app.documents.sections

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.AvatarItemViewHolder
import timesheet.viewdata.TimesheetUserListItemViewData
import timesheet.viewdata.TimesheetUserListViewData

class SectionAdapter(
        private val callback: (TimesheetUserListItemViewData) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts as the placeholder, so getItemCount is 2 before any data arrives.
     */
    private var sectionData = EMPTY_SECTION_DATA

    override fun getItemId(position: Int) = sectionData.items[position].hashCode().toLong()

    override fun getItemCount() = sectionData.items.size

    override fun getItemViewType(position: Int): Int = 0

    /**
     * RecyclerView calls the payload overload instead, so this path is reached only by a direct
     * call, and then it throws.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as AvatarItemViewHolder, position)
    }

    fun bindHolder(holder: AvatarItemViewHolder, position: Int) {
        throw IllegalStateException("Not used. Using payloads method.")
    }

    /**
     * Payloads are ignored; the whole item is bound every time.
     */
    fun bindHolderWithPayloads(holder: AvatarItemViewHolder, position: Int, payloads: MutableList<Any>) {
        holder.bind(sectionData.items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarItemViewHolder {
        return AvatarItemViewHolder.create(parent, callback)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        bindHolderWithPayloads(holder as AvatarItemViewHolder, position, payloads)
    }

    fun setSectionData(value: TimesheetUserListViewData) {
        val oldSectionData = sectionData
        sectionData = value

        diffAndDispatch(oldSectionData, value)
    }

    private fun diffAndDispatch(oldSectionData: TimesheetUserListViewData, newSectionData: TimesheetUserListViewData) {
        // Structural equality: true while the previous data still equals the placeholder. For
        // example, new keys a, b, c turn the placeholder keys 0, 1 into a, b, so rows 0 and 1 are
        // reported as changed and row 2 as inserted. A single new key a gives a, 1, so row 0
        // changes and row 1 is removed.
        if (oldSectionData == EMPTY_SECTION_DATA) {
            // Copy the new user keys onto the placeholder items before diffing.
            val updatedItems = oldSectionData.items.mapIndexed { index, item ->
                val updatedItem = newSectionData.items.getOrNull(index)
                item.copy(userKey = updatedItem?.userKey ?: item.userKey)
            }

            val updatedOldSectionData = oldSectionData.copy(items = updatedItems)
            DiffUtil.calculateDiff(SectionDiffCallback(updatedOldSectionData, newSectionData)).dispatchUpdatesTo(this)

        } else {
            // Dispatch to updates.
            DiffUtil.calculateDiff(SectionDiffCallback(oldSectionData, newSectionData)).dispatchUpdatesTo(this)
        }
    }

    companion object {

        const val DEFAULT_SPAN_COUNT = 8

        /**
         * Two items with distinct keys 0 and 1 and empty fields, not marked as loaded.
         */
        private val EMPTY_SECTION_DATA = run {
            val sectionItems = mutableListOf<TimesheetUserListItemViewData>()

            val count = 2
            for (i in 0 until count) {
                val item = TimesheetUserListItemViewData(
                        userKey = "$i",
                        avatar = null,
                        name = "",
                        totalTime = "",
                        isDeleted = false,
                        isMe = false,
                )
                sectionItems.add(item)
            }

            TimesheetUserListViewData(
                    title = "",
                    isLoaded = false,
                    items = sectionItems,
                    totalTimeLabel = "",
                    totalTime = "",
                    exportAllButtonText = null,
                    isPreparingExport = false
            )
        }
    }
}
