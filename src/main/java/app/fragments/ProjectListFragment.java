/*
 * Lists projects in a recycler view and passes project choices on to the host. onAttach takes the
 * host context as the listener, and onCreate reads the current user and builds the database paths.
 * onViewCreated builds a ProjectListController for the "inProgress" filter, connects it to the
 * adapter and registers for auth changes. onDestroyView undoes those steps. When the query reports
 * ready, onReady switches between the empty state and the list.
 */
package app.fragments;

import app.database.UserSessionManager;
import app.events.TeamSummary;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.maps.model.LatLng;
import com.allator.probuild.R;
import com.allator.probuild.app.data.projects.Project;
import com.allator.probuild.app.data.users.UserPermissions;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.model.users.UserListItem;
import com.allator.probuild.app.ui.AuthActivity;
import app.ui.injection.DividerDecoration;
import app.ui.injection.ProjectLocationListener;
import com.allator.probuild.app.util.DrawableTintUtils;
import com.allator.probuild.app.util.ViewUtils;
import app.databinding.ChipFormBinding;
import app.listeners.ReadyListener;
import app.projects.list.ProjectListController;
import app.ui.adapters.PostListAdapter;
import app.database2.DatabasePaths;

import javax.inject.Inject;

public class ProjectListFragment extends DialogInjector implements ReadyListener, ProjectLocationListener,
		AuthActivity.AuthStateListener {

	@Inject
	UserSessionManager userSessionManager;

	/**
	 * Created in onViewCreated and closed in onDestroyView, so it is null before the first view
	 * exists.
	 */
	private ProjectListController projectsQuery;

	private DatabasePaths session;
	private User currentUser;
	private ChipFormBinding binding;
	private PostListAdapter adapter;
	private ProjectLocationListener listener;

	public static ProjectListFragment newInstance() {
		ProjectListFragment fragment = new ProjectListFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onProjectSelected(@Nullable String interactionId, @Nullable Project projectOrNull, @Nullable LatLng location) {
		// Passes the selection to the host unchanged, so the fragment must already be attached.
		listener.onProjectSelected(interactionId, projectOrNull, location);
	}

	@Override
	public void onReady() {
		// Does nothing until the query is ready. With zero results it shows the no-projects title,
		// shows the footer only if more pages remain, and cross-fades between the chip group and
		// the list. The non-empty case calls crossFade with the two views swapped. Both cases hide
		// the progress indicator.
		if(projectsQuery.isReady()) {
			if(projectsQuery.getCount() == 0) {
				binding.titleText.setText(R.string.title_no_in_progress_projects_found);
				binding.footerLayout.setVisibility(projectsQuery.hasMorePages() ? View.VISIBLE : View.GONE);

				ViewUtils.crossFade(binding.chipGroup, binding.itemList);
			} else {
				ViewUtils.crossFade(binding.itemList, binding.chipGroup);
			}
			binding.listLayout.setProgressVisible(false);
		}
	}

	@Override
	public void onPermissionsChanged(UserPermissions permissions) { }

	@Override
	public void onTeamDataChanged(TeamSummary team) { }

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// Throws ClassCastException if the host context does not implement
		// ProjectLocationListener.
		listener = (ProjectLocationListener)context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentUser = userSessionManager.getCurrentUser();
		// Paths come from the user read on the line above, so userSessionManager must already be
		// injected here.
		session = DatabasePaths.forDocuments(currentUser);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		inflater.inflate(R.menu.search_menu, menu);

		DrawableTintUtils.tintMenuIcons(getContext(), menu, R.color.search_toolbar_icon_tint);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		binding = ChipFormBinding.inflate(inflater, container, false);
		return binding.getRoot();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes each step of onViewCreated, so a recreated view starts without stale observers.
		adapter.stopObserving();
		projectsQuery.close();
		AuthActivity.requireAuthActivity(getActivity()).removeStateListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		int id = item.getItemId();
		if(id == R.id.menu_searchProjectTextLookup) {
			// The search item reports a selection with all three values null.
			listener.onProjectSelected(null, null, null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onUserAccountChanged(UserListItem userListItem) {
		// Account changes go to the adapter. Permission and team changes are ignored.
		adapter.bindClient(userListItem);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		// Each new view gets its own query and adapter. The adapter is given the query and this
		// fragment.
		projectsQuery = new ProjectListController(currentUser, session, "inProgress");
		projectsQuery.addReadyListener(this);
		adapter = new PostListAdapter(projectsQuery, this);

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
		binding.itemList.setLayoutManager(mLayoutManager);
		binding.itemList.addItemDecoration(new DividerDecoration(getContext(), mLayoutManager.getOrientation()));
		binding.itemList.setAdapter(adapter);

		// The content layout starts hidden. onReady later picks between the list and the chip
		// group.
		binding.contentLayout.setVisibility(View.GONE);
		ViewUtils.enableLayoutTransitions(binding.chipGroup);

		AuthActivity.requireAuthActivity(getActivity()).addStateListener(this);
	}
}
