/*
 * Shows, read-only, the users who belong to a project and opens a user's screen when one is
 * tapped. A UserQuery on the project feeds userChildListener, whose g and p callbacks refresh the
 * matching entry in the UserList. The list filters out anyone the query has no ProjectUser for.
 * v() toggles between the empty view and the recycler and hides the progress bar once the list has
 * loaded. The query must be built before the list, since the list's filter reads it.
 */
package com.allator.probuild.app.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allator.probuild.R;
import com.allator.probuild.app.common.NavigationActivity;
import com.allator.probuild.app.data.projects.ProjectUser;
import com.allator.probuild.app.backend.AppComponent;
import com.allator.probuild.app.backend.queries.UserQuery;
import com.allator.probuild.app.backend.store.ChatRoom;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.model.users.UserList;
import com.allator.probuild.app.model.users.UserRecord;
import com.allator.probuild.app.model.users.TeamMember;
import com.allator.probuild.app.util.DialogLauncher;
import com.allator.probuild.app.util.ViewUtils;
import com.allator.probuild.app.ui.adapters.MemberAdapter;
import com.allator.probuild.app.ui.adapters.MemberAdapter.MemberActionListener;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

import h.b.a.a.h_2;
import h.b.a.a.m_2;

/**
 * List of all users associated with the project identified in the arguments
 */

public class ProjectUsersViewFragment extends Fragment
        implements MemberActionListener, m_2 {
    /**
     * Only two of the four callbacks do work; both pass the changed key to userList.refreshUser
     * with the reason "userChanged".
     */
    private final h_2<ProjectUser> userChildListener = new h_2<ProjectUser>() {
        @Override
        public void g(int i, String key, ProjectUser projectUser) {
            userList.refreshUser(key, "userChanged");
        }

        @Override
        public void h(int i, String s, ProjectUser projectUser, Object o) {

        }

        @Override
        public void k(int i, int i1, String s, ProjectUser projectUser) {

        }

        @Override
        public void p(int i, String key, ProjectUser projectUser) {
            userList.refreshUser(key, "userChanged");
        }
    };

    private User currentUser;
    private ChatRoom projectRepository;

    private String projectKey;
    /**
     * Created in onViewCreated and must stay alive as long as userList, since the list's accept
     * filter queries it.
     */
    private UserQuery projectQuery;
    private UserList userList;
    private MemberAdapter userAdapter;

    @BindView(R.id.progress_layout)
    ProgressBarLayout progressLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.empty_view)
    View emptyView;


    public static ProjectUsersViewFragment newInstance(String projectKey) {
        ProjectUsersViewFragment fragment = new ProjectUsersViewFragment();
        Bundle args = new Bundle();
        args.putString("bareteam.extra.projectKey", projectKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onUserSelected(TeamMember member) {
        // Selecting a member navigates away rather than ticking a row, which is why
        // onUserDeselected is empty.
        Intent intent = NavigationActivity.createIntent(getContext(), member.getId());
        startActivity(intent);
    }

    @Override
    public void onUserDeselected(TeamMember record) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUser = AppComponent.getInstance().currentUser();
        projectRepository = ChatRoom.create(currentUser);
        projectKey = DialogLauncher.getArgs(this).getString("bareteam.extra.projectKey");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member_select, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the child listener before releasing the list that it writes to.
        projectQuery.removeListener(userChildListener);
        userAdapter.release();
        userList.removeListener(this);
        userList.release();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built before userList because the list's accept override reads it.
        projectQuery = new UserQuery(projectRepository, projectKey);
        projectQuery.addListener(userChildListener);

        userList = new UserList(currentUser, projectRepository, true, false) {
            @Override
            protected boolean accept(int index, String userKey, UserRecord record) {
                boolean answer = super.accept(index, userKey, record);
                if (answer) {
                    answer = projectQuery.getProjectUser(userKey) != null;
                }
                return answer;
            }
        };
        userList.addListener(this);
        // Selection is not enabled here, unlike the edit fragment.
        userAdapter = new MemberAdapter(currentUser, projectRepository, userList, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(userAdapter);
    }

    @Override
    public void v() {
        if (userList.size() == 0) {
            ViewUtils.toggleViews(emptyView, recyclerView);
        }
        else {
            ViewUtils.toggleViews(recyclerView, emptyView);
        }
        // The progress bar stays up until the list has loaded, even if rows are already showing.
        if (userList.isLoaded()) {
            progressLayout.setProgressVisible(false);
        }
    }

    @Override
    public void t1() {

    }
}
