/*
 * Shows one team entry as a RecyclerView row. The factory inflates the row layout and pairs it
 * with a click callback. bind stores the item, then fills the logo, title, caption and divider.
 * The one click listener, set at construction, reports whichever item was bound last. Because it
 * reads the stored item instead of capturing one, a recycled holder reports its new item after
 * rebinding, and a click before the first bind does nothing.
 */
package app.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.allator.probuild.R
import app.avatar.cache.AvatarLoader
import app.databinding.ItemRecentBuildBinding
import app.database2.DatabasePath
import images.ImageRequestOptions
import app.team.TeamListItemViewData
import com.bumptech.glide.Glide

class ItemCardViewHolder
    private constructor(
        private val binding: ItemRecentBuildBinding,
        private val onClick: (TeamListItemViewData) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {
        // Null until the first bind. Each later bind overwrites it, and the click listener reads
        // it at click time.
        private var currentItemViewData: TeamListItemViewData? = null

        init {
            binding.root.setOnClickListener {
                currentItemViewData?.let {
                    onClick.invoke(it)
                }
            }
        }

        fun bind(updatedItemViewData: TeamListItemViewData) {
            currentItemViewData = updatedItemViewData
            // The logo path is wrapped in DatabasePath, and the item's encryptor and a local-only
            // flag go along as request options under AvatarLoader's keys. Placeholder and error
            // use the same drawable, so a missing logo looks the same as one still loading.
            Glide.with(itemView.context)
                .load(DatabasePath(updatedItemViewData.logoPath))
                .set(
                    AvatarLoader.ENCRYPTOR_OPTION,
                    updatedItemViewData.dataEncryptor,
                ).set(AvatarLoader.LOCAL_ONLY_OPTION, true)
                .placeholder(R.drawable.ic_baseline_how_to_reg_24)
                .error(R.drawable.ic_baseline_how_to_reg_24)
                .transition(ImageRequestOptions.defaultTransition())
                .into(binding.icon)
            binding.title.text = updatedItemViewData.teamName
            binding.caption.text = updatedItemViewData.userName
            // Both branches are set on every bind because a recycled holder keeps the visibility
            // of the row it showed before.
            binding.divider.visibility =
                if (updatedItemViewData.isCurrentUser) View.VISIBLE else View.GONE
        }

        companion object ItemCardFactory {
            fun create(
                parent: ViewGroup,
                callback: (TeamListItemViewData) -> Unit,
            ): ItemCardViewHolder {
                // attachToParent is false because RecyclerView attaches the row itself. The parent
                // still supplies the layout params.
                val binding =
                    ItemRecentBuildBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false,
                    )
                return ItemCardViewHolder(
                    binding,
                    callback,
                )
            }
        }
    }
