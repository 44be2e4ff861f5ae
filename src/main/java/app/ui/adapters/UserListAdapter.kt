/*
 * Shows users grouped into titled sections as one flat RecyclerView list of header and user rows,
 * and reports the user key of a tapped or long-pressed row through onUserSelected. setGroups
 * flattens the sections and submitItems swaps the list in. dispatchDiff then runs DiffUtil with
 * the key as identity, so changes reach the view as fine-grained notifications instead of a full
 * refresh.
 */
package app.ui.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.chat.viewholder.DividerViewHolder
import app.chat.viewholder.SelectableRowViewHolder
import app.scroll.ListDiffCallback
import app.user.viewdata.UserListItemViewData
import app.user.viewdata.UserListSectionViewData

class UserListAdapter(private val onUserSelected: (String) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    SelectableItemListener {

    /**
     * Headers use their title as their key and users use their userKey. The key drives both diff
     * identity and getItemId.
     */
    private sealed class FlatListItem(val key: String) {
        data class Header(val text: String) : FlatListItem(text)
        data class User(val user: UserListItemViewData) : FlatListItem(user.userKey)
    }

    private var groups: List<UserListSectionViewData>? = null

    private var items: List<FlatListItem> = emptyList()

    private fun submitItems(newItems: List<FlatListItem>) {
        val old = items
        // items is replaced before the updates are dispatched, so the notifications the
        // RecyclerView receives match getItemCount and any later binds against the new list.
        items = newItems
        dispatchDiff(old, items)
    }

    private fun dispatchDiff(oldList: List<FlatListItem>, newList: List<FlatListItem>) {
        val diffCallback = ListDiffCallback(
            oldList, newList,
            areItemsTheSameCallback = { item1, item2 ->
                item1.key == item2.key
            }
        )
        // calculateDiff runs synchronously on the calling thread.
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        diffResult.dispatchUpdatesTo(this)
    }

    private fun selectUserAt(position: Int): Boolean {
        val item = items[position]
        // Header rows cannot be selected. Returning false leaves a long press on a header
        // unconsumed.
        if (item !is FlatListItem.User) {
            return false
        }

        onUserSelected(item.user.userKey)
        return true
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        return items[position].key.hashCode().toLong()
    }

    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is FlatListItem.Header -> 0
        is FlatListItem.User -> 1
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        if (viewHolder is DividerViewHolder) {
            val title = (item as FlatListItem.Header).text
            viewHolder.bindTitle(title)
            // Only a header at position 0 keeps its divider visible, and every later header hides
            // it.
            viewHolder.setDividerHidden(position != 0)
        }

        if (viewHolder is SelectableRowViewHolder) {
            val userRow = item as FlatListItem.User
            viewHolder.bind(userRow.user)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> DividerViewHolder.create(parent)
            else -> SelectableRowViewHolder.create(parent, this)
        }
    }

    override fun onItemLongClick(position: Int): Boolean = selectUserAt(position)

    override fun onItemClick(position: Int) {
        selectUserAt(position)
    }

    fun setGroups(newGroups: List<UserListSectionViewData>?) {
        groups = newGroups
        // For example, section A with two users and section B with one user flatten to Header A,
        // user, user, Header B, user. That makes five rows with view types 0, 1, 1, 0, 1. A null
        // list gives no rows.
        val newItems =
            newGroups?.flatMap { group ->
                buildList {
                    add(FlatListItem.Header(group.title))
                    addAll(group.users.map { FlatListItem.User(it) })
                }
            } ?: emptyList()
        submitItems(newItems)
    }

    companion object
}
