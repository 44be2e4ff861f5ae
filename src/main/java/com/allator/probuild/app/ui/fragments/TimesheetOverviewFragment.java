/*
 * Lists the timesheets for one payroll period in a recycler view and can export that period
 * through the first workflow of the team's timesheet document definition. When the team loads, the
 * fragment subscribes to that definition in Firebase; each snapshot replaces documentDefinition,
 * which decides whether the export menu item is shown. Exporting first asks for a team e-mail when
 * the workflow needs one and the team has none. It then schedules an export request and sets
 * exportTriggered. From then on, every added, changed or removed item refreshes an indefinite
 * snackbar with the first item's workflow status, with a retry action if the workflow failed.
 */
package com.allator.probuild.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import services.ExportScheduler;
import services.SessionManager;
import services.TimesheetActionBuilder;

import events.TeamEvent;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.R;
import com.allator.probuild.app.data.documents.DocumentDefinitionInfo;
import com.allator.probuild.app.data.team.TeamInfo;
import com.allator.probuild.app.data.users.UserPermissions;
import com.allator.probuild.app.data.workflows.WorkflowData;
import com.allator.probuild.app.data.workflows.WorkflowOption;
import com.allator.probuild.app.model.users.TimesheetUser;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.ui.ActivityComponent;
import com.allator.probuild.app.ui.TimesheetListActivity;
import com.allator.probuild.app.ui.dialogs.MissingTeamEmailDialog;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.util.DataMapper;
import com.allator.probuild.app.util.DateUtils;
import com.allator.probuild.app.util.FragmentUtils;
import com.allator.probuild.app.util.ViewUtils;

import timesheets.TimesheetItem;
import timesheets.TimesheetItemList;
import timesheets.TimesheetLoader;

import listeners.ItemListener;
import listeners.LoaderListener;

import java.util.Date;

import adapters.TimesheetAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import database.DataService;

