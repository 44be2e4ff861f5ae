/*
 * Supplies the four main screens to a ViewPager2 through FragmentStateAdapter, along with the
 * title and tinted icon that a tab strip shows for each page. The fixed tabs list is the single
 * source of order. Its index is the page position that createFragment, getTabTitle, getTabIcon and
 * getTabPosition all read, so they stay in step as long as they all go through that list.
 */
package app.ui.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.allator.probuild.R
import com.allator.probuild.app.util.DrawableTintUtils
import app.database.MainTab
import app.fragments.ChatListFragment
import app.fragments.MoreMenuFragment
import app.fragments.TimesheetFragment
import app.projects.ui.ProjectListFragment

class MainTabsAdapter(
    private val context: Context,
    manager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(manager, lifecycle) {

    /**
     * The order here sets the page positions. For example, Chats sits at index 2, so
     * getTabPosition(MainTab.Chats) returns 2 and page 2 is a ChatListFragment.
     */
    private val tabs = listOf(
        MainTab.Projects,
        MainTab.Timesheets,
        MainTab.Chats,
        MainTab.More
    )

    override fun getItemCount() = tabs.size

    override fun createFragment(position: Int): Fragment {
        return when (tabs[position]) {
            MainTab.Projects -> ProjectListFragment.newInstance()
            MainTab.Timesheets -> TimesheetFragment.newInstance()
            MainTab.Chats -> ChatListFragment.newInstance()
            MainTab.More -> MoreMenuFragment.createInstance()
        }
    }

    fun getTabTitle(position: Int): String? {
        // A position outside the list yields null rather than throwing, unlike createFragment,
        // which indexes tabs directly.
        val tab = tabs.getOrNull(position) ?: return null

        val titleRes = when (tab) {
            MainTab.Projects -> R.string.projects
            MainTab.Timesheets -> R.string.timesheet
            MainTab.Chats -> R.string.chats
            MainTab.More -> R.string.more
        }

        return context.getString(titleRes)
    }

    fun getTabPosition(tab: MainTab?): Int {
        // indexOf returns -1 for a null tab or for a tab that is not in the list.
        return tabs.indexOf(tab)
    }

    fun getTabIcon(position: Int): Drawable? {
        val tab = tabs.getOrNull(position) ?: return null

        val iconRes = when (tab) {
            MainTab.Projects -> R.drawable.ic_projects
            MainTab.Timesheets -> R.drawable.ic_timesheet
            MainTab.Chats -> R.drawable.ic_chat
            MainTab.More -> R.drawable.ic_more
        }

        // The drawable, which may be null, is returned after DrawableTintUtils.tintDrawable has
        // been called on it with textPrimary.
        return AppCompatResources
            .getDrawable(context, iconRes)
            .also { drawable ->
                DrawableTintUtils.tintDrawable(
                    context,
                    drawable,
                    R.color.textPrimary
                )
            }
    }
}
