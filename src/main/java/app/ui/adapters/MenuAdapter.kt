/*
 * Feeds the More menu list. updateForAccount builds the entries from the account's flags, each
 * bind turns an entry into a title and a tinted icon on a PhotoItemViewHolder, and a row tap hands
 * the entry back through onItemSelected. The list is null until updateForAccount is first called,
 * so getItemCount reports zero and nothing binds before then.
 */
package app.ui.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.allator.probuild.R
import app.chat.viewholder.PhotoItemViewHolder
import com.allator.probuild.app.util.DrawableTintUtils
import app.fragments.MoreMenuFragment.MoreMenuItem
import app.account.AccountViewData

class MenuAdapter(
    private val onItemSelected: (MoreMenuItem) -> Unit
) : RecyclerView.Adapter<PhotoItemViewHolder>() {

    /**
     * This is null until updateForAccount runs, and it is only ever replaced as a whole, never
     * edited in place.
     */
    private var items: List<MoreMenuItem>? = null

    /**
     * Three entries are always present and Settings is always last. Clients appears only when
     * hasClients() is true, and Documents, Items and Contracts appear only when hasDocuments() is
     * true. A null account counts as having neither, which gives 4 entries, while an account with
     * both flags gives 8.
     */
    private fun buildItems(account: AccountViewData?): MutableList<MoreMenuItem> {
        return mutableListOf(
            MoreMenuItem.MyProfile,
            MoreMenuItem.BusinessProfile,
            MoreMenuItem.Users
        ).apply {
            if (account?.hasClients() == true) {
                add(MoreMenuItem.Clients)
            }

            if (account?.hasDocuments() == true) {
                add(MoreMenuItem.Documents)
                add(MoreMenuItem.Items)
                add(MoreMenuItem.Contracts)
            }

            add(MoreMenuItem.Settings)
        }
    }

    private fun getIcon(context: Context, item: MoreMenuItem): Drawable? {
        val iconRes: Int = when (item) {
            MoreMenuItem.MyProfile -> R.drawable.ic_profile
            MoreMenuItem.BusinessProfile -> R.drawable.ic_business
            MoreMenuItem.Users -> R.drawable.ic_users
            MoreMenuItem.Clients -> R.drawable.ic_clients
            MoreMenuItem.Documents -> R.drawable.ic_documents
            MoreMenuItem.Items -> R.drawable.ic_items
            MoreMenuItem.Contracts -> R.drawable.ic_contract
            MoreMenuItem.Settings -> R.drawable.ic_settings
        }

        val drawable = AppCompatResources
            .getDrawable(context, iconRes)
        DrawableTintUtils.tintDrawable(
            context,
            drawable,
            R.color.textPrimary
        )

        return drawable
    }

    private fun getTitle(context: Context, item: MoreMenuItem): String {
        val titleRes: Int = when (item) {
            MoreMenuItem.MyProfile -> R.string.my_profile
            MoreMenuItem.BusinessProfile -> R.string.business_profile
            MoreMenuItem.Users -> R.string.users
            MoreMenuItem.Clients -> R.string.clients
            MoreMenuItem.Documents -> R.string.documents
            MoreMenuItem.Items -> R.string.items
            MoreMenuItem.Contracts -> R.string.contracts
            MoreMenuItem.Settings -> R.string.settings
        }

        return context.getString(titleRes)
    }

    /**
     * The click listener is set again on every bind, so a recycled holder reports the item it was
     * last bound to.
     */
    override fun onBindViewHolder(holder: PhotoItemViewHolder, position: Int) {
        val item = items?.get(position) ?: return

        val title = getTitle(holder.itemView.context, item)
        holder.setLabel(title)

        val icon = getIcon(holder.itemView.context, item)
        holder.setImage(icon)

        holder.itemView.setOnClickListener {
            onItemSelected(item)
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoItemViewHolder {
        return PhotoItemViewHolder.create(parent)
    }

    fun updateForAccount(account: AccountViewData?) {
        val newItems = buildItems(account)
        // List equality compares entries in order, so an unchanged result skips the rebind. Any
        // difference refreshes every row through notifyDataSetChanged.
        if (items != newItems) {
            items = newItems
            notifyDataSetChanged()
        }
    }
}
