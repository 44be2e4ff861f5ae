/*
 * A RecyclerView item that shows one drawable and reports taps; create inflates the layout, the
 * init block sends clicks on the whole item to the callback, and setImageRes fills the image.
 */
package app.images

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import app.databinding.SingleImageBinding

class ImageViewHolder private constructor(
    private val binding: SingleImageBinding, private val onClick: () -> Unit
) :
    RecyclerView.ViewHolder(binding.root) {
    init {
        itemView.setOnClickListener(this::onItemClicked)
    }

    private fun onItemClicked(view: View) {
        onClick()
    }

    fun setImageRes(@DrawableRes resId: Int) {
        binding.image.setImageResource(resId)
    }

    companion object {
        /**
         * Inflates without attaching to parent, because RecyclerView adds the item view itself.
         */
        fun create(parent: ViewGroup, callback: () -> Unit) = ImageViewHolder(
            SingleImageBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
            ), onClick = callback)
    }
}
