/*
 * Seeds a new business's team in Firebase with one project and two finished timesheets for the
 * signed-in user: a two-hour entry on that project and a one-hour entry on another. It then opens
 * NavigationActivity with the project-timesheets intent for project1. Rows are read by creating
 * and binding view holders directly from each adapter, not from laid-out children. Both the
 * per-user list and the single user's screen must total two hours, so the entry on project2 must
 * stay out of both.
 */
package com.allator.probuild.app.projects.ui

import app.databinding.RecyclerListBinding
import app.databinding.RecyclerListWithHeaderBinding
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import com.allator.probuild.LocalServices
import com.allator.probuild.StartApp
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.app.ui.MainActivity
import com.google.firebase.database.FirebaseDatabase
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A project's timesheets by user, as a project preview's timesheet total opens them, and one user's on it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class ProjectTimesheetUserListTest {

    @Test
    fun theProjectsTimesheetsListItsUserWithTheTimeOnThatProjectAlone() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        // Building MainActivity with newBusiness's intent leaves a current user, whose team and
        // user keys place the seeded data.
        Robolectric.buildActivity(MainActivity::class.java, LocalServices.newBusiness("2025551403", "Penny's Paving", "Penny", "Lane")).setup()
        val user = ((app as BaseApplication).generatedComponent() as ApplicationComponent).userSessionManager().currentUser!!
        // Two hours on the driveway and one on another project.
        FirebaseDatabase.getInstance().getReference("teams/${user.teamKey}").updateChildren(mapOf(
            "projects/project1" to mapOf("name" to "Driveway", "status" to "inProgress", "users" to mapOf(user.userKey to mapOf("addedBy" to user.userKey))),
            "timesheets/${user.userKey}/t1" to mapOf("projectKey" to "project1", "clockedInAt" to "2026-12-14T08:00:00.000Z", "clockedOutAt" to "2026-12-14T10:00:00.000Z"),
            "timesheets/${user.userKey}/t2" to mapOf("projectKey" to "project2", "clockedInAt" to "2026-12-14T11:00:00.000Z", "clockedOutAt" to "2026-12-14T12:00:00.000Z")))

        val screen = Robolectric.buildActivity(NavigationActivity::class.java, NavigationActivity.createProjectTimesheetsIntent(app, "project1")).setup().get()
        // NavigationActivity holds its screens one FragmentManager level down, so the search goes
        // through each fragment's children and only a fragment with a view counts.
        fun fragment() = screen.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<ProjectTimesheetUserListFragment>().firstOrNull { it.view != null }
        LocalServices.until { fragment() != null }
        val binding = RecyclerListWithHeaderBinding.bind(fragment()!!.requireView())
        // Binds position 0 into a fresh view holder and returns every text in the row through
        // StartApp.texts.
        fun row() = binding.itemList.adapter!!.let { adapter -> adapter.createViewHolder(binding.itemList, 0).also { adapter.bindViewHolder(it, 0) } }
            .let { StartApp.texts(it.itemView) }
        // The test expects exactly one row, for the user with the (me) suffix and 2h 00m; counting
        // project2's hour would give 3h 00m.
        LocalServices.until { binding.itemList.adapter!!.itemCount == 1 && row().containsAll(listOf("Penny Lane (me)", "2h 00m")) }
        // The header caption holds the project's total, which is also 2h 00m.
        LocalServices.until { binding.captionText.text.toString() == "2h 00m" }

        // The user's row opens their timesheets on the project: the day's header and its one entry.
        binding.itemList.adapter!!.let { adapter -> adapter.createViewHolder(binding.itemList, 0).also { adapter.bindViewHolder(it, 0) } }
            .itemView.performClick()
        // The user's screen is found with the same child-manager search, this time for
        // ProjectTimesheetUserFragment.
        fun userScreen() = screen.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<ProjectTimesheetUserFragment>().firstOrNull { it.view != null }
        LocalServices.until { userScreen() != null }
        val entries = RecyclerListBinding.bind(userScreen()!!.requireView())
        // Each position gets a view holder of its own view type, so the header and entry rows bind
        // with their own layouts.
        fun rows() = entries.itemList.adapter!!.let { adapter -> (0 until adapter.itemCount).map { position ->
            StartApp.texts(adapter.createViewHolder(entries.itemList, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView) } }
        // Two rows are expected: the day header at position 0 and the single Driveway entry at
        // position 1.
        LocalServices.until { entries.captionText.text.toString() == "2h 00m" && rows().size == 2 && rows()[1].contains("Driveway") }
    }
}
