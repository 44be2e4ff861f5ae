/*
 * Lists the user's projects under a horizontal bar of status-filter radio buttons, with paging and
 * an empty state. onCreate loads parallel arrays of status codes and names from resources.
 * onViewCreated builds the presenter and adapter, fills the bar with an all button plus one button
 * per status, and restores the saved filter. Checking a button sets the presenter's filter and
 * scrolls both the list and the bar. The presenter reports back through onLoaded, which chooses
 * between the list and the empty view, and through scrollListener. Analytics tracking starts and
 * stops with both the lifecycle and the visibility hint.
 */
package com.allator.probuild.app.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.allator.probuild.app.ui.MapActivity;
import com.allator.probuild.app.ui.ProjectEditActivity;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.util.ViewUtils;

import events.TeamEvent;

import loaders.ItemListener;
import loaders.ItemListenerAdapter;
import loaders.LoaderListener;

import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import lists.DividerDecoration;
import lists.ProjectSelectListener;

import adapters.ProjectListAdapter;

import actions.ActionBinder;

import repository.DataService;

import analytics.AnalyticsTracker;

import presenters.ProjectListItem;
import presenters.ProjectListPresenter;

public class ProjectListFragment extends Fragment
        implements
        LoaderListener,
        CompoundButton.OnCheckedChangeListener,
        ProjectSelectListener, ActivityComponent.MemberListener {


    private ProjectListPresenter projectListPresenter;
    private ProjectListAdapter adapter;
    private LinearLayoutManager layoutManager;

    private DataService projectRepository;
    private User user;

    /**
     * Parallel to statusNames: index i of each describes the same status. Both the filter buttons
     * and the empty message rely on this.
     */
    private List statusCodes;
    private List statusNames;

    /**
     * False until the filter bar's first global layout. Until then scrollToFilter does nothing,
     * because the sizes it reads are not set.
     */
    private boolean filterLaidOut;
    /**
     * Last value given to setUserVisibleHint; onStart starts analytics only when this is true.
     */
    private boolean visibleToUser;

    @BindView(R.ViewIds.progress_layout)
    ProgressBarLayout progressLayout;

    @BindView(R.ViewIds.filter_bar)
    View filterBar;
    @BindView(R.ViewIds.filter_scroll_view)
    HorizontalScrollView filterScrollView;
    @BindView(R.ViewIds.filter_group)
    RadioGroup filterGroup;
    @BindView(R.ViewIds.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.ViewIds.empty_view)
    LinearLayout emptyView;
    @BindView(R.ViewIds.empty_message)
    TextView emptyMessageText;
    @BindView(R.ViewIds.searching_layout)
    ProgressBarLayout searchingLayout;

    /**
     * Tagged with a null code; selectFilter checks it when the restored filter is null.
     */
    RadioButton allFilterButton;


    // keeps the list at the top while the user has not scrolled it
    private final ItemListener scrollListener = new ItemListenerAdapter() {

        public void onProjectInserted(int index, String key, ProjectListItem value) {
            if (!adapter.isUserScrolled())
                layoutManager.scrollToPosition(0);
        }

        public void onProjectMoved(int toPosition, int fromPosition, String key, ProjectListItem value) {
            // Snaps only when the list is already showing item 0 fully and the moved item lands at
            // position 0.
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0 && toPosition == 0) {
                layoutManager.scrollToPosition(0);
            }
        }

        // The generic callbacks cast their values to ProjectListItem, so the presenter must
        // deliver that type or a ClassCastException follows.
        @Override
        public void onItemInserted(int index, String key, Object value) {
            onProjectInserted(index, key, (ProjectListItem) value);
        }

        @Override
        public void onItemMoved(int toPosition, int fromPosition, String key, Object value) {
            onProjectMoved(toPosition, fromPosition, key, (ProjectListItem) value);
        }
    };


    public ProjectListFragment() {}

    public static ProjectListFragment newInstance() {
        ProjectListFragment fragment = new ProjectListFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Inflated without attaching and then added explicitly. The tag carries the status code, null
     * for the all button, and onCheckedChanged reads it back.
     */
    private RadioButton addFilterButton(LayoutInflater layoutInflater, String code, String name) {
        RadioButton button = (RadioButton) layoutInflater
                .inflate(R.layout.list_item_project_filter_item, filterGroup, false);

        button.setTag(code);
        button.setText(name);
        button.setOnCheckedChangeListener(this);
        filterGroup.addView(button);

        return button;
    }

    private void scrollToCheckedFilter() {

        // A RadioGroup has at most one checked button, so the first match is the only one.
        for (int i = 0; i < filterGroup.getChildCount(); i++) {
            CompoundButton button = (RadioButton) filterGroup.getChildAt(i);

            if (button.isChecked()) {
                scrollToFilter(button);
                break;
            }
        }
    }

    /**
     * Scrolls only enough to bring the button, plus its group padding and a margin of half the
     * bar's height, into view. Example: width 400, scrollX 100, height 40 so shift 20, left
     * padding 8, button left 110: leftEdge = 110-8-20-100 = -18, so the bar scrolls 18 to the
     * left. With a button right of 500 and right padding 8: 500+8+20-100 = 428 > 400, so it
     * scrolls 28 to the right.
     */
    private void scrollToFilter(CompoundButton button) {

        if (filterLaidOut) {
            int width = filterScrollView.getWidth();
            int scrollX = filterScrollView.getScrollX();
            int shift = filterScrollView.getHeight() / 2;

            int leftEdge = button.getLeft() - filterGroup.getPaddingLeft() - shift - scrollX;
            int rightEdge = button.getRight() + filterGroup.getPaddingRight() + shift - scrollX;

            if (leftEdge < 0)
                filterScrollView.smoothScrollBy(leftEdge, 0);
            else if (rightEdge > width)
                filterScrollView.smoothScrollBy(rightEdge - width, 0);
        }
    }

    /**
     * Checking a button fires onCheckedChanged, which applies the filter. A non-null code that
     * matches no tag leaves the checked state unchanged.
     */
    private void selectFilter(String code) {

        if (code != null) {
            for (int i = 0; i < filterGroup.getChildCount(); i++) {
                RadioButton button = (RadioButton) filterGroup.getChildAt(i);

                if (button.getTag() instanceof String && TextUtils.equals((String)button.getTag(), code)) {
                    button.setChecked(true);
                    return;
                }
            }
        }
        else {
            allFilterButton.setChecked(true);
        }
    }

    /**
     * Returns Unit.INSTANCE as the value of the lambda given to ActionBinder in onViewCreated.
     */
    private Unit startProjectEdit() {
        startActivity(ProjectEditActivity.createIntent(getContext()));
        return Unit.INSTANCE;
    }

    @Override
    public void onPermissionsChanged(UserPermissions permissions) {

    }

    @Override
    public void onTimesheetUserChanged(TimesheetUser user) {
        // adapter exists by the time this can arrive, since the member listener is registered in
        // onViewCreated after the adapter is built.
        adapter.updateUser(user);
    }

    @Override
    public void onProjectSelected(String key, Project project, LatLng latLng) {
        // Request code 1 pairs with onActivityResult, where result code 2 scrolls the list back to
        // the top.
        startActivityForResult(MapActivity.createIntent(getContext(), key, latLng), 1);
    }

    @Override
    public void onTeamEvent(TeamEvent event) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == 2)
                recyclerView.smoothScrollToPosition(0);
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (checked) {
            // A tag that is not a known status code, including the all button's null tag, maps to
            // null, meaning no filter.
            String statusCode = (compoundButton.getTag() instanceof String
                    && statusCodes.contains(compoundButton.getTag()))
                    ? (String) compoundButton.getTag()
                    : null;

            // Only when the presenter reports a change does the list jump to the top. Marking it
            // as user-scrolled then stops scrollListener from snapping on inserts.
            if (projectListPresenter.setStatusFilter(statusCode)) {
                recyclerView.scrollToPosition(0);
                adapter.setUserScrolled(true);
            }
            // The bar scrolls to the newly checked button even if the filter did not change.
            scrollToFilter(compoundButton);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        user = SessionManager.getInstance().getUser();
        projectRepository = DataService.forUser(user);

        // Both arrays must be the same length; if there are fewer names than codes, the loop in
        // onViewCreated goes out of bounds.
        statusCodes = Arrays.asList(getResources().getStringArray(R.array.project_status_codes));
        statusNames = Arrays.asList(getResources().getStringArray(R.array.project_status_names));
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

        // The adapter and presenter are built in onViewCreated, so they are released with the
        // view. The removal pairs with the registration made there.
        adapter.release();
        projectListPresenter.release();

        ActivityComponent.from(getActivity()).removeMemberListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Null when the all filter is active; onViewCreated reads it back under the same key.
        outState.putString("bareteam.state.statusFilter", projectListPresenter.getStatusFilter());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Tracking starts only while this page is visible, but onStop always stops it.
        if (visibleToUser) {
            AnalyticsTracker.getInstance().getPrimary().start(user);
            AnalyticsTracker.getInstance().getSecondary().start(user);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        AnalyticsTracker.getInstance().getPrimary().stop(user);
        AnalyticsTracker.getInstance().getSecondary().stop(user);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A fresh presenter is built for every view creation, and scrollListener is attached
        // before the adapter starts using it.
        projectListPresenter = new ProjectListPresenter(user, projectRepository);
        projectListPresenter.setLoaderListener(this);
        projectListPresenter.addItemListener(scrollListener);

        adapter = new ProjectListAdapter(projectListPresenter, this);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), layoutManager.getOrientation()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Any scroll state change counts as user scrolling, which disables
                // scrollListener's insert snapping.
                adapter.setUserScrolled(true);

                // load the next page once the last item is visible
                if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    if (projectListPresenter.canLoadMore())
                        projectListPresenter.loadMore();
                }
            }
        });
        
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // The all button goes first, followed by one button per status in resource array order.
        allFilterButton = addFilterButton(
                layoutInflater,
                null,
                getString(R.string.project_status_show_all));

        for (int i = 0; i < statusCodes.size(); i++)
            addFilterButton(layoutInflater, (String)statusCodes.get(i), (String)statusNames.get(i));

        filterBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call, so the padding is added only once.
                filterBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // add the filter bar height to the top padding of the list
                recyclerView.setPadding(
                        recyclerView.getPaddingLeft(),
                        recyclerView.getPaddingTop() + filterBar.getHeight(),
                        recyclerView.getPaddingRight(),
                        recyclerView.getPaddingBottom()
                );

                // A selection restored before layout was ignored by scrollToFilter, so the checked
                // button is scrolled into view now.
                filterLaidOut = true;
                scrollToCheckedFilter();
            }
        });

        ViewUtils.setupScrollView(filterScrollView);
        ViewUtils.setupScrollView(recyclerView);
        // Runs after the buttons exist. With no saved state, the filter falls back to the all
        // button.
        selectFilter((savedInstanceState != null) ? savedInstanceState.getString("bareteam.state.statusFilter") : null);


        // Stays hidden until onLoaded decides between the list and the empty view.
        ViewUtils.hide(emptyView);
        ActivityComponent.from(getActivity()).addMemberListener(this);


        // The action is tied to the view lifecycle, so it stops with this view.
        new ActionBinder(getParentFragmentManager())
                .observe(getViewLifecycleOwner(), () -> startProjectEdit());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        visibleToUser = isVisibleToUser;

        // user is null before onCreate; an earlier call only records visibleToUser, and onStart
        // acts on it later.
        if (user != null) {
            if (isVisibleToUser) {
                AnalyticsTracker.getInstance().getPrimary().start(user);
                AnalyticsTracker.getInstance().getSecondary().start(user);
            }
            else {
                AnalyticsTracker.getInstance().getPrimary().stop(user);
                AnalyticsTracker.getInstance().getSecondary().stop(user);
            }
        }
    }

    @Override
    public void onLoaded() {
        // Calls made before the presenter reports itself loaded change nothing.
        if (projectListPresenter.isLoaded()) {
            if (projectListPresenter.getCount() == 0) {
                String emptyMessage = null;

                // A null or unknown filter gives the generic message. Otherwise the name at the
                // filter's index is used; for example, a filter equal to statusCodes[2] shows
                // statusNames[2].
                if (projectListPresenter.getStatusFilter() == null || !statusCodes.contains(projectListPresenter.getStatusFilter()))
                    emptyMessage = getString(R.string.project_list_empty_message);
                else {
                    int selectedIndex = statusCodes.indexOf(projectListPresenter.getStatusFilter());
                    emptyMessage = getString(R.string.project_list_empty_filtered_message, statusNames.get(selectedIndex));
                }

                emptyMessageText.setText(emptyMessage);
                searchingLayout.setVisibility(projectListPresenter.isSearching() ? View.VISIBLE : View.GONE);
                ViewUtils.swap(emptyView, recyclerView);
            }
            else
                ViewUtils.swap(recyclerView, emptyView);

            // The progress bar is hidden once loading has finished, whether or not the list is
            // empty.
            progressLayout.setProgressVisible(false);
        }
    }
}
