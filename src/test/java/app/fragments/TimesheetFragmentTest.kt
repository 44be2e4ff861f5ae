/*
 * Drives the Timesheets tab of MainActivity on Robolectric, from business sign-up through
 * clock-ins, clock-outs, manual entries and clock-out notes. Businesses come from
 * LocalServices.newBusiness, and clock-ins come from a TimesheetService instance created and bound
 * directly. List rows are read by creating and binding view holders straight from each
 * RecyclerView's adapter. The tests poll with LocalServices.until and read database nodes with
 * LocalServices.read, watching the user's activeTimesheets node to tell when a clock-in or
 * clock-out has landed. Each test that creates a business uses its own phone number.
 */
package app.fragments

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.databinding.ProgressListBinding4
import app.dialog.SortChoiceDialogFragment
import com.allator.probuild.app.ui.MapActivity
import com.allator.probuild.app.ui.NewTimesheetActivity
import com.allator.probuild.app.ui.ProjectSelectActivity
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

/** The Timesheets tab lists the entries of the current pay period. */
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
        // The user is read after newBusiness, so it is the new business's signed-in user.
        val user = ((app as BaseApplication).generatedComponent() as ApplicationComponent).userSessionManager().currentUser!!
        // Fine location is granted before any clock-in; the class configuration also shadows fused
        // location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Robolectric builds and creates the service, and onBind's LocalBinder hands back that
        // instance. clockIn is then called on it directly instead of through a bound connection.
        val service = (Robolectric.buildService(TimesheetService::class.java).create().get()
            .onBind(Intent()) as TimesheetService.LocalBinder).getService()
        // The first child of the content view is the root that MainDrawerBinding binds.
        val binding = MainDrawerBinding.bind((main.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0))
        // Page 1 is the Timesheets tab, the page the last test expects the Timesheets clock-out
        // intent to select.
        binding.viewPager.currentItem = 1
        LocalServices.until { main.supportFragmentManager.fragments.any { it is TimesheetFragment && it.view != null } }
        val tab = main.supportFragmentManager.fragments.filterIsInstance<TimesheetFragment>().single()
        val list = ProgressRecyclerBinding2.bind(tab.requireView()).recyclerView
        // A child appears here on clocking in, and none remain once clocked out.
        val active = "teams/${user.teamKey}/usersPublic/${user.userKey}/activeTimesheets"
        // Each round clocks in for project1 and waits for the active entry. It then presses the
        // declineButton of the header row at position 0 and waits for the active entry to go,
        // leaving one finished entry per round.
        repeat(2) {
            service.clockIn("project1", null)
            LocalServices.until { LocalServices.read(active).hasChildren() }
            // The clock-out button of the tab's header.
            LocalServices.until { (list.adapter?.itemCount ?: 0) > 0 }
            list.adapter!!.let { adapter -> adapter.createViewHolder(list, adapter.getItemViewType(0))
                .also { adapter.bindViewHolder(it, 0) } }.itemView.findViewById<View>(R.id.declineButton).performClick()
            LocalServices.until { !LocalServices.read(active).hasChildren() }
        }

        // Both finished entries are in the list once it holds 4 items.
        LocalServices.until { list.adapter!!.itemCount == 4 }
        // Below the period's header, today's row and its two entries, each with its times and duration.
        val rows = assertTwoEntries(list)
        // On failure the message lists every text of row 1.
        assertTrue(StartApp.texts(rows[1].itemView).toString(), StartApp.texts(rows[1].itemView).any { it.startsWith("Today") })

        // The pay-period list of the user (as the user's profile opens it) shows the same two entries.
        val period = (list.adapter as TimesheetListAdapter).dataSource!!
        val listScreen = Robolectric.buildActivity(TimesheetListActivity::class.java,
            TimesheetListActivity.newIntent(app, user.userKey, period.startDate, period.endDate)).setup().get()
        LocalServices.until { listScreen.supportFragmentManager.fragments.any { it is TimesheetListFragment && it.view != null } }
        // The first TimesheetListFragment that has a view holds the period list.
        val periodList = FabRecyclerBinding.bind(listScreen.supportFragmentManager.fragments
            .filterIsInstance<TimesheetListFragment>().first { it.view != null }.requireView()).recyclerView
        // Waits for at least 3 rows; assertTwoEntries then checks that exactly 2 of them are
        // entries.
        LocalServices.until { (periodList.adapter?.itemCount ?: 0) >= 3 }
        assertTwoEntries(periodList)
    }

    @Test
    fun theAddDialogsEntryOnAPickedProjectAndDayOpensItsEditor() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        val main = newBusiness("2025551404")
        val binding = MainDrawerBinding.bind((main.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0))
        binding.viewPager.currentItem = 1
        // The add button is pressed only once the tab's list has a data source with a date range.
        LocalServices.until { main.supportFragmentManager.fragments.filterIsInstance<TimesheetFragment>().any { it.view != null &&
            (ProgressRecyclerBinding2.bind(it.requireView()).recyclerView.adapter as TimesheetListAdapter).dataSource?.hasDateRange() == true } }
        // The tab's add button: its dialog offers the clock-in and a new entry.
        binding.fab.performClick()
        // until waits for the SortChoiceDialogFragment's dialog to show; let then looks the
        // fragment up again and takes its AlertDialog.
        val dialog = LocalServices.until { (main.supportFragmentManager.findFragmentByTag(SortChoiceDialogFragment::class.java.name) as SortChoiceDialogFragment?)?.dialog?.isShowing == true }
            .let { (main.supportFragmentManager.findFragmentByTag(SortChoiceDialogFragment::class.java.name) as SortChoiceDialogFragment).requireDialog() as AlertDialog }
        // The dialog offers exactly these two choices, in this order.
        assertEquals(listOf("Clock in", "Add an entry"), (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() })
        // Position 1 picks the second choice, adding an entry.
        dialog.listView.performItemClick(null, 1, 1)
        // The project list returns the project picked there; a day of the period is tapped.
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(ProjectSelectActivity::class.java.name, pick.intent.component!!.className)
        // The picker's result returns project1 under the project key extra, and the activity
        // started next is built as the entry screen.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("bareteam.extra.projectKey", "project1"))
        val entry = Robolectric.buildActivity(NewTimesheetActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val days = LocalServices.until { entry.supportFragmentManager.fragments.any { it is UserTimesheetFragment && it.view != null } }
            .let { ProgressListBinding4.bind(entry.supportFragmentManager.fragments.filterIsInstance<UserTimesheetFragment>().single().requireView()).recyclerView }
        LocalServices.until { (days.adapter?.itemCount ?: 0) > 0 }
        // Row 0 of the days list is tapped as the chosen day.
        days.adapter!!.let { adapter -> adapter.createViewHolder(days, adapter.getItemViewType(0)).also { adapter.bindViewHolder(it, 0) } }.itemView.performClick()

        // The new entry's editor opens on the business's timesheet definition.
        val editor = LocalServices.until { shadowOf(entry).peekNextStartedActivity() != null }.let { shadowOf(entry).nextStartedActivity }
        assertEquals(MapActivity::class.java.name, editor.component!!.className)
        // The editor intent carries the business's timesheet definition key, and the entry screen
        // finishes once it has started the editor.
        assertEquals("timesheet", editor.getStringExtra("bareteam.extra.timesheetDocumentDefinitionKey"))
        assertTrue(entry.isFinishing)
    }

    @Test
    fun aClockOutNoteIsStoredWithTheEntry() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        LocalServices.newBusiness("2025551405", "Shelly's Siding", "Shelly", "Johnson")
        val user = ((app as BaseApplication).generatedComponent() as ApplicationComponent).userSessionManager().currentUser!!
        val service = (Robolectric.buildService(TimesheetService::class.java).create().get()
            .onBind(Intent()) as TimesheetService.LocalBinder).getService()
        val active = "teams/${user.teamKey}/usersPublic/${user.userKey}/activeTimesheets"
        service.clockIn("project1", null)
        LocalServices.until { LocalServices.read(active).hasChildren() }
        // The key of the running entry is also the key of its timesheet document, where the note
        // is read later.
        val entryKey = LocalServices.read(active).children.first().key
        // The time-track notification's clock-out opens the tab's notes dialog; the note is written and saved.
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.createClockOutIntent(app, MainTab.Timesheets)).setup().get()
        // Returns the notes dialog fragment's AlertDialog, or null while the fragment or its
        // dialog is absent.
        fun shown() = main.supportFragmentManager.fragments.filterIsInstance<TimesheetNotesDialogFragment>().firstOrNull()?.dialog as AlertDialog?
        val notes = LocalServices.until { shown()?.isShowing == true }.let { shown()!! }
        // Once the entry's timesheet document has loaded (the dialog's loading notice fades out).
        LocalServices.until { notes.findViewById<View>(R.id.inputFrame)!!.alpha == 0f }
        notes.findViewById<EditText>(R.id.inputValue)!!.setText("Replaced the gutter")
        // The positive button saves the note and clocks out, which empties the active node.
        notes.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        LocalServices.until { !LocalServices.read(active).hasChildren() }

        // The note is stored under the entry's notesMultiline element.
        val answer = LocalServices.read("teams/${user.teamKey}/timesheetDocuments/$entryKey/elements/notesMultiline/answer/value").value as String
        // Kept encrypted with the team's key, as the JSON of the text.
        assertEquals("\"Replaced the gutter\"", user.teamDataEncryptor.decrypt(answer))
    }

    /**
     * Creates and binds a holder for every adapter position, treats the MemberViewHolder2 rows as
     * entries, and requires exactly 2 of them. Each entry must show a time range joined by a
     * spaced en dash and a duration such as 1h 05m, with hours as digits and minutes as two
     * digits. All rows are returned so callers can check the others.
     */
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

    /**
     * A signed-in team1 user without a new business is enough: the clock-out intent opens
     * MainActivity on page 1 and shows the notes dialog fragment.
     */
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
