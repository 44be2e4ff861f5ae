/*
 * Shows an avatar as a tinted placeholder label with a circular image loaded over it, and redraws
 * only when the avatar's file info or placeholder changes from the last bound value; the last
 * value is stored after every bind call.
 */
package app.ui.bind

import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import app.model3.AvatarViewData
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.Glide
import com.allator.probuild.R
import com.allator.probuild.app.common.data.toFileReference

class AvatarBinder(
    private val avatarBackground: TextView,
    private val avatarImage: ImageView,
) {
    /**
     * Previous bind argument, including null, used only by isChanged to skip redundant redraws.
     */
    private var lastInfo: AvatarViewData? = null

    /**
     * Returns whether the file info or the placeholder differs between the two avatars.
     */
    private fun isChanged(
        last: AvatarViewData?,
        avatar: AvatarViewData?,
    ): Boolean = last?.file?.info != avatar?.file?.info || last?.placeholder != avatar?.placeholder

    fun bind(avatar: AvatarViewData?) {
        if (isChanged(lastInfo, avatar)) {
            // A null placeholder leaves the background tint and text from the earlier bind in
            // place.
            avatar?.placeholder?.let { placeholder ->
                val placeholderColor =
                    Color.rgb(placeholder.color.red, placeholder.color.green, placeholder.color.blue)
                avatarBackground.backgroundTintList = ColorStateList.valueOf(placeholderColor)
                avatarBackground.text = placeholder.text
            }

            // Stays false when the avatar or its file is null, which leads to the image being
            // cleared below.
            val willLoadImage = avatar?.file?.let { file ->
                Glide.with(avatarImage)
                    .load(file.info.toFileReference())
                    .placeholder(R.drawable.empty)
                    .circleCrop()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(avatarImage) != null
            } ?: false

            // Cancels any earlier Glide request and drops its bitmap, so a previous person's photo
            // does not remain visible.
            if (!willLoadImage) {
                Glide.with(avatarImage).clear(avatarImage)
                avatarImage.setImageBitmap(null)
            }
        }

        lastInfo = avatar
    }
}
