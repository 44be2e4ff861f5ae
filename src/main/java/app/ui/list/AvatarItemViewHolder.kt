/*
 * Shows one timesheet user row in a RecyclerView. bind fills in the avatar, name and total time
 * and keeps the item, and a click on the row passes that kept item to the callback.
 */
package app.ui.list

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.allator.probuild.R
import app.databinding.DualItemBinding2
import app.ui.bind.AvatarBinder
import timesheet.viewdata.TimesheetUserListItemViewData

class AvatarItemViewHolder private constructor(
    private val binding: DualItemBinding2,
    private val callback: (TimesheetUserListItemViewData) -> Unit,
): RecyclerView.ViewHolder(binding.root) {

    companion object {

        fun create(parent: ViewGroup, callback: (TimesheetUserListItemViewData) -> Unit): AvatarItemViewHolder {
            val binding = DualItemBinding2.inflate(LayoutInflater.from(parent.context), parent, false)
            return AvatarItemViewHolder(binding, callback)
        }
    }

    /**
     * Null until the first bind, so a click before then does nothing.
     */
    private var item: TimesheetUserListItemViewData? = null

    private val avatarLoader = AvatarBinder(binding.titleText, binding.iconView)

    init {
        itemView.setOnClickListener { onItemClicked(it) }
    }

    private fun onItemClicked(view: View) {
        item?.let(callback)
    }

    fun bind(item: TimesheetUserListItemViewData) {
        this.item = item
        avatarLoader.bind(item.avatar)
        // INVISIBLE rather than GONE keeps the indicator's space, so rows line up whether or not
        // the user is clocked in.
        binding.thumbView.visibility = if (item.avatar?.isClockedIn == true) View.VISIBLE else View.INVISIBLE
        // A null isMe counts as not the current user and shows the plain name.
        binding.subtitleText.text = if (item.isMe == true) {
            itemView.context.getString(R.string.format_me, item.name)
        } else {
            item.name
        }
        binding.subtitleText.typeface = Typeface.create(binding.subtitleText.typeface, if (item.isMe == true) Typeface.ITALIC else Typeface.NORMAL)
        // This row fades to alpha 0 once a name is present; an empty name keeps it at 1.
        binding.leftRow.root.animate().alpha(if (item.name.isNotEmpty()) 0F else 1F)
        binding.priceText.text = item.totalTime
        binding.rightRow.root.animate().alpha(0F)
    }
}
