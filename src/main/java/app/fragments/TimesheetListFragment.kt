/*
 * Shows one user's timesheets for a date range in a list, with a button for starting a new
 * timesheet. onCreate reads the user key and dates from the argument bundle. onViewCreated builds
 * a TimesheetList loader and a TeamMemberAdapter on top of it, and onDestroyView detaches and
 * closes both, so each view gets a fresh pair. The button stays hidden until the
 * UserStateViewModel state says to show it. Pressing it opens project selection, and a successful
 * result leads on to NewTimesheetActivity. Tapping a row opens MapActivity when the team's payroll
 * data has a timesheet definition key.
 */
package app.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.account.AccountViewData
import app.database.Analytics
import app.database.UserSessionManager
import app.database2.DatabasePaths
import app.databinding.FabRecyclerBinding
import app.gates.UserStateViewModel
import app.injection.AppSettings
import app.listeners.ReadyListener
import app.timesheet.periods.ListItem
import app.timesheet.periods.TimesheetList
import app.ui.adapters.TeamMemberAdapter
import app.ui.adapters.TimesheetListAdapter
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.allator.probuild.app.ui.AuthActivity
import com.allator.probuild.app.ui.MapActivity
import com.allator.probuild.app.ui.NewTimesheetActivity
import com.allator.probuild.app.ui.ProjectSelectActivity
import com.allator.probuild.app.util.DateTimeUtils
import com.allator.probuild.app.util.FragmentUtils
import com.allator.probuild.app.util.ViewUtils
import com.allator.probuild.barestorage.BareStorageManager
import dagger.hilt.android.AndroidEntryPoint
import java.util.Date
import javax.inject.Inject

/**
 * Lists the timesheets of one user for a date range.
 */
@AndroidEntryPoint
class TimesheetListFragment : HiltSettingsFragmentBase() {

