/*
 * Lists the users' timesheets for a payroll period and exports the period through a workflow.
 * onCreate reads the user, the paths and the start and end dates from the arguments. onViewCreated
 * builds a UserTimesheetList, shown through ConversationAdapter, and a WorkflowsByRange, whose
 * changes drive a status snackbar. Team data from the AuthActivity listener picks the timesheet
 * document definition, and its value listener decides whether the export menu item appears. Export
 * uses the definition's first workflow. It first asks for a team email when that workflow needs
 * one and the team has none, then writes the export and finishes the workflow.
 */
package app.fragments;

import app.events.TeamSummary;

import app.databinding.ProgressRecyclerCoordBinding;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.app.R;
import com.allator.probuild.app.data.documents.DocumentDefinitionInfo;
import com.allator.probuild.app.data.team.TeamInfo;
import com.allator.probuild.app.data.users.UserPermissions;
import com.allator.probuild.app.data.workflows.WorkflowData;
import com.allator.probuild.app.data.workflows.WorkflowOption;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.model.users.UserListItem;
import com.allator.probuild.app.ui.AuthActivity;
import com.allator.probuild.app.ui.TimesheetListActivity;
import app.ui.adapters.ConversationAdapter;
import com.allator.probuild.app.util.DateTimeUtils;
import com.allator.probuild.app.util.FragmentUtils;
import com.allator.probuild.app.util.JsonUtils;
import com.allator.probuild.app.util.ViewUtils;
import app.dialog.TextInputDialogFragment;
import app.injection.AppSettings;
import app.database.PendingWorkflowManager;
import app.database.TimesheetWriter;
import app.database.UserSessionManager;
import app.database2.DatabasePaths;
import app.listeners.ListUpdateCallback;
import app.listeners.ReadyListener;
import app.timesheet.periods.UserTimesheetList;
import app.timesheet.periods.WorkflowSubscription;
import app.timesheet.periods.WorkflowsByRange;
import com.allator.probuild.barestorage.BareStorageManager;

