package app.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.ListItem
import com.allator.probuild.R

/**
 * A two-line row of ItemListAdapter (named by it, not in the tree): the item's title and, when it
 * has one, its subtitle.
 */
class ItemViewHolder private constructor(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(parent: ViewGroup): ItemViewHolder =
            ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_row, parent, false))
    }

    private val titleText: TextView = view.findViewById(R.id.list_item_title)
    private val subtitleText: TextView = view.findViewById(R.id.list_item_subtitle)

    fun bind(item: ListItem) {
        titleText.text = item.title
        subtitleText.text = item.subtitle
        subtitleText.visibility = if (item.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
