/*
 * Lists five fixed drawable icons in a RecyclerView, binding each position's drawable to an
 * ImageViewHolder. Every holder gets the same no-argument callback, so it carries no position or
 * icon.
 */
package ui.iconpicker

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.allator.probuild.R
import app.images.ImageViewHolder

class IconPickerAdapter(private val callback: () -> Unit) :
    RecyclerView.Adapter<ImageViewHolder>() {
    
    private val iconIds = listOf(
        R.drawable.ic_check,
        R.drawable.ic_close,
        R.drawable.ic_settings,
        R.drawable.ic_person,
        R.drawable.ic_notifications
    )
    
    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        bindIcon(holder, position)
    }

    /**
     * This is public; a position outside 0 to 4 throws IndexOutOfBoundsException.
     */
    fun bindIcon(holder: ImageViewHolder, position: Int) {
        holder.setImageRes(iconIds[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        return ImageViewHolder.create(parent, callback)
    }

    override fun getItemCount(): Int = iconIds.size
}