public class TimesheetOverviewFragment extends Fragment
        implements ActivityComponent.MemberListener, TimesheetAdapter.ItemClickListener, MissingTeamEmailDialog.EmailEntryListener
{
    private static final Logger LOG = LoggerFactory.getLogger(TimesheetOverviewFragment.class);

    /**
     * Set by ButterKnife.bind in onCreateView, so these are null until the view exists.
     */
    @BindView(R.id.coordinator_layout)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.progress_layout)
    ProgressBarLayout progressLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private DataService dataService;
    private TimesheetActionBuilder exporter;
    private User user;
    /**
     * Null until the value listener delivers a snapshot, and reset to null whenever the team's
     * timesheet document key changes.
     */
    private DocumentDefinitionInfo documentDefinition;
    private TeamInfo team;
    /**
     * The definition key currently subscribed; onTeamLoaded compares it with the team's key to
     * decide whether to resubscribe.
     */
    private String timesheetDocumentKey;
    private DatabaseReference timesheetQuery;
    /**
     * Read from the arguments in onCreate; a missing date travels as -1 in the arguments.
     */
    private Date startDate;
    private Date endDate;

    private TimesheetLoader loader;
    private TimesheetAdapter adapter;
    /**
     * True once this fragment has scheduled an export; updateSnackbar does nothing while it is
     * false. It is saved with the instance state and restored in onViewCreated.
     */
    private boolean exportTriggered;
    private TimesheetItemList itemList;
    /**
     * Null whenever no status snackbar is showing; the dismissal callback added in showSnackbar
     * resets it.
     */
    private Snackbar snackbar;

    private final LoaderListener loaderListener = new LoaderListener() {
        @Override
        public void onLoadComplete() {
            // The progress bar is hidden only once the loader reports it has loaded and the bar is
            // still visible, so repeated completions do nothing more.
            if (loader.isLoaded() && progressLayout.isProgressVisible()) {
                progressLayout.setProgressVisible(false);
            }
        }
    };

    private final ItemListener itemListener = new ItemListener<TimesheetItem>() {
        @Override
        public void onItemChanged(int position, String key, TimesheetItem value, Object prevKey) {
            updateSnackbar();
        }

        @Override
        public void onItemRemoved(int position, String key, TimesheetItem value) {
            updateSnackbar();
        }

        // Moves change no item content, so they leave the snackbar alone.
        @Override
        public void onItemMoved(int from_position, int to_position, String key, TimesheetItem value) {
        }

        @Override
        public void onItemAdded(int position, String key, TimesheetItem value) {
            updateSnackbar();
        }
    };

    private final ValueEventListener valueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Each snapshot replaces the whole definition and then refreshes the fragment, so the
            // export item's visibility follows the latest workflows.
            documentDefinition = DataMapper.convert(dataSnapshot, DocumentDefinitionInfo.class);
            FragmentUtils.refresh(TimesheetOverviewFragment.this);
        }

        @Override
        public void onCancelled(DatabaseError error) {
            // On failure the previous definition is kept and only a warning is logged.
            LOG.warn("Failed to load data snapshot.", error.toException());
        }
    };

    private void startExport() {
        // Needs a definition with at least one workflow and a loaded team; otherwise export does
        // nothing.
        if (documentDefinition != null && !documentDefinition.getWorkflows().isEmpty() && team != null) {
            // Takes the first key in the map's iteration order. With workflows {"payroll": x,
            // "audit": y} iterated in that order, "payroll" is used.
            String key = documentDefinition.getWorkflows().keySet().iterator().next();
            WorkflowOption workflowOption = documentDefinition.getWorkflows().get(key);
            // The workflow may need a team e-mail address; ask for one first if it is missing.
            if (workflowOption != null && workflowOption.isTeamEmailRequired() &&
                    TextUtils.isEmpty(team.getEmail()))
            {
                // The dialog reports back through onEmailEntered, which continues with
                // exportWithWorkflow.
                FragmentUtils.showDialog(this, MissingTeamEmailDialog.newInstance(true));
            } else {
               exportWithWorkflow();
            }
        }
    }

    private void exportWithWorkflow() {
        // Picks the same first workflow as startExport but does not check the team or its e-mail,
        // so the dialog path skips that check.
        if (documentDefinition != null && !documentDefinition.getWorkflows().isEmpty()) {
            String key = documentDefinition.getWorkflows().keySet().iterator().next();
            WorkflowOption workflowOption = documentDefinition.getWorkflows().get(key);
            if (workflowOption != null) {
                String payload = exporter.createExportPayload(startDate, endDate, key, workflowOption);
                ExportScheduler.getInstance().schedule(user, dataService.exportRequest(payload).build());
                // The flag is set only after scheduling, so status snackbars start appearing only
                // for exports started here.
                exportTriggered = true;
            }
        }
    }

    /**
     * The checks run in order: not yet sent, then not started, then failed, then complete, else in
     * progress. A failed workflow never shows as completed. With currentStep 2 of 5 steps it
     * returns the steps text with 2 and 5. With 5 of 5 it returns the completed text.
     */
    private String getWorkflowStatusText(WorkflowData status) {
        if (TextUtils.isEmpty(status.getEventSentAt())) {
            return getString(R.string.workflow_display_uploading, status.getWorkflowName());
        }
        if (TextUtils.isEmpty(status.getStartedAt())) {
            return getString(R.string.workflow_display_queued, status.getWorkflowName());
        }
        if (status.isFailed()) {
            return getString(R.string.workflow_display_step_failed,
                    status.getWorkflowName(),
                    status.getFailedStep());
        }
        if (status.getCurrentStep() == status.getSteps().size()) {
            return getString(R.string.workflow_display_completed, status.getWorkflowName());
        }
        return getString(R.string.workflow_display_steps,
                status.getWorkflowName(),
                status.getCurrentStep(),
                status.getSteps().size());
    }

    /**
     * Snackbar retry action; it runs the full startExport again, including the team e-mail check.
     */
    private void onRetryClicked(View v) {
        startExport();
    }

    public String getPayrollPeriodKey() {
        // Returns null when the fragment was created without arguments.
        return getArguments() != null ?
                getArguments().getString("bareteam.extra.payrollPeriodKey") :
                null;
    }

    public static TimesheetOverviewFragment newInstance(String payrollPeriodKey, Date startDate, Date endDate) {
        TimesheetOverviewFragment f = new TimesheetOverviewFragment();
        Bundle args = new Bundle();
        args.putString("bareteam.extra.payrollPeriodKey", payrollPeriodKey);
        // Null dates are stored as -1 because a Bundle long cannot hold null.
        args.putLong("bareteam.extra.startDate", startDate != null ? startDate.getTime() : -1);
        args.putLong("bareteam.extra.endDate", endDate != null ? endDate.getTime() : -1);
        f.setArguments(args);
        return f;
    }

    // Shows the workflow status of the first item while an export triggered here is running or has failed.
    private void updateSnackbar() {
        // Before onViewCreated has run, itemList is still null. With no view, this check returns
        // before the list is read, as happens when onAttach calls this method.
        if (getActivity() != null && getView() != null) {
            if (exportTriggered) {
                // Only the first item's workflow is shown; an empty list or an inactive first item
                // leaves any snackbar as it is.
                TimesheetItem item = itemList.size() > 0 ? itemList.get(0) : null;
                if (item != null && item.isActive()) {
                    String message = item.getWorkflow() != null ? getWorkflowStatusText(item.getWorkflow()) : null;
                    boolean running = item.getWorkflow() != null && item.getWorkflow().isRunning();
                    boolean failed = item.getWorkflow() != null && item.getWorkflow().isFailed();
                    // A workflow that is neither running nor failed, such as a completed one,
                    // gives the open snackbar its final text and then dismisses it.
                    if (message == null || !(running || failed)) {
                        if (snackbar != null) {
                            showSnackbar(message, failed);
                            snackbar.dismiss();
                            snackbar = null;
                        }
                    } else if (snackbar == null) {
                        snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE);
                        showSnackbar(message, failed);
                        snackbar.show();
                    } else {
                        showSnackbar(message, failed);
                    }
                }
            }
        }
    }

    private void showSnackbar(String message, boolean failed) {
        // Does nothing when no snackbar exists.
        if (snackbar != null) {
            snackbar.setText(message);
            // Any dismissal, including a swipe by the user, clears the field, so the next status
            // change builds a new snackbar.
            snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    TimesheetOverviewFragment.this.snackbar = null;
                }
            });
            if (failed) {
                // The retry action is attached only for a failed workflow.
                snackbar.setAction(R.string.button_try_again, this::onRetryClicked);
            }
        }
    }

    @Override
    public void onUserChanged(TimesheetUser user) {
    }

    @Override
    public void onPermissionsLoaded(UserPermissions permissions) {
    }

    @Override
    public void onTeamLoaded(TeamEvent event) {
        // A null team keeps team null, so startExport does nothing until a team arrives.
        team = event.getTeam();
        if (team != null) {
            // Resubscribes only when the key changes. With a subscribed key "A" and a new key "B",
            // the old listener is removed, the definition is cleared, and "B" is subscribed.
            if (!TextUtils.equals(team.getPayroll().getTimesheetDocumentDefinitionKey(), timesheetDocumentKey)) {
                if (timesheetQuery != null) {
                    // Clearing the definition before the refresh keeps the old workflows from
                    // being used while the new definition loads.
                    documentDefinition = null;
                    timesheetQuery.removeEventListener(valueListener);
                    FragmentUtils.refresh(this);
                }
                timesheetDocumentKey = team.getPayroll().getTimesheetDocumentDefinitionKey();
                timesheetQuery = dataService.documentQuery(timesheetDocumentKey).ref();
                timesheetQuery.addValueEventListener(valueListener);
            }
        }
    }

    @Override
    public void onEmailEntered(String email) {
        exportWithWorkflow();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Called before any view exists, so updateSnackbar returns without acting.
        updateSnackbar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = SessionManager.getInstance().getUser();
        // The data service depends on the session user, and the exporter depends on the data
        // service, so this order matters.
        dataService = DataService.forUser(user);
        exporter = new TimesheetActionBuilder(dataService);
        // -1 is the default when the key or the arguments are missing, the same value newInstance
        // stores for a null date.
        startDate = DateUtils.fromMillis(getArguments() != null ?
                getArguments().getLong("bareteam.extra.startDate", -1) : -1);
        endDate = DateUtils.fromMillis(getArguments() != null ?
                getArguments().getLong("bareteam.extra.endDate", -1) : -1);
        setHasOptionsMenu(true);
        // Registering here is what delivers onTeamLoaded, which starts the definition
        // subscription.
        ActivityComponent.from(getActivity()).addMemberListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_timesheet_overview, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timesheet_list_overview, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the member registration made in onCreate and the Firebase listener added in
        // onTeamLoaded.
        ActivityComponent.from(getActivity()).removeMemberListener(this);
        if (timesheetQuery != null) {
            timesheetQuery.removeEventListener(valueListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the list, adapter and loader that onViewCreated builds afresh for each view.
        itemList.removeListener(itemListener);
        adapter.release();
        loader.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.export) {
            startExport();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.export);
        // The export item is visible only when a loaded definition has at least one workflow.
        item.setVisible(documentDefinition != null && !documentDefinition.getWorkflows().isEmpty());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("bareteam.state.exportTriggered", exportTriggered);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list, loader and adapter are created for the period read in onCreate; the list
        // drives the snackbar and the loader drives the progress bar.
        itemList = new TimesheetItemList(user, dataService, startDate, endDate);
        itemList.addListener(itemListener);
        loader = new TimesheetLoader(user, dataService, startDate, endDate);
        loader.addLoaderListener(loaderListener);
        adapter = new TimesheetAdapter(user, dataService, loader, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // The OR keeps a flag already set on a retained instance and otherwise restores it from
        // the saved state.
        exportTriggered = exportTriggered || ((savedInstanceState != null) &&
                savedInstanceState.getBoolean("bareteam.state.exportTriggered"));
        ViewUtils.setup(recyclerView);
    }

    @Override
    public void onUserClicked(TimesheetUser user) {
        // Opens the selected user's timesheets for the same start and end dates.
        startActivity(TimesheetListActivity.newIntent(getContext(), user.getKey(), startDate, endDate));
    }
}
