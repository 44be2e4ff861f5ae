/*
 * Home tab for timesheets: lists the first payroll period's entries, handles clock-in and
 * clock-out, and starts TimesheetService when the user becomes clocked in. PayrollPeriods and
 * TimesheetCollection are built in onCreate and report through listListener and timesheetListener.
 * The view model's state feeds setCurrentTimesheet, and the progress bar stays up until both the
 * payroll and that state have arrived. Clock-in first passes a location permission check, and
 * every branch ends on the clock-in screen. Manual entry picks a project in another activity and
 * carries the period dates across in saved state.
 */
package app.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.allator.probuild.app.R;
import app.account.AccountViewData;
import com.allator.probuild.app.common.NavigationActivity;
import app.database.Analytics;
import app.database.UserSessionManager;
import app.database2.DatabasePaths;
import app.databinding.ProgressRecyclerBinding2;
import app.dialog.ConfirmDialogFragment;
import app.dialog.SortChoiceDialogFragment;
import app.dialog.TimesheetNotesDialogFragment;
import app.gates.UserStateViewModel;
import app.lifecycle2.MainTabResults;
import com.allator.probuild.app.model.users.User;
import app.timesheet.periods.ListItem;
import app.timesheet.periods.PayrollPeriods;
import app.timesheet.periods.PeriodItem;
import app.timesheet.periods.SessionListener;
import app.timesheet.periods.TimesheetCollection;
import app.timesheet.periods.TimesheetItemWatcher;
import app.timesheet.periods.TimesheetList;
import com.allator.probuild.app.timesheets.services.TimesheetService;
import com.allator.probuild.app.ui.MapActivity;
import com.allator.probuild.app.ui.NewTimesheetActivity;
import com.allator.probuild.app.ui.ProjectSelectActivity;
import com.allator.probuild.app.ui.TimesheetListActivity;
import com.allator.probuild.app.ui.TimesheetOverviewActivity;
import app.ui.adapters.TimesheetHeaderAdapter;
import app.ui.injection.ProjectPanelInjector;
import com.allator.probuild.app.util.DateTimeUtils;
import com.allator.probuild.app.util.LocationUtils;
import com.allator.probuild.app.util.ViewUtils;

import java.util.Date;

import javax.inject.Inject;

import kotlin.Unit;

/**
 * Dialog results come back through the listener interfaces implemented here, because each dialog
 * is shown with this fragment as its target.
 */
public class TimesheetFragment extends HiltInjectableFragment implements ProjectPanelInjector, ConfirmDialogFragment.ConfirmListener, SortChoiceDialogFragment.Listener {

    /**
     * Last clocked-in state seen by timesheetListener; it changes only on a transition.
     */
    private boolean clockedIn;
    /**
     * True when a clock-in arrived while the fragment was below STARTED; onStart then starts the
     * service and clears the flag.
     */
    private boolean serviceStartPending;
    private DatabasePaths database;
    private PayrollPeriods timesheetList;
    @Inject
    UserSessionManager users;
    private User user;
    /**
     * Period range captured by onSecondChoice for the project picker's result; null otherwise.
     */
    private Date startDate, endDate;
    private TimesheetHeaderAdapter adapter;
    private UserStateViewModel viewModel;
    /**
     * Latest state from the view model; null until the first observation, which keeps the progress
     * bar visible.
     */
    private AccountViewData currentTimesheet;
    private TimesheetCollection timesheetManager;
    private ProgressRecyclerBinding2 binding;

    private final PayrollPeriods.PeriodListener listListener = new PayrollPeriods.PeriodListener() {
        @Override
        public void onPeriodsChanged() {
            // Until the payroll is loaded the data source stays as it is; once loaded, period 0
            // becomes the listed range.
            if (timesheetList.isPayrollLoaded()) {
                PeriodItem periodItem = (PeriodItem) timesheetList.getValueAt(0);
                adapter.setDataSource(new TimesheetList(database, user, user.getUserKey(), periodItem.getStart(),
                        periodItem.getEnd(), true));
            }
            // Called in both cases so the bar can hide as soon as the other condition is also met.
            updateProgress();
        }
    };

