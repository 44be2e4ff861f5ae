/*
 * Holds one RecyclerView row whose inflated header-item binding shows an optional drawable in
 * iconImage and an optional label in titleText. The constructor is private, so holders come only
 * from create, which inflates the binding against the parent list.
 */
package app.chat.viewholder

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemHeaderBinding

class PhotoItemViewHolder private constructor(private val binding: ItemHeaderBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun setImage(drawable: Drawable?) {
        binding.iconImage.setImageDrawable(drawable)
    }

    fun setLabel(label: String?) {
        binding.titleText.setText(label)
    }

    companion object {
        fun create(parent: ViewGroup): PhotoItemViewHolder {
            // The parent is passed so its layout params apply, but attachToRoot is false because
            // RecyclerView adds item views itself.
            val binding = ItemHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return PhotoItemViewHolder(binding)
        }
    }
}
