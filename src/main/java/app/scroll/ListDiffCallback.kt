package app.scroll

import androidx.recyclerview.widget.DiffUtil

/**
 * Diff callback for simple list replacing.
 */
class ListDiffCallback<T>(
  private val oldList: List<T>?,
  private val newList: List<T>?,
  private val areItemsTheSameCallback: (T, T) -> Boolean,
) : DiffUtil.Callback() {

  // Equal when both lists hold equal values at these positions
  override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList?.get(oldItemPosition) == newList?.get(newItemPosition)

  /**
   * Two null items count as the same, and one null against a non-null never does. When both are
   * present, the caller's callback decides.
   */
  override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
    val oldItem = oldList?.get(oldItemPosition)
    val newItem = newList?.get(newItemPosition)

    if (oldItem == null && newItem == null) {
      return true
    }

    // Reached with at least one null only when exactly one side is null.
    if (oldItem == null || newItem == null) {
      return false
    }

    return areItemsTheSameCallback(oldItem, newItem)
  }

  // Old list size
  override fun getOldListSize() = oldList?.size ?: 0

  // New list size
  override fun getNewListSize() = newList?.size ?: 0

  override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): String {
    return ""
  }
}
