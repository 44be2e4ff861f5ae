/*
 * Lets the user edit which users belong to a project. Two asynchronous loads feed it: a one-time
 * Firebase read of the project's user map into projectUsers, and a UserList shown through a
 * MemberAdapter. updateSelection runs after the read and from v(). It acts only once both loads
 * are in and the view exists; it then ticks existing members and reveals the save item. The
 * adapter callbacks keep selectedUserIds in step with the ticks. Back navigation compares that set
 * with the loaded map to offer an unsaved-changes dialog, and the save item hands both to
 * ProjectUserSaver before telling the host.
 */
package com.allator.probuild.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.reflect.TypeToken;
import com.allator.probuild.R;
import com.allator.probuild.app.backend.AppComponent;
import com.allator.probuild.app.backend.ProjectUserSaver;
import com.allator.probuild.app.backend.store.ChatRoom;
import com.allator.probuild.app.data.projects.ProjectUser;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.model.users.TeamMember;
import com.allator.probuild.app.model.users.UserList;
import com.allator.probuild.app.util.DialogLauncher;
import com.allator.probuild.app.util.SnapshotParser;
import com.allator.probuild.app.util.ViewUtils;
import com.allator.probuild.app.ui.HandlesBack;
import com.allator.probuild.app.ui.dialogs.UnsavedChangesDialog;
import com.allator.probuild.app.ui.dialogs.UnsavedChangesDialog.UnsavedChangesListener;
import com.allator.probuild.app.ui.adapters.MemberAdapter;
import com.allator.probuild.app.ui.adapters.MemberAdapter.MemberActionListener;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

import h.b.a.a.m_2;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * List of all users associated with the project identified in the arguments
 */