import java.util.Date;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PayrollTimesheetFragment extends HiltListFragmentBase
        implements AuthActivity.AuthStateListener, ConversationAdapter.UserClickListener, TextInputDialogFragment.Callback
{

	private static final Logger logger = LoggerFactory.getLogger(PayrollTimesheetFragment.class);

	@Inject AppSettings application;
	@Inject BareStorageManager storage;
	@Inject PendingWorkflowManager workflowService;
	@Inject UserSessionManager userSession;

	private ProgressRecyclerCoordBinding binding;
	private User user;
	private DatabasePaths dataStore;
	private TeamInfo team;
	/**
	 * Definition key currently being listened to; onTeamDataChanged compares new team data against
	 * it to avoid resubscribing.
	 */
	private String timesheetDocumentKey;
	private DocumentDefinitionInfo documentDefinition;
	/**
	 * Holds documentListener while subscribed. It stays null until team data arrives, and
	 * onDestroy removes the listener from it.
	 */
	private DatabaseReference timesheetReference;
	private ConversationAdapter timesheetAdapter;
	/**
	 * Workflows in the period; only its first item feeds the snackbar.
	 */
	private WorkflowsByRange timesheetDataSource;
	/**
	 * Supplies the rows for timesheetAdapter and the ready state that hides the progress bar.
	 */
	private UserTimesheetList exportSource;
	private TimesheetWriter workflowHelper;
	private Date startDate;
	private Date endDate;
	/**
	 * Set once an export is posted and kept across recreation. Until then updateSnackbar does
	 * nothing.
	 */
	private boolean exportTriggered;
	/**
	 * Non-null only while a snackbar is shown; dismissal or a finished workflow resets it to null.
	 */
	private Snackbar snackbar;
	private final ReadyListener loadStateListener = new ReadyListener()
	{
		@Override
		public void onReady()
		{
			// Hides the progress bar once the export list is ready, and only if it is still
			// showing.
			if (exportSource.isReady() && binding.progressBar.isProgressVisible()) {
				binding.progressBar.setProgressVisible(false);
			}
		}
	};

	/**
	 * Each insert, change or removal re-evaluates the status snackbar, since any of them may
	 * change the first workflow's state.
	 */
	private final ListUpdateCallback<WorkflowSubscription> adapterListener = new ListUpdateCallback<WorkflowSubscription>() {
		@Override
		public void onInserted(int position, String pendingKey, WorkflowSubscription item)
		{
			updateSnackbar();
		}

		@Override
		public void onChanged(int position,
							  String key,
							  WorkflowSubscription item,
							  Object payload)
		{
			updateSnackbar();
		}

		@Override
		public void onMoved(int fromPosition,
							int toPosition,
							String pendingKey,
							WorkflowSubscription item)
		{
			// ignore the fact a item has moved around in the list
		}

		@Override
		public void onRemoved(int position, String pendingKey, WorkflowSubscription item)
		{
			updateSnackbar();
		}
	};

	/**
	 * Handler for the snackbar's retry action, which takes the same path as the export menu item.
	 */
	private void onExportClicked(View target)
	{
		submitWorkflow();
	}

	private final ValueEventListener documentListener = new ValueEventListener() {
		@Override
		public void onCancelled(DatabaseError databaseError)
		{
			logger.warn("Failed to load data snapshot.", databaseError.toException());
		}

		@Override
		public void onDataChange(DataSnapshot dataSnapshot)
		{
			// Replaces the cached definition on every change, and the options menu is rebuilt so
			// the export item's visibility follows it.
			documentDefinition = JsonUtils.fromSnapshot(dataSnapshot, DocumentDefinitionInfo.class);
			FragmentUtils.invalidateOptionsMenu(PayrollTimesheetFragment.this);
		}
	};

	private void submitWorkflow()
	{
		// Needs a loaded definition with at least one workflow and known team data; otherwise the
		// request is dropped.
		if(documentDefinition != null
				&& !documentDefinition.getWorkflows().isEmpty()
				&& team != null)
		{
			// Takes the first key in the workflow map's iteration order, and postWorkflow repeats
			// the same choice.
			String workflowKey = documentDefinition.getWorkflows().keySet().iterator().next();
			WorkflowOption option = documentDefinition.getWorkflows().get(workflowKey);
			// A required but empty team email opens the text dialog. Its onTextEntered callback
			// then continues with postWorkflow.
			if (option != null && option.isTeamEmailRequired() && TextUtils.isEmpty(team.getEmail()))
			{
				TextInputDialogFragment prompter = TextInputDialogFragment.newInstance(true);
				FragmentUtils.showDialogFragment(PayrollTimesheetFragment.this, prompter);
			}
			else
			{
				postWorkflow();
			}
		}
	}

	/**
	 * Does not check team, so it can also run from the dialog callback.
	 */
	private void postWorkflow()
	{
		if(documentDefinition != null
				&& !documentDefinition.getWorkflows().isEmpty())
		{
			String workflowKey = documentDefinition.getWorkflows().keySet().iterator().next();
			WorkflowOption option = documentDefinition.getWorkflows().get(workflowKey);
			if (option != null)
			{
				// The returned event key locates the workflow record whose path is handed to
				// finishWorkflow.
				String eventKey = workflowHelper.createWorkflowExport(startDate, endDate, workflowKey, option);
				workflowService.finishWorkflow(user, dataStore.workflow(eventKey).getPath());
				exportTriggered = true;
			}
		}
	}

	/**
	 * Checks run in order: not yet sent gives pending, sent but not started gives queued, then
	 * failed, otherwise progress. For example, step 2 of 5 steps gives the started message with 2
	 * and 5, and step 5 of 5 gives the finished message.
	 */
	private String getWorkflowStatusMessage(WorkflowData data)
	{
		String message;
		if (TextUtils.isEmpty(data.getEventSentAt()))
		{
			message = getString(R.string.processing_payroll_pending, data.getWorkflowName());
		}
		else if (TextUtils.isEmpty(data.getStartedAt()))
		{
			message = getString(R.string.processing_payroll_queued, data.getWorkflowName());
		}
		else if (data.isFailed())
		{
			message = getString(R.string.processing_payroll_failed, data.getWorkflowName(), data.getFailedStep());
		}
		else
		{
			int currentStep = data.getCurrentStep();
			int stepCount = data.getSteps().size();
			if (currentStep == stepCount)
			{
				message = getString(R.string.processing_payroll_finished, data.getWorkflowName());
			}
			else
			{
				message = getString(R.string.processing_payroll_started,
									data.getWorkflowName(),
									currentStep,
									stepCount);
			}
		}

		return message;
	}
	public static PayrollTimesheetFragment newInstance(String payrollKey, Date start, Date end)
	{
		final PayrollTimesheetFragment fragment = new PayrollTimesheetFragment();
		final Bundle arguments = new Bundle();
		arguments.putString("bareteam.extra.payrollPeriodKey", payrollKey);
		// A null date is stored as -1, and onCreate passes that -1 on to dateFromMillis.
		arguments.putLong("bareteam.extra.startDate", start != null ? start.getTime():-1);
		arguments.putLong("bareteam.extra.endDate", end != null ? end.getTime():-1);
		fragment.setArguments(arguments);
		return fragment;
	}

	private void updateSnackbar()
	{
		// Returns early without an activity or a view, and before any export is triggered in this
		// fragment.
		if(getActivity() == null || getView() == null || !exportTriggered) return;

		// An empty range gives null, and then nothing is shown or dismissed.
		WorkflowSubscription workflowSubscription = timesheetDataSource.getCount() > 0
			? (WorkflowSubscription) timesheetDataSource.getItem(0)
			: null;

		if (workflowSubscription != null && workflowSubscription.hasWorkflow())
		{
			String message = null;
			if (workflowSubscription.getWorkflow() != null)
			{
				message = getWorkflowStatusMessage(workflowSubscription.getWorkflow());
			}

			boolean active = workflowSubscription.getWorkflow() != null
				&& workflowSubscription.getWorkflow().isRunning();
			boolean failed = workflowSubscription.getWorkflow() != null
				&& workflowSubscription.getWorkflow().isFailed();

			// A running or failed workflow with a message keeps an indefinite snackbar up. Any
			// other state dismisses an existing one.
			if (message != null && (active || failed))
			{
				if (snackbar == null)
				{
					// LENGTH_INDEFINITE keeps the snackbar visible until a later update dismisses
					// it.
					snackbar = Snackbar.make(binding.coordinator, message, Snackbar.LENGTH_INDEFINITE);
					showSnackbar(message, failed);
					snackbar.show();
				}
				else
				{
					showSnackbar(message, failed);
				}
			}
			else
			{
				if (snackbar != null)
				{
					showSnackbar(message, failed);
					snackbar.dismiss();
					// Cleared here as well as in the dismiss callback, so the next active state
					// creates a new snackbar.
					snackbar = null;
				}
			}
		}
	}

	private void showSnackbar(String message, boolean error)
	{
		if (snackbar != null)
		{
			snackbar.setText(message);
			// A dismissal by any means clears the field while it still holds this snackbar, so a
			// swiped-away snackbar is rebuilt on the next update.
			snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
				@Override
				public void onDismissed(Snackbar transientBottomBar, int event)
				{
					if (snackbar == transientBottomBar)
					{
						snackbar = null;
					}
				}
			});
			// Only a failed workflow offers the retry action, which exports again.
			if (error)
			{
				snackbar.setAction(R.string.action_retry,this::onExportClicked);
			}
		}
	}

	@Override
	public void onTextEntered(String value)
	{
		postWorkflow();
	}

	@Override
	public void onUserSelected(UserListItem userItem)
	{
		startActivity(TimesheetListActivity.newIntent(getContext(),
													  userItem.getGlobalUserKey(),
													  startDate,
													  endDate));
	}

	@Override
	public void onUserAccountChanged(UserListItem userItem)
	{
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Subject to the activity and view checks at the top of updateSnackbar.
		updateSnackbar();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		user = userSession.getCurrentUser();
		dataStore = DatabasePaths.forDocuments(user);
		workflowHelper = new TimesheetWriter(dataStore);
		// Missing arguments fall back to -1, the same value newInstance stores for a null date.
		startDate = DateTimeUtils.dateFromMillis(getArguments() != null ? getArguments().getLong("bareteam.extra.startDate", -1):-1);
		endDate = DateTimeUtils.dateFromMillis(getArguments() != null ? getArguments().getLong("bareteam.extra.endDate", -1):-1);
		setHasOptionsMenu(true);
		// Registers for team and permission updates; onDestroy removes the registration.
		AuthActivity.requireAuthActivity(getActivity()).addStateListener(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.payroll_timesheet_menu, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		binding = ProgressRecyclerCoordBinding.inflate(inflater, container, false);
		return binding.getRoot();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		AuthActivity.requireAuthActivity(getActivity()).removeStateListener(this);
		// The reference is null if no team data ever arrived, so there is no listener to remove.
		if (timesheetReference != null)
		{
			timesheetReference.removeEventListener(documentListener);
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		timesheetDataSource.removeItemListener(adapterListener);
		timesheetAdapter.unregister();
		exportSource.close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.action_export)
		{
			submitWorkflow();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		MenuItem export = menu.findItem(R.id.action_export);
		// Uses the same test as submitWorkflow, so the item only shows when an export can proceed.
		export.setVisible(documentDefinition != null
				&& !documentDefinition.getWorkflows().isEmpty());
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putBoolean("bareteam.state.exportTriggered", exportTriggered);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		timesheetDataSource = new WorkflowsByRange(user, dataStore, startDate, endDate);
		timesheetDataSource.addItemListener(adapterListener);
		exportSource = new UserTimesheetList(application, user, dataStore, startDate, endDate);
		exportSource.addReadyListener(loadStateListener);
		timesheetAdapter = new ConversationAdapter(storage, user, dataStore, exportSource, this);

		binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		binding.recyclerView.setAdapter(timesheetAdapter);

		// Restored here instead of onCreate; without saved state it defaults to false.
		exportTriggered = savedInstanceState != null
			&& savedInstanceState.getBoolean("bareteam.state.exportTriggered", false);

		ViewUtils.disableFocus(binding.recyclerView);
	}

	@Override
	public void onPermissionsChanged(UserPermissions userInfo)
	{
	}

	@Override
	public void onTeamDataChanged(TeamSummary encryptedData)
	{
		team = encryptedData.getEncryptedInfo();
		String documentKey;
		// Resubscribes only when the definition key differs. TextUtils.equals treats two nulls as
		// equal, so the first key arriving against a null stored key subscribes, and a repeat of
		// the same key does nothing.
		if (team != null && !TextUtils.equals(documentKey = team.getPayroll().getTimesheetDocumentDefinitionKey(), timesheetDocumentKey))
		{
			if (timesheetReference != null)
			{
				// The old definition is cleared and the menu rebuilt, so export stays hidden until
				// the new definition loads.
				documentDefinition = null;
				timesheetReference.removeEventListener(documentListener);
				FragmentUtils.invalidateOptionsMenu(this);
			}
			timesheetDocumentKey = team.getPayroll().getTimesheetDocumentDefinitionKey();
			timesheetReference = dataStore.globalTimesheetDefinitionInfo(timesheetDocumentKey).ref();
			timesheetReference.addValueEventListener(documentListener);
		}
	}

	public String getPayrollPeriodKey()
	{
		// Returns null when the fragment has no arguments.
		return getArguments() != null ? getArguments().getString("bareteam.extra.payrollPeriodKey") : null;
	}
}
