/*
 * Takes its options at construction and never changes them. Each row inflates the platform's
 * one-line list layout, and a tap passes the row's position, which the caller maps back to its own
 * list.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Lists the image source options as one text row each; a tap reports the row's position.
 */
class ImageOptionsAdapter(
    private val options: List<String>,
    private val onOptionClicked: (Int) -> Unit
) : RecyclerView.Adapter<ImageOptionsAdapter.OptionViewHolder>() {

    class OptionViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        /**
         * The cast holds because the root of simple_list_item_1 is a TextView; a layout with
         * another root would throw here.
         */
        val view = LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
        return OptionViewHolder(view)
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        holder.textView.text = options[position]
        // The position is captured at bind time; it stays valid because the list never changes.
        holder.textView.setOnClickListener { onOptionClicked(position) }
    }

    override fun getItemCount(): Int = options.size
}