public class ProjectUsersEditFragment extends Fragment
        implements m_2, HandlesBack, MemberActionListener, UnsavedChangesListener {
    /**
     * Created in onViewCreated and released in onDestroyView.
     */
    private UserList userList;
    private MemberAdapter userAdapter;
    /**
     * Receives the one-time read started in onViewCreated. Its callbacks can arrive after the view
     * is destroyed, so anything touching views checks getView first.
     */
    private final ValueEventListener usersListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // The anonymous TypeToken subclass keeps the generic map type at runtime, so the
            // snapshot parses into a HashMap whose keys updateSelection treats as user ids.
            Type type = new TypeToken<HashMap<String, ProjectUser>>() {
            }.getType();
            HashMap<String, ProjectUser> defaultValue = new HashMap<>();
            // A non-null projectUsers is one of the two conditions isDataReady waits for.
            projectUsers = SnapshotParser.parse(dataSnapshot, type, defaultValue);
            updateSelection();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // The error is reported only while the view exists, because progressLayout is unbound
            // otherwise.
            if (getView() == null) return;
            progressLayout.setProgressVisible(false);
            DialogLauncher.hideLoading(ProjectUsersEditFragment.this);
            Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Called from both load paths, so it does nothing until both the project users and the user
     * list are in; whichever finishes second does the work. For example, if project users {u1, u7}
     * arrive and the list holds u1 at index 0 but no u7, only row 0 is ticked.
     */
    private void updateSelection() {
        if (isDataReady() && getView() != null) {
            Set<String> projectUserIds = projectUsers.keySet();
            for (String userId : projectUserIds) {
                int index = userList.indexOf(userId);
                if (index >= 0) userAdapter.setSelected(index, true);
            }
            progressLayout.setProgressVisible(false);
            DialogLauncher.hideLoading(this);
            // Re-runs onPrepareOptionsMenu so the save item appears now that isDataReady is true.
            if (getActivity() != null) getActivity().invalidateOptionsMenu();
        }
    }

    private boolean isDataReady() {
        return userList.isLoaded() && projectUsers != null;
    }

    /**
     * True when the ticked ids are not exactly the keys of the loaded map. The size test is only a
     * shortcut: loaded {a, b} and selected {a, c} both have size 2 but are unequal, so the result
     * is still true. Callers ensure projectUsers is non-null through isDataReady.
     */
    private boolean hasSelectionChanged() {
        if (projectUsers.size() != selectedUserIds.size()) {
            return true;
        }
        Set<String> sourceSet = new HashSet<>(projectUsers.keySet());
        Set<String> targetSet = new HashSet<>(selectedUserIds);
        return !sourceSet.equals(targetSet);
    }

    @Override
    public void onUserSelected(TeamMember record) {
        // TreeSet ignores an id that is already present, so a repeated selection leaves the set
        // unchanged.
        selectedUserIds.add(record.getId());
        // Reported after every tick or untick, with the set already updated.
        listener.onSelectionChanged(selectedUserIds);
    }

    @Override
    public void onUserDeselected(TeamMember record) {
        selectedUserIds.remove(record.getId());
        listener.onSelectionChanged(selectedUserIds);
    }
    /**
     * Callback interface through which the fragment can report the
     * selection events and close the fragment
     */
    public interface SelectionHost {
        void onClose();

        /**
         * The set passed is the fragment's own live selection, not a copy, and it keeps changing
         * after the call.
         */
        void onSelectionChanged(Set<String> selectedUserIds);

        /**
         * Called straight after ProjectUserSaver.save returns.
         */
        void onSaved();
    }

    /**
     * Holds the ids the user has ticked. It starts empty and is filled only through the adapter's
     * selection callbacks.
     */
    private final Set<String> selectedUserIds = new TreeSet<>();
    /**
     * Null until the Firebase read completes. Its key set is the saved membership and the baseline
     * for change detection and saving.
     */
    private HashMap<String, ProjectUser> projectUsers;
    private User currentUser;
    private String projectKey;
    private ProjectUserSaver userSaver;
    private SelectionHost listener;
    private ChatRoom projectRepository;

    private Unbinder unbinder;

    @BindView(R.id.progress_layout)
    ProgressBarLayout progressLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.empty_view)
    View emptyView;


    public static ProjectUsersEditFragment newInstance(String projectKey) {
        ProjectUsersEditFragment fragment = new ProjectUsersEditFragment();
        Bundle args = new Bundle();
        // onCreate reads this same key back.
        args.putString("bareteam.extra.projectKey", projectKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        // Before both loads finish there is nothing to compare, so back proceeds normally.
        if (isDataReady() && hasSelectionChanged()) {
            FragmentManager fm = getFragmentManager();
            // The tag lookup stops a second dialog from stacking up on repeated back presses.
            if (fm != null &&
                    fm.findFragmentByTag(UnsavedChangesDialog.class.getName()) == null) {

                UnsavedChangesDialog dialog = UnsavedChangesDialog.newInstance();
                // The dialog gets this fragment, which implements UnsavedChangesListener, as its
                // target.
                dialog.setTargetFragment(this, 0);
                dialog.show(getFragmentManager(), UnsavedChangesDialog.class.getName());
            }
            // Back is consumed even when the dialog was already showing or no FragmentManager
            // exists.
            return true;
        }

        return false;
    }

    @Override
    public void onCloseRequested() {
        listener.onClose();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting context does not implement SelectionHost.
        listener = (SelectionHost) context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUser = AppComponent.getInstance().currentUser();
        projectRepository = ChatRoom.create(currentUser);
        projectKey = DialogLauncher.getArgs(this).getString("bareteam.extra.projectKey");
        userSaver = new ProjectUserSaver(projectRepository);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_project_users, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member_select, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases in reverse order of construction: the adapter, then the list's listener and the
        // list, and last the ButterKnife bindings.
        userAdapter.release();
        userList.removeListener(this);
        userList.release();
        unbinder.unbind();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            // The item stays hidden until isDataReady holds, so projectUsers is non-null here.
            userSaver.save(projectKey, projectUsers, selectedUserIds);
            listener.onSaved();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.save);
        // Stays hidden until both loads finish; updateSelection invalidates the menu so this is
        // evaluated again.
        item.setVisible(isDataReady());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        projectRepository.projectUsersRef(projectKey)
                .query().addListenerForSingleValueEvent(usersListener);
        // The read starts before the list is built, but isDataReady gates on both, so the order in
        // which they complete does not matter.
        userList = new UserList(currentUser, projectRepository, true, false);
        userList.addListener(this);
        userAdapter = new MemberAdapter(currentUser, projectRepository, userList, this);
        // Selection is enabled here; the view-only fragment never calls this.
        userAdapter.setSelectionEnabled(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(userAdapter);
    }

    @Override
    public void v() {
        // Shows the empty view when the list has no users and the recycler otherwise. It then
        // retries the selection in case the project users arrived first.
        if (userList.size() == 0) {
            ViewUtils.toggleViews(emptyView, recyclerView);
        }
        else {
            ViewUtils.toggleViews(recyclerView, emptyView);
        }
        updateSelection();
    }

    @Override
    public void t1() {

    }
}
