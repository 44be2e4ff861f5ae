/*
 * Lets the user choose which roles and users hold one permission, then writes back only what
 * changed. onCreate reads the permission key and description from the arguments and creates three
 * loaders that all report to this fragment. onViewCreated builds the two list adapters, and
 * onDataLoaded copies the stored snapshot's selections into them once everything is ready. Saving
 * and backing out both compare the current selections with that snapshot. Save sends added and
 * removed keys through TeamService, while back with changes shows an unsaved-changes dialog aimed
 * at this fragment. The host must implement PermissionCallbacks.
 */
package com.allator.probuild.app.ui.dialogs;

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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import c9.SessionManager;

import ca.TeamService;

import com.allator.probuild.R;
import com.allator.probuild.app.common.NavigationActivity;
import com.allator.probuild.app.model.global.PermissionStore;
import com.allator.probuild.app.model.global.PermissionSnapshot;
import com.allator.probuild.app.model.global.PhotoSyncManager;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.model.users.UserList;
import com.allator.probuild.app.model.users.UserEntry;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.util.ViewUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import lb.BackInterceptingFragment;

import mb.RolesAdapter;
import mb.UsersAdapter;

import v9.DataService;

import dc.LoaderListener;

import yb.UserRecord;

/**
 * A fragment for assigning a permission to roles and users
 */
