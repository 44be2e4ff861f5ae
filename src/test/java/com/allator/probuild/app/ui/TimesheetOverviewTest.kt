/*
 * Signs a business up, switches MainActivity's pager to the Timesheets tab and clicks the owner's
 * overview button in the list header. It builds TimesheetOverviewActivity from the intent that
 * click started and checks that the visible pay-period page lists the owner. A write to the
 * owner's lastLoggedIn must not add a row. The export then prompts for the missing business email
 * in a TextInputDialogFragment, and the test waits for the backend to record the mail.
 */
package com.allator.probuild.app.ui

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.databinding.MainDrawerBinding
import app.databinding.ProgressRecyclerBinding2
import app.dialog.TextInputDialogFragment
import app.databinding.ProgressRecyclerCoordBinding
import app.fragments.PayrollTimesheetFragment
import app.fragments.TimesheetFragment
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.allator.probuild.LocalServices
import com.allator.probuild.R
import com.allator.probuild.StartApp
import localbackend.LocalBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The team overview (the payroll list), opened from the Timesheets tab, exports its pay period by email. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class, LocalServices.FusedLocation::class])
class TimesheetOverviewTest {

    @Test
    fun theExportAsksABusinessWithoutAnEmailForOneAndTheBackendMailsThePeriod() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        val main = Robolectric.buildActivity(MainActivity::class.java,
            LocalServices.newBusiness("2025551402", "Oscar's Overhangs", "Oscar", "Reyes")).setup().get()
        // Pager index 1 is the Timesheets tab.
        MainDrawerBinding.bind((main.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0)).viewPager.currentItem = 1
        LocalServices.until { main.supportFragmentManager.fragments.any { it is TimesheetFragment && it.view != null } }
        val list = ProgressRecyclerBinding2.bind(main.supportFragmentManager.fragments
            .filterIsInstance<TimesheetFragment>().single().requireView()).recyclerView
        LocalServices.until { (list.adapter?.itemCount ?: 0) > 0 }
        // The overview button of the tab's header, shown to the owner.
        val overviewButton = list.adapter!!.let { adapter -> adapter.createViewHolder(list, adapter.getItemViewType(0))
            .also { adapter.bindViewHolder(it, 0) } }.itemView.findViewById<View>(R.id.actionButton)
        assertEquals(View.VISIBLE, overviewButton.visibility)
        overviewButton.performClick()
        // nextStartedActivity takes the intent that the click queued on main's shadow.
        val overview = Robolectric.buildActivity(TimesheetOverviewActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The overview's pay period lists the team, its owner among the rows.
        fun page() = overview.supportFragmentManager.fragments.filterIsInstance<PayrollTimesheetFragment>()
            .firstOrNull { it.isMenuVisible && it.view != null }?.let { ProgressRecyclerCoordBinding.bind(it.requireView()).recyclerView }
        LocalServices.until { (page()?.adapter?.itemCount ?: 0) >= 2 }
        // Position 1 is bound by hand the same way as the header, and it must be the owner's row.
        val owner = page()!!.let { list -> list.adapter!!.let { it.createViewHolder(list, it.getItemViewType(1)).also { row -> it.bindViewHolder(row, 1) } } }
        assertTrue(StartApp.texts(owner.itemView).toString(), StartApp.texts(owner.itemView).any { it.contains("Oscar Reyes") })
        // A change to the owner's user (a sign-in's lastLoggedIn) leaves one row per user.
        val user = ((app as BaseApplication).generatedComponent() as ApplicationComponent).userSessionManager().currentUser!!
        val lastLoggedIn = "teams/${user.teamKey}/usersPublic/${user.userKey}/lastLoggedIn"
        // ServerValue.TIMESTAMP makes the database fill in its own time for the field.
        FirebaseDatabase.getInstance().getReference(lastLoggedIn).setValue(ServerValue.TIMESTAMP)
        LocalServices.read(lastLoggedIn)
        // Still two rows: the update must change the owner's existing row rather than append
        // another.
        assertEquals(2, page()!!.adapter!!.itemCount)

        // Export, once the timesheet definition has loaded: the new business has no email, so it is asked for.
        fun prompt() = overview.supportFragmentManager.findFragmentByTag(TextInputDialogFragment::class.java.name) as TextInputDialogFragment?
        LocalServices.until { shadowOf(overview).clickMenuItem(R.id.action_export); prompt()?.dialog?.isShowing == true }
        val dialog = prompt()!!.requireDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.inputValue)!!.setText("office@oscars.example")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Each entry in the backend's mailed list is matched on how it starts: the entered
        // address, then the "Email timesheets " prefix.
        LocalServices.until { LocalBackend.mailed.any { it.startsWith("office@oscars.example: Email timesheets ") } }
    }
}