    private final SessionListener timesheetListener = new SessionListener() {
        @Override
        public void onSessionChanged(TimesheetItemWatcher timesheetUpdateLD) {
            // A null watcher means no open session; example: a change from null to non-null while
            // started starts the service, while the same change when stopped sets
            // serviceStartPending for onStart.
            boolean newClockedIn = (timesheetUpdateLD != null);
            if (newClockedIn != clockedIn) {

                // Start the service when clocked in
                if (newClockedIn && getActivity() != null &&
                        getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    getActivity().startService(new Intent(getContext(), TimesheetService.class));
                    serviceStartPending = false;
                } else
                    serviceStartPending = newClockedIn;

                // This is updated even when the service was not started because the fragment was
                // below STARTED; the start is then made in onStart.
                clockedIn = newClockedIn;
            }
        }
    };

    private void startNewTimesheet(String projectKey) {
        // Nothing opens unless a period was captured, for example after onActivityResult has
        // cleared the dates.
        if (startDate != null && endDate != null) {
            startActivity(NewTimesheetActivity.createIntent(getContext(), projectKey, user.getUserKey(), startDate, endDate));
        }
    }

    @Override
    public void onCancel() {
         // Opens the clock-in screen without requesting location permission.
         startActivity(NavigationActivity.createClockInIntent(requireContext()));
    }

