package app.fragments

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import app.chat.viewholder.MemberViewHolder2
import app.database.MainTab
import app.databinding.MainDrawerBinding
import app.dialog.TimesheetNotesDialogFragment
import app.databinding.ProgressRecyclerBinding2
import app.databinding.FabRecyclerBinding
import app.ui.adapters.TimesheetListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.allator.probuild.app.ui.TimesheetListActivity
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import com.allator.probuild.LocalServices
import com.allator.probuild.StartApp
import com.allator.probuild.app.timesheets.services.TimesheetService
import com.allator.probuild.app.ui.MainActivity
import com.allator.probuild.R
import com.allator.probuild.app.ui.NewUserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Issue 16: the Timesheets tab lists the entries of the current pay period. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class, LocalServices.FusedLocation::class])
class TimesheetFragmentTest {

    /** A new business, signed up through NewUserActivity against the backend stand-in; its MainActivity. */
    private fun newBusiness(phoneNumber: String): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, LocalServices.newBusiness(phoneNumber, "Shelly's Siding", "Shelly", "Johnson")).setup().get()

    @Test
    fun twoClockInsAndOutsShowTwoEntriesInTheTab() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        // A new business as the code creates it; the tab's clock-out button needs the payroll the server gave it.
        val main = newBusiness("2025551401")
        val user = ((app as BaseApplication).generatedComponent() as ApplicationComponent).userSessionManager().currentUser!!
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val service = (Robolectric.buildService(TimesheetService::class.java).create().get()
            .onBind(Intent()) as TimesheetService.LocalBinder).getService()
        val binding = MainDrawerBinding.bind((main.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0))
        binding.viewPager.currentItem = 1
        LocalServices.until { main.supportFragmentManager.fragments.any { it is TimesheetFragment && it.view != null } }
        val tab = main.supportFragmentManager.fragments.filterIsInstance<TimesheetFragment>().single()
        val list = ProgressRecyclerBinding2.bind(tab.requireView()).recyclerView
        val active = "teams/${user.teamKey}/usersPublic/${user.userKey}/activeTimesheets"
        repeat(2) {
            service.clockIn("project1", null)
            LocalServices.until { LocalServices.read(active).hasChildren() }
            // The clock-out button of the tab's header.
            LocalServices.until { (list.adapter?.itemCount ?: 0) > 0 }
            list.adapter!!.let { adapter -> adapter.createViewHolder(list, adapter.getItemViewType(0))
                .also { adapter.bindViewHolder(it, 0) } }.itemView.findViewById<View>(R.id.declineButton).performClick()
            LocalServices.until { !LocalServices.read(active).hasChildren() }
        }

        LocalServices.until { list.adapter!!.itemCount == 4 }
        // Below the period's header, today's row and its two entries, each with its times and duration.
        val rows = assertTwoEntries(list)
        assertTrue(StartApp.texts(rows[1].itemView).toString(), StartApp.texts(rows[1].itemView).any { it.startsWith("Today") })

        // The pay-period list of the user (as the user's profile opens it) shows the same two entries.
        val period = (list.adapter as TimesheetListAdapter).dataSource!!
        val listScreen = Robolectric.buildActivity(TimesheetListActivity::class.java,
            TimesheetListActivity.newIntent(app, user.userKey, period.startDate, period.endDate)).setup().get()
        LocalServices.until { listScreen.supportFragmentManager.fragments.any { it is TimesheetListFragment && it.view != null } }
        val periodList = FabRecyclerBinding.bind(listScreen.supportFragmentManager.fragments
            .filterIsInstance<TimesheetListFragment>().first { it.view != null }.requireView()).recyclerView
        LocalServices.until { (periodList.adapter?.itemCount ?: 0) >= 3 }
        assertTwoEntries(periodList)
    }

    private fun assertTwoEntries(list: RecyclerView): List<RecyclerView.ViewHolder> {
        val adapter = list.adapter!!
        val rows = (0 until adapter.itemCount).map { position ->
            adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }
        }
        val entries = rows.filterIsInstance<MemberViewHolder2>().map { StartApp.texts(it.itemView) }
        assertEquals(2, entries.size)
        entries.forEach { texts ->
            assertTrue(texts.toString(), texts.any { it.contains(" – ") } && texts.any { it.matches(Regex("\\d+h \\d{2}m")) })
        }
        return rows
    }

    @Test
    fun theTimeTrackNotificationsClockOutOpensTheNotesDialogOnTheTab() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        LocalServices.signIn(((app as BaseApplication).generatedComponent() as ApplicationComponent).userSessionManager(), "team1")
        val main = Robolectric.buildActivity(MainActivity::class.java,
            MainActivity.createClockOutIntent(app, MainTab.Timesheets)).setup().get()
        LocalServices.until { main.supportFragmentManager.fragments.any { it is TimesheetNotesDialogFragment } }
        assertEquals(1, MainDrawerBinding.bind((main.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0)).viewPager.currentItem)
    }
}