public class PermissionFragment extends Fragment implements BackInterceptingFragment,
        LoaderListener, UsersAdapter.Listener, UnsavedChangesDialog.DialogListener,
        View.OnClickListener {
    @BindView(R.id.progress_layout)
    ProgressBarLayout progressLayout;

    @BindView(R.id.scroll_view)
    NestedScrollView scrollView;

    @BindView(R.id.description)
    TextView descriptionText;

    @BindView(R.id.roles_recycler_view)
    RecyclerView rolesRecyclerView;

    @BindView(R.id.users_recycler_view)
    RecyclerView usersRecyclerView;

    @BindView(R.id.add_user_button)
    Button addUserButton;

    /**
     * Argument keys written by newInstance; onCreate reads back the key and the description.
     */
    private static final String EXTRA_PERMISSION_KEY = "bareteam.extra.permissionKey";
    private static final String EXTRA_PERMISSION_NAME = "bareteam.extra.permissionName";
    private static final String EXTRA_PERMISSION_DESCRIPTION = "bareteam.extra.permissionDescription";

    /**
     * Lets onActivityResult recognise the user picker's result.
     */
    private static final int REQUEST_CODE_USER_PICKER = 1;

    private String permissionKey;
    private String permissionDescription;
    private DataService accountService;

    private PermissionStore permissionStore;
    private TeamService permissionService;
    private PhotoSyncManager roleStore;
    private UserList userSelection;

    private RolesAdapter rolesAdapter;
    private UsersAdapter usersAdapter;

    /**
     * Set in onAttach by casting the host context, so a host that does not implement
     * PermissionCallbacks fails there with ClassCastException.
     */
    private PermissionCallbacks callbacks;

    /**
     * With changes, sends the role and user differences and reports success. Without changes it
     * reports a cancel instead. This includes the case where no snapshot exists, because
     * hasChanges is false then.
     */
    private void savePermissions() {
        if (hasChanges()) {
            PermissionSnapshot snapshot = permissionStore.getSnapshot(permissionKey);
            if (snapshot != null) {
                permissionService.updateRoles(permissionKey, buildChanges(rolesAdapter.getSelectedKeys(), snapshot.getRoleKeys()));
                permissionService.updateUsers(permissionKey, buildChanges(usersAdapter.getSelectedKeys(), snapshot.getUserKeys()));
            }
            callbacks.onPermissionsSaved();
        } else {
            callbacks.onPermissionsCancelled();
        }
    }

    /**
     * Builds a key map: true marks a key to add and false a key to remove; keys in both sets are
     * left out. Example: current {a, b} against snapshot {b, c} gives {a: true, c: false}. Two
     * empty or equal sets give an empty map.
     */
    private HashMap buildChanges(Set currentSet, Set snapshotSet) {
        HashMap changes = new HashMap();
        for (String current : (Set<String>) currentSet) {
            if (!snapshotSet.contains(current)) {
                changes.put(current, true);
            }
        }

        for (String snapshot : (Set<String>) snapshotSet) {
            if (!currentSet.contains(snapshot)) {
                changes.put(snapshot, Boolean.FALSE);
            }
        }

        return changes;
    }

    /**
     * Uses Set.equals, so ordering is ignored. Returns false while no snapshot is available for
     * this key, so back navigation does not prompt before the data loads.
     */
    private boolean hasChanges() {
        PermissionSnapshot snapshot = permissionStore.getSnapshot(permissionKey);
        return snapshot != null &&
                (!rolesAdapter.getSelectedKeys().equals(snapshot.getRoleKeys()) ||
                        !usersAdapter.getSelectedKeys().equals(snapshot.getUserKeys()));
    }

    public static PermissionFragment newInstance(String key, String name, String description) {
        PermissionFragment fragment = new PermissionFragment();

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PERMISSION_KEY, key);
        bundle.putString(EXTRA_PERMISSION_NAME, name);
        bundle.putString(EXTRA_PERMISSION_DESCRIPTION, description);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public boolean onNavigateBack() {
        // Returning true consumes the back press. The tag lookup keeps repeated presses from
        // stacking several copies of the unsaved-changes dialog.
        if (hasChanges()) {
            if (getFragmentManager() != null &&
                    getFragmentManager().findFragmentByTag(UnsavedChangesDialog.class.getName()) == null) {
                UnsavedChangesDialog dialog = UnsavedChangesDialog.newInstance();
                // This fragment implements UnsavedChangesDialog.DialogListener; its
                // onCancelRequested ends editing without saving.
                dialog.setTargetFragment(this, 0);
                dialog.show(getFragmentManager(), UnsavedChangesDialog.class.getName());
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onMemberSelected(UserEntry item) {
        // Opens the profile of the member tapped in the users list.
        startActivity(NavigationActivity.getProfileIntent(getContext(), item.getKey()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores results from other requests and cancelled picks.
        if (requestCode == REQUEST_CODE_USER_PICKER && resultCode == Activity.RESULT_OK) {
            UserRecord userRecord = (UserRecord) data.getSerializableExtra("EXTRA_USER_RECORD");
            if (userRecord != null) {
                // A user who is already selected is not added again; a toast is shown instead.
                if (!usersAdapter.getSelectedKeys().contains(userRecord.getUserId())) {
                    usersAdapter.addUser(userRecord.getUserId());
                } else {
                    Toast.makeText(getContext(), R.string.permissions_warning_user_already_added, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callbacks = (PermissionCallbacks) context;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_user_button) {
            startActivityForResult(NavigationActivity.getUserPickerIntent(requireContext(), true), REQUEST_CODE_USER_PICKER);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        User user = SessionManager.getInstance().getUser();
        accountService = DataService.forUser(user);

        permissionService = new TeamService(accountService);
        permissionKey = getArguments() != null ? getArguments().getString(EXTRA_PERMISSION_KEY) : null;
        permissionDescription = getArguments() != null ? getArguments().getString(EXTRA_PERMISSION_DESCRIPTION) : null;

        permissionStore = new PermissionStore(accountService);
        permissionStore.addListener(this);

        roleStore = new PhotoSyncManager(accountService);
        roleStore.addListener(this);

        userSelection = new UserList(user, accountService);
        userSelection.setShowAll(true);
        userSelection.setSelectable(true);
        userSelection.setExcludedIds(new HashSet<String>());
        userSelection.addListener(this);

        // Without this, the save menu from onCreateOptionsMenu would not appear, and
        // onOptionsItemSelected would never see R.id.save.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_permission, menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_permission, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        rolesAdapter.release();

        // Each loader is removed as a listener and released, undoing the registrations made in
        // onCreate.
        permissionStore.removeListener(this);
        permissionStore.release();

        roleStore.removeListener(this);
        roleStore.release();

        userSelection.removeListener(this);
        userSelection.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            savePermissions();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        descriptionText.setText(permissionDescription);

        // The roles list draws from roleStore. The users list draws from userSelection and reports
        // member taps back here through onMemberSelected.
        rolesAdapter = new RolesAdapter(roleStore);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rolesRecyclerView.setLayoutManager(linearLayoutManager);
        rolesRecyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), linearLayoutManager.getOrientation()));
        rolesRecyclerView.setAdapter(rolesAdapter);

        usersAdapter = new UsersAdapter(accountService, userSelection, this);
        LinearLayoutManager usersLayoutManager = new LinearLayoutManager(getContext());
        usersRecyclerView.setLayoutManager(usersLayoutManager);
        usersRecyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), usersLayoutManager.getOrientation()));
        usersRecyclerView.setAdapter(usersAdapter);

        addUserButton.setOnClickListener(this);

        ViewUtils.enableScrollFocus(scrollView);
    }

    @Override
    public void onCancelRequested() {
        // Called when the user leaves through the unsaved-changes dialog; nothing is saved.
        callbacks.onPermissionsCancelled();
    }

    @Override
    public void onDataLoaded() {
        // Each loader calls this method. It does nothing until all three loaders report loaded and
        // the progress layout is ready, then it waits for the next call.
        if (permissionStore.isLoaded() && roleStore.isLoaded()
                && userSelection.isLoaded() && progressLayout.isReady()) {

            progressLayout.setProgressVisible(false);

            PermissionSnapshot snapshot = permissionStore.getSnapshot(permissionKey);
            // Selections are replaced only when a snapshot exists for this permission key.
            // Otherwise the adapters keep whatever they held.
            if (snapshot != null) {
                rolesAdapter.setSelectedKeys(snapshot.getRoleKeys());
                usersAdapter.setSelectedKeys(snapshot.getUserKeys());
            }
        }
    }

    /**
     * Callbacks for a permission fragment
     */
    public interface PermissionCallbacks {
        /**
         * Notifies that the permission changes have been saved
         */
        void onPermissionsSaved();

        /**
         * Notifies that editing ended without saving
         */
        void onPermissionsCancelled();
    }
}