    /**
     * Helpers that take the fragment explicitly; the lambdas and listeners set up in the instance
     * code call these.
     */
    companion object {

        @JvmStatic
        fun newInstance(
            userKey: String?,
            payrollPeriodKey: String?,
            startDate: Date?,
            endDate: Date?
        ): TimesheetListFragment {
            val fragment = TimesheetListFragment()
            val args = Bundle()
            args.putString("bareteam.extra.userKey", userKey)
            args.putString("bareteam.extra.payrollPeriodKey", payrollPeriodKey)
            // A missing date is stored as -1L because a Bundle cannot hold a null long; onCreate
            // reads it back with the same -1L default.
            args.putLong(
                "bareteam.extra.startDate",
                startDate?.time ?: -1L
            )
            args.putLong(
                "bareteam.extra.endDate",
                endDate?.time ?: -1L
            )
            fragment.arguments = args
            return fragment
        }

        /**
         * Called by the adapter's click lambda with the row's item.
         */
        private fun onListItemSelected(fragment: TimesheetListFragment, item: ListItem?) {
            fragment.openTimesheet(item!!)
        }

        private fun onNewTimesheetClicked(fragment: TimesheetListFragment, v: View) {
            fragment.startManualTimesheet()
        }

        /**
         * Null view data leaves the button as it is.
         */
        private fun updateFabVisibility(fragment: TimesheetListFragment, accountViewData: AccountViewData?) {
            val fab: FloatingActionButton? = fragment.binding?.fab
            // Calls show only when the button is hidden or hiding, so an animation already in
            // progress is not restarted.
            if (accountViewData != null && accountViewData.isVisible && fab !=null && fab.isOrWillBeHidden()) {
                fragment.binding!!.fab.show()
            } else if (accountViewData!=null && !accountViewData.isVisible) {
                val fab: FloatingActionButton? = fragment.binding?.fab
                // Likewise calls hide only when the button is shown or about to be shown.
                if (fab!= null && fab.isOrWillBeShown())
                {
                    fragment.binding!!.fab.hide()
                }
            }
        }

        /**
         * Any result other than RESULT_OK, such as a cancelled picker, ends the flow here.
         */
        private fun onProjectSelected(fragment: TimesheetListFragment, result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK) {
                val data: Intent? = result.data
                // May be null if the picker returned no data or no project extra; it is passed on
                // unchanged.
                val projectKey = data?.getStringExtra("bareteam.extra.projectKey")

                // Start the next step of newing up a timesheet
                fragment.startActivity(
                    NewTimesheetActivity.createIntent(
                        fragment.context,
                        projectKey,
                        fragment.userKey,
                        fragment.startDate,
                        fragment.endDate
                    )

                )
            }
        }
    }

    /**
     * Injected fields are set by Hilt before onCreate runs, so onCreate can use users.
     */
    @Inject lateinit var appSettings: AppSettings
    private var timesheetAdapter: TeamMemberAdapter? = null
    private var userKey: String? = null
    private var startDate: Date? = null
    private var endDate: Date? = null
    @Inject lateinit var users: UserSessionManager
    @Inject lateinit var bareStorage: BareStorageManager
    private var binding: FabRecyclerBinding? = null
    private var timesheetLoader: TimesheetList? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bundle.getString with a default also returns the default when a null was stored, so a
        // null userKey from newInstance falls back to the current user's key.
        this.userKey = FragmentUtils.getArgumentsOrEmpty(this).getString(
            "bareteam.extra.userKey",
            users.currentUser.userKey
        )
        this.startDate = DateTimeUtils.dateFromMillis(
            FragmentUtils.getArgumentsOrEmpty(this)
                .getLong("bareteam.extra.startDate", -1L)
        )
        this.endDate = DateTimeUtils.dateFromMillis(
            FragmentUtils.getArgumentsOrEmpty(this)
                .getLong("bareteam.extra.endDate", -1L)
        )
    }

    /**
     * Not cached; it is read from the arguments on every access and is null when none was passed.
     */
    val payrollPeriodKey: String?
        get() = FragmentUtils.getArgumentsOrEmpty(this)
            .getString("bareteam.extra.payrollPeriodKey")

    /**
     * Its state decides whether the new timesheet fab is shown
     */
    private val viewModel: UserStateViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding lives only as long as the view; it is not cleared in onDestroyView.
        binding = FabRecyclerBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The loader and adapter belong to a single view and are rebuilt in onViewCreated, so they
        // are released here whenever the view goes away.
        if (timesheetAdapter != null) {
            timesheetAdapter!!.detachData()
        }
        if (timesheetLoader != null) {
            timesheetLoader!!.close()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val docs = DatabasePaths.forDocuments(users.currentUser)
        // Uses the user key and date range resolved in onCreate, which always runs before
        // onViewCreated.
        this.timesheetLoader = TimesheetList(
            docs,
            users.currentUser,
            userKey,
            startDate,
            endDate,
            true
        )
        // progressHider is declared further down, but property initializers run during
        // construction, so it is already set by this point.
        timesheetLoader!!.addReadyListener(progressHider)

        this.timesheetAdapter = TeamMemberAdapter(
            appSettings,
            bareStorage,
            users.currentUser,
            docs,
            userKey
        ) { item -> onListItemSelected(this, item) }

        // The adapter reads its rows from the loader.
        timesheetAdapter!!.dataSource = timesheetLoader
        // The visual representation of the timesheet
        binding?.recyclerView?.layoutManager = LinearLayoutManager(activity)
        binding?.recyclerView?.adapter = timesheetAdapter

        // The fab starts hidden and then follows the view model state
        binding?.fab?.hide()
        binding?.fab?.setOnClickListener { v: View -> onNewTimesheetClicked(this, v) }
        // The view lifecycle owner drops this observer when the view is destroyed, so updates
        // never reach a stale binding.
        viewModel.state.observe(getViewLifecycleOwner()) { viewData: AccountViewData? ->
            updateFabVisibility(
                this,
                viewData
            )
        }

        // remove stupid scroll focus
        ViewUtils.disableFocus(binding?.recyclerView)
    }

    /**
     * Registration has to happen before the fragment is created; a property initializer runs
     * during construction, which satisfies that.
     */
    private val projectLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onProjectSelected(this, result) }

    /**
     * Hides the progress indicator once the timesheet data is ready
     */
   private val progressHider: ReadyListener = ReadyListener {onTimesheetDataReady(this)}

    /**
     * The picker opens only once the loader reports it is ready; earlier taps are logged and then
     * ignored.
     */
    private fun startManualTimesheet() {
        Analytics.logEvent3("timesheet_create_manual")
        val adapter: TimesheetListAdapter? = (timesheetAdapter as TimesheetListAdapter?)
        if (adapter != null) {
            val dataSource = adapter.dataSource
            if (dataSource != null && dataSource.isReady) {
                // The result comes back through onProjectSelected, which reads userKey and the
                // dates from this fragment.
                projectLauncher.launch(
                    ProjectSelectActivity.newIntent(
                        context
                    )
                )
            }
        }
    }

    /**
     * Each link from the team data down to the definition key is checked, and the tap does nothing
     * if any link is null.
     */
    private fun openTimesheet(item: ListItem) {
        val auth = AuthActivity.requireAuthActivity(this.activity)
        val team = auth.teamData
        if (team != null) {
            val encryptedInfo = team.encryptedInfo
            if (encryptedInfo != null) {
                val payroll = encryptedInfo.payroll
                if (payroll != null) {
                    val definitionKey = payroll.timesheetDocumentDefinitionKey
                    if (definitionKey != null) {
                        val intent = MapActivity.newTimesheetIntent(
                            context,
                            userKey,
                            definitionKey,
                            item.key,
                            false,
                            item.location,
                            item.accuracy
                        )
                        startActivity(intent)
                    }
                }
            }
        }
    }




    /**
     * Invoked on every ready callback; the progress bar is hidden only when the loader reports
     * ready and the view still exists.
     */
    private fun onTimesheetDataReady(fragment: TimesheetListFragment) {
        val loader = fragment.timesheetLoader
        if (loader != null) {
            if (loader.isReady) {
                if (binding != null) {
                    if (binding!!.progressBar.isProgressVisible) {
                        binding!!.progressBar.isProgressVisible = false
                    }
                }
            }
        }
    }

}
