/*
 * Lets the user pick an in-progress project, or skip, and hands the choice to the hosting
 * activity. onAttach casts the context to ProjectSelectListener, and both adapter selections and
 * the skip menu item are forwarded to it. The view reuses the project list layout with the filter
 * bar hidden, and the presenter is fixed to the "inProgress" status. onLoaded switches between the
 * list and the empty view once the presenter is loaded. The adapter, presenter and member listener
 * are set up in onViewCreated and torn down in onDestroyView.
 */
package com.allator.probuild.app.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import session.SessionManager;

import com.google.android.gms.maps.model.LatLng;
import com.allator.probuild.R;
import com.allator.probuild.app.data.projects.Project;
import com.allator.probuild.app.data.users.UserPermissions;
import com.allator.probuild.app.model.users.TimesheetUser;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.ui.ActivityComponent;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.util.DrawableTintHelper;
import com.allator.probuild.app.util.ViewUtils;

import events.TeamEvent;

import loaders.LoaderListener;

import lists.DividerDecoration;
import lists.ProjectSelectListener;

import adapters.ProjectSelectAdapter;

import repository.DataService;

import presenters.ProjectSelectPresenter;

public class ProjectSelectFragment extends Fragment
        implements LoaderListener, ProjectSelectListener, ActivityComponent.MemberListener {


    private ProjectSelectPresenter projectListPresenter;
    private ProjectSelectAdapter adapter;
    /**
     * The hosting activity, set in onAttach; every selection and skip ends up here.
     */
    private ProjectSelectListener listener;

    private DataService projectRepository;
    private User user;

    @BindView(R.ViewIds.progress_layout)
    ProgressBarLayout progressLayout;

    @BindView(R.ViewIds.filter_bar)
    View filterBar;
    @BindView(R.ViewIds.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.ViewIds.empty_view)
    LinearLayout emptyView;
    @BindView(R.ViewIds.empty_message)
    TextView emptyMessageText;
    @BindView(R.ViewIds.searching_layout)
    ProgressBarLayout searchingLayout;


    public ProjectSelectFragment() {}

    public static ProjectSelectFragment newInstance() {
        ProjectSelectFragment fragment = new ProjectSelectFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPermissionsChanged(UserPermissions permissions) {

    }

    @Override
    public void onTimesheetUserChanged(TimesheetUser user) {
        // adapter exists here because the member listener is registered only after the adapter is
        // built in onViewCreated.
        adapter.setUser(user);
    }

    @Override
    public void onProjectSelected(String key, Project project, LatLng latLng) {
        // Passes the selection through unchanged.
        listener.onProjectSelected(key, project, latLng);
    }

    @Override
    public void onTeamEvent(TeamEvent event) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 2 for request code 1 scrolls the list to the top; other requests go to the
        // superclass.
        if (requestCode == 1) {
            if (resultCode == 2)
                recyclerView.smoothScrollToPosition(0);
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host does not implement ProjectSelectListener.
        listener = (ProjectSelectListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        user = SessionManager.getInstance().getUser();
        projectRepository = DataService.forUser(user);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_select_project, menu);

        DrawableTintHelper.tintMenu(getContext(), menu, R.color.white);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_project_list, container, false);

        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the setup in onViewCreated; the next view gets a new adapter and presenter.
        adapter.detach();
        projectListPresenter.release();

        ActivityComponent.from(getActivity()).removeMemberListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // skipping selects no project
        if (itemId == R.ViewIds.skip) {
            // The host receives null for the key, the project and the location, and must accept
            // nulls.
            listener.onProjectSelected(null, null, null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The status is fixed, so this list never offers other statuses or a filter choice.
        projectListPresenter = new ProjectSelectPresenter(user, projectRepository, "inProgress");
        projectListPresenter.setLoaderListener(this);

        adapter = new ProjectSelectAdapter(projectListPresenter, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), layoutManager.getOrientation()));
        recyclerView.setAdapter(adapter);


        // The shared layout includes the filter bar; it is hidden here, and no padding is added
        // for it.
        filterBar.setVisibility(View.GONE);

        ViewUtils.hide(emptyView);
        ActivityComponent.from(getActivity()).addMemberListener(this);
    }

    @Override
    public void onLoaded() {
        if (projectListPresenter.isLoaded()) {
            if (projectListPresenter.getCount() == 0) {
                // No filter is ever set, so only the generic empty message is shown.
                emptyMessageText.setText(R.string.project_list_empty_message);
                searchingLayout.setVisibility(projectListPresenter.isSearching() ? View.VISIBLE : View.GONE);
                ViewUtils.swap(emptyView, recyclerView);
            }
            else
                ViewUtils.swap(recyclerView, emptyView);

            progressLayout.setProgressVisible(false);
        }
    }
}