    @Override
    public void onSecondChoice() {
        Analytics.logEvent3("timesheet_create_manual");
        // Captures the range only when one exists; otherwise a toast is shown.
        if (adapter.getDataSource() != null && adapter.getDataSource().hasDateRange()) {
            startDate = adapter.getDataSource().getStartDate();
            endDate = adapter.getDataSource().getEndDate();
            // Request code 1 is matched in onActivityResult, which uses the captured dates.
            startActivityForResult(ProjectSelectActivity.newIntent(getContext()), 1);
        } else {
            Toast.makeText(getContext(), R.string.timesheetNoPeriodSelected, Toast.LENGTH_SHORT).show();
        }
    }

    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            startActivity(NavigationActivity.createClockInIntent(requireContext()));
        else {
            // The rationale branch shows the confirm dialog, whose onConfirm makes the same
            // request as the else branch.
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // The tag check keeps repeated taps from stacking a second dialog.
                if (getParentFragmentManager().findFragmentByTag(ConfirmDialogFragment.class.getName()) == null) {
                    ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance();
                    dialog.setTargetFragment(this, 0);
                    dialog.show(getParentFragmentManager(), ConfirmDialogFragment.class.getName());
                }
            } else {
                // Request code 1001 is matched in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
            }
        }
    }

    private void updateProgress() {
        // Hides the bar once the payroll is loaded and a current state is present; nothing here
        // shows it again.
        if (binding.progressBar.isProgressVisible() && timesheetList.isPayrollLoaded() && currentTimesheet != null)
            binding.progressBar.setProgressVisible(false);
    }

    private void setCurrentTimesheet(AccountViewData timesheet) {
        this.currentTimesheet = timesheet;
        // Adapter permissions follow each new state.
        this.adapter.setPermissions(currentTimesheet);
        updateProgress();
    }

    private Unit showPermissionDialog() {
        // Kotlin callback for MainTabResults; shows the choice dialog unless one is already
        // present, and returns Unit for the caller.
        if (getParentFragmentManager().findFragmentByTag(SortChoiceDialogFragment.class.getName()) == null) {
            SortChoiceDialogFragment dialog = SortChoiceDialogFragment.newInstance();
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), SortChoiceDialogFragment.class.getName());
        }
        return Unit.INSTANCE;
    }

    public static TimesheetFragment newInstance() {
        TimesheetFragment fragment = new TimesheetFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onTimesheetListClicked() {
        // Index 1 needs at least two periods, since period 0 is the one already listed here.
        if (timesheetList.getCount() > 1) {
            PeriodItem periodItem = (PeriodItem) timesheetList.getValueAt(1);
            startActivity(TimesheetListActivity.newIntent(getContext(), user.getUserKey(), periodItem.getStart(), periodItem.getEnd()));
        }
    }

    @Override
    public void onClockInClicked() {
        Analytics.logEvent3("timesheet_homepage_clock_in_button");
        checkLocationPermission();
    }

    @Override
    public void onConfirm() {
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
    }

    @Override
    public void onClockOutClicked() {
        Analytics.logEvent3("timesheet_homepage_clock_out_button");
        // Needs both the payroll's definition key and a current state; otherwise the click only
        // logs the event.
        if (timesheetList.getPayroll().getTimesheetDocumentDefinitionKey() != null && currentTimesheet != null){
                // While the state reports clocked in, clock-out goes through the notes dialog;
                // otherwise the service is told to clock out directly.
                if (currentTimesheet.isClockedIn()) {
                    if (getParentFragmentManager().findFragmentByTag(TimesheetNotesDialogFragment.class.getName()) == null) {
                        TimesheetNotesDialogFragment.newInstance().show(getParentFragmentManager(), TimesheetNotesDialogFragment.class.getName());
                    }
                }
                else {
                    TimesheetService.Companion.sendClockOut(getContext());
                }
        }
    }

    @Override
    public void onItemSelected(ListItem item) {
        // If the payroll has no definition key, a selected item opens nothing.
        if (timesheetList.getPayroll().getTimesheetDocumentDefinitionKey() != null)
            startActivity(MapActivity.newTimesheetIntent(getContext(), user.getUserKey(),
                timesheetList.getPayroll().getTimesheetDocumentDefinitionKey(), item.getKey(), false,
                item.getLocation(), item.getAccuracy()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is read first because the paths, and both collections built from them, depend
        // on it.
        user = users.getCurrentUser();
        database = DatabasePaths.forDocuments(user);
        timesheetManager = new TimesheetCollection(database);
        timesheetManager.setListener(timesheetListener);
        timesheetList = new PayrollPeriods(database);
        timesheetList.addListener(listListener);
        // Restores dates written by onSaveInstanceState, where a missing date was saved as -1;
        // with no saved state both stay null.
        startDate = (savedInstanceState != null) ? DateTimeUtils.dateFromMillis(savedInstanceState.getLong("bareteam.state.startDate")) : null;
        endDate = (savedInstanceState != null) ? DateTimeUtils.dateFromMillis(savedInstanceState.getLong("bareteam.state.endDate")) : null;
        adapter = new TimesheetHeaderAdapter(this);
        // Scoped to this fragment, so the same view model outlives view recreation.
        viewModel = new ViewModelProvider(this).get(UserStateViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ProgressRecyclerBinding2.inflate(LayoutInflater.from(getContext()), container, false);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Completes a service start that timesheetListener deferred while the fragment was not
        // started.
        if (serviceStartPending && clockedIn && getActivity() != null) {
            getActivity().startService(new Intent(getContext(), TimesheetService.class));
            serviceStartPending = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the collections created in onCreate and detaches the adapter from its data
        // source.
        timesheetManager.close();
        adapter.detachData();
        timesheetList.close();
    }

    @Override
    public void onFirstChoice() {
        Analytics.logEvent3("timesheet_homepage_clock_in_action_button");
        if (adapter.getDataSource() != null && adapter.getDataSource().hasDateRange()) {
            // Clock-in starts only when the data source has no active entry.
            if (adapter.getDataSource().getActiveEntry() == null)
                checkLocationPermission();
        } else {
            Toast.makeText(getContext(), R.string.timesheetNoPeriodSelected, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onOverviewClicked() {
        if (adapter.getDataSource() != null)
            startActivity(TimesheetOverviewActivity.newIntent(getContext(), adapter.getDataSource().getStartDate(),
                adapter.getDataSource().getEndDate()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1001) {
            // The clock-in screen opens whether or not the permission was granted, and the
            // device's location setting is reported to analytics.
            startActivity(NavigationActivity.createClockInIntent(requireContext()));
            Analytics.setLocationEnabled(LocationUtils.isLocationEnabled(requireContext()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                startNewTimesheet(data.getStringExtra("bareteam.extra.projectKey"));
            }
            // Dates are cleared on any result, including a cancel, so a later pick cannot reuse
            // them.
            startDate = null;
            endDate = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null date is stored as -1.
        outState.putLong("bareteam.state.startDate", (startDate != null) ? startDate.getTime() : -1);
        outState.putLong("bareteam.state.endDate", (endDate != null) ? endDate.getTime() : -1);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.recyclerView.setAdapter(adapter);
        // Observed with the view lifecycle owner, so updates stop when the view is destroyed.
        viewModel.getState().observe(getViewLifecycleOwner(), data -> setCurrentTimesheet((AccountViewData)data));
        ViewUtils.disableFocus(binding.recyclerView);
        // A timesheet result posted to the parent fragment manager opens the choice dialog through
        // showPermissionDialog.
        new MainTabResults(getParentFragmentManager()).onTimesheetResult(getViewLifecycleOwner(), this::showPermissionDialog);
    }


}
