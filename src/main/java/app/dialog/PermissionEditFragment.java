package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.allator.probuild.R;
import app.database.UserSessionManager;
import app.database2.DatabasePaths;
import app.databinding.ScrollDetailBinding;
import app.events.TeamDataWriter;
import app.injection.AppSettings;
import app.listeners.ReadyListener;
import app.ui.adapters.RoleSelectionAdapter;
import app.ui.adapters.SelectableUserAdapter;
import app.ui.injection.BooleanProvider;
import app.users.UserRecord;
import com.allator.probuild.app.common.NavigationActivity;
import com.allator.probuild.app.model.global.PermissionMap;
import com.allator.probuild.app.model.global.RoleMap;
import com.allator.probuild.app.model.global.UserAccess;
import com.allator.probuild.app.model.users.ActiveTimesheetWatcher;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.model.users.UserListSelection;
import com.allator.probuild.app.util.ViewUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Allows the setting of access levels by a user.
 *
 * @implNote Allows entire teams to be permitted or restricted at once.
 */
public class PermissionEditFragment extends HiltFragment implements BooleanProvider, ReadyListener,
                                                                   SelectableUserAdapter.UserActionListener,
                                                                   ActionConfirmDialogFragment.Listener,
                                                                   View.OnClickListener {

  /**
   * Assigned in onAttach by casting the host, so a host that does not implement Listener throws
   * ClassCastException there.
   */
  private Listener listener;
  private ScrollDetailBinding binding;

  /**
   * Package-private for PermissionEditInjector; passed to the user list model in onCreate.
   */
  AppSettings settings;

  private String permissionKey, permissionDescription;
  private PermissionMap permissionRecords; // Current settings

  /**
   * Package-private for PermissionEditInjector; onCreate dereferences it immediately.
   */
  UserSessionManager users;
  private DatabasePaths session;

  private RoleMap teamModel;
  private UserListSelection userPermissionsModel;
  private RoleSelectionAdapter permissionAdapter;
  private SelectableUserAdapter userListAdapter;
  private TeamDataWriter permissionEditor;

  private static final String EXTRA_PERMISSION_KEY = "bareteam.extra.permissionKey";
  private static final String EXTRA_PERMISSION_NAME = "bareteam.extra.permissionName";
  private static final String EXTRA_PERMISSION_DESCRIPTION = "bareteam.extra.permissionDescription";

  /**
   * Matched in onActivityResult to recognise the result of the add-user picker.
   */
  private static final int REQUEST_USER_OUT_OF_TEAM = 1;

  /**
   * Create a new instance of this fragment using the provided parameters.
   *
   * @return A new instance of fragment {@code PermissionEditFragment}.
   */
  public static PermissionEditFragment newInstance(
      String key, String name, String description
  ) {
    PermissionEditFragment fragment = new PermissionEditFragment();
    Bundle args = new Bundle();
    args.putString(EXTRA_PERMISSION_KEY, key);
    args.putString(EXTRA_PERMISSION_NAME, name);
    args.putString(EXTRA_PERMISSION_DESCRIPTION, description);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * With no saved record for the key, hasUnsavedChanges is false, so saving reports a cancel
   * instead. Only changed keys are written: true adds a key, false removes one.
   */
  private void savePermissions() {
    // Save permissions when there are changes
    if (hasUnsavedChanges()) {
      UserAccess currentValue = permissionRecords.getValueByKey(permissionKey);
      if (currentValue != null) {

        // Update teams
        permissionEditor.updateTeamInfo(permissionKey,
            diffSets(
                permissionAdapter.getSelectedRoleNames(),
                currentValue.getAllowedKeys()
            ));
        // Update users
        permissionEditor.updateUserInfo(permissionKey,
            diffSets(
                userListAdapter.getSelectedKeys(),
                currentValue.getExtraKeys()
            ));
      }
      // Fires after both writes have been issued, even when both diffs are empty maps.
      listener.onSaved();
    } else {
      listener.onCancelled();
    }
  }

  /**
   * Returning true consumes the back press while changes are pending. The tag lookup stops
   * repeated presses from stacking confirm dialogs.
   */
  @Override
  public boolean handleBackPressed() {
    // Prompt about changes
    if (hasUnsavedChanges()) {
      final FragmentManager fm = getFragmentManager();
      if (fm != null && fm.findFragmentByTag(ActionConfirmDialogFragment.class.getName()) == null) {
        ActionConfirmDialogFragment dialog = ActionConfirmDialogFragment.newInstance();
        // Lets the dialog reach this fragment as its target, so onConfirmed runs here.
        dialog.setTargetFragment(this, 0);
        dialog.show(fm, ActionConfirmDialogFragment.class.getName());
      }
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void onUserClicked(ActiveTimesheetWatcher timesheetWatcher) {
    // Start navigation activity with the provided key.
    startActivity(NavigationActivity.createUserIntent(
        requireContext(), timesheetWatcher.getUserKey()
    ));
  }

  /**
   * Discarding means reporting a cancel without writing anything.
   */
  @Override
  public void onConfirmed() {
    // Discard changes if user wants to
    listener.onCancelled();
  }

  /**
   * Each of the three models calls this method. The adapters are seeded only once, after all three
   * are ready and while the progress is still showing. Later ready calls therefore cannot
   * overwrite the user's selections.
   */
  @Override
  public void onReady() {
    // Get values from permission record
    // Wait until models are loaded to dismiss loading notice
    if (permissionRecords.isReady()
        && teamModel.isReady()
        && userPermissionsModel.isReady()
        && binding.progressLayout.isProgressVisible()) {
      binding.progressLayout.setProgressVisible(false);
      UserAccess currentValue = permissionRecords.getValueByKey(permissionKey);
      if (currentValue != null) {
        // Populate adapters
        permissionAdapter.setSelectedRoleNames(currentValue.getAllowedKeys());
        userListAdapter.setSelectedKeys(currentValue.getExtraKeys());
      }
    }
  }

  /**
   * Selects the user returned from the navigation activity.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A user who is already selected gets a toast instead of being selected again.
    if (requestCode == REQUEST_USER_OUT_OF_TEAM && resultCode == Activity.RESULT_OK) {
      UserRecord userRecord = (UserRecord) data.getSerializableExtra("EXTRA_USER_RECORD");
      if (userRecord != null) {
        if (!userListAdapter.getSelectedKeys().contains(userRecord.getKey())) {
          // Not currently in the user list yet
          userListAdapter.selectKey(userRecord.getKey());
        } else {
          Toast.makeText(getContext(), R.string.error_user_already_selected, Toast.LENGTH_SHORT)
              .show();
        }
      }
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    listener = (Listener) context;
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.scrollActionButton) {
      // Pick a user to add
      startActivityForResult(NavigationActivity.createTeamIntent(requireContext(), true),
          REQUEST_USER_OUT_OF_TEAM);
    }
  }

  /**
   * Models are created here, but the adapters that onReady fills are only created in
   * onViewCreated.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    User currentUser = users.getCurrentUser();
    session = DatabasePaths.forDocuments(currentUser);
    permissionEditor = new TeamDataWriter(session);

    if (getArguments() != null) {
      permissionKey = getArguments().getString(EXTRA_PERMISSION_KEY);
      permissionDescription = getArguments().getString(EXTRA_PERMISSION_DESCRIPTION);
    }

    // Create models to hold data
    permissionRecords = new PermissionMap(session);
    permissionRecords.addReadyListener(this);
    teamModel = new RoleMap(session);
    teamModel.addReadyListener(this);
    userPermissionsModel = new UserListSelection(settings, currentUser, session);
    userPermissionsModel.setCurrentUserFirst(true);
    userPermissionsModel.setOnlyLoggedIn(true);
    userPermissionsModel.setAllowedUserKeys(new HashSet<String>());
    userPermissionsModel.addReadyListener(this);

    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_detail, menu);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
  ) {
    binding = ScrollDetailBinding.inflate(inflater, container, false);
    return binding.getRoot();
  }

  /**
   * Each model stops calling this fragment before it is closed.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    permissionAdapter.stopObserving();
    permissionRecords.removeReadyListener(this);
    permissionRecords.close();
    teamModel.removeReadyListener(this);
    teamModel.close();
    userPermissionsModel.removeReadyListener(this);
    userPermissionsModel.close();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_save) {
      savePermissions();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  /**
   * The adapters wrap the models built in onCreate, so this must run after onCreate.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    binding.titleLabel.setText(permissionDescription);

    // Two separate RecyclerView using adapters to show users and groups

    // Populate adapters
    // Permissions team
    permissionAdapter = new RoleSelectionAdapter(teamModel);
    LinearLayoutManager permissionLayoutManager = new LinearLayoutManager(getContext());
    binding.recyclerView.setLayoutManager(permissionLayoutManager);
    binding.recyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(),
        permissionLayoutManager.getOrientation()));
    binding.recyclerView.setAdapter(permissionAdapter);

    // User list
    userListAdapter = new SelectableUserAdapter(session, userPermissionsModel, this);
    LinearLayoutManager userListManager = new LinearLayoutManager(getContext());
    binding.bottomRecycler.setLayoutManager(userListManager);
    binding.bottomRecycler.addItemDecoration(new DividerItemDecoration(view.getContext(),
        userListManager.getOrientation()));
    binding.bottomRecycler.setAdapter(userListAdapter);
    binding.actionButton.setOnClickListener(this);

    ViewUtils.disableFocus(binding.scrollView);
  }

  /**
   * Find out which values need adding or removing to bring the saved state of the permission
   * in question to the new set.
   *
   * @param newValues New values
   * @param savedValues Saved values
   * @return Addition and removal operations on the set
   */
  private HashMap diffSets(Set<String> newValues, Set<String> savedValues) {
    HashMap<String, Boolean> diffMap = new HashMap<>();
    for (String key : newValues) {
      if (!savedValues.contains(key)) {
        diffMap.put(key, true);
      }
    }
    for (String key : savedValues) {
      if (!newValues.contains(key)) {
        diffMap.put(key, false);
      }
    }
    return diffMap;
  }

  /**
   * Callback to the activity hosting this fragment.
   */
  public interface Listener {
    /**
     * Called when this fragment has saved values.
     */
    void onSaved();

    /**
     * Call to cancel editing.
     */
    void onCancelled();
  }

  /**
   * Discover changes in information that have not been saved yet.
   */
  private boolean hasUnsavedChanges() {
    // Compare selected values with the saved ones
    UserAccess currentPermission = permissionRecords.getValueByKey(permissionKey);
    // A missing record counts as unchanged. Set equality ignores order, so reselecting the same
    // keys is not a change.
    return currentPermission != null
           && (!permissionAdapter.getSelectedRoleNames().equals(currentPermission.getAllowedKeys())
               || !userListAdapter.getSelectedKeys().equals(currentPermission.getExtraKeys()));
  }
}
