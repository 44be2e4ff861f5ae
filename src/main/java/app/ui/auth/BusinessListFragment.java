/*
 * Shows the team memberships held by the activity-scoped UserSessionViewModel in a list and passes
 * the user's choice to a host activity, which must implement BusinessListListener because onAttach
 * casts it. onCreate builds the adapter and postpones the enter transition. onViewCreated wires
 * the toolbar, pull-to-refresh and two LiveData observers. The device-auth observer either sets
 * the subtitle or calls the host's finish(). The team-list observer fills the adapter, switches
 * the empty view, shows errors and resumes the postponed transition. Error text lives in
 * statusText and is saved across recreation. Confirming the help dialog resets the
 * UserSessionManager and asks the host to reset.
 */
package app.ui.auth;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.auth.device.DeviceAuthState;
import app.database.Analytics;
import app.database.UserSessionManager;
import app.databinding.RecyclerPageBinding;
import app.dialog.ActionConfirmDialogFragment;
import app.injection.AppSettings;
import logging.Logger2;
import app.team.TeamMember;
import app.team.TeamListState;
import app.ui.adapters.DataListAdapter;
import app.chat.viewholder.TeamViewHolder;
import app.ui.injection.DividerDecoration;
import app.ui.injection.ToolbarInjector;
import app.ui.injection.ViewSet;
import app.ui.util.ScrollChangeListener;

import com.allator.probuild.R;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.model.users.UserSessionViewModel;
import com.allator.probuild.app.util.ErrorUtils;
import com.allator.probuild.app.util.UiUtils;
import com.allator.probuild.app.util.DrawableTintUtils;
import com.allator.probuild.app.util.ViewUtils;

import javax.inject.Inject;

/**
 * A fragment that allows you to select which business you're interested in.
 *
 */
public class BusinessListFragment extends HiltFragmentBase
        implements DataListAdapter.DataItemListener, ActionConfirmDialogFragment.Listener {

    /**
     * Field-injected; it must be set before onCreate, which passes it to the adapter.
     */
    @Inject
    AppSettings injectedHolder;
    /**
     * Reset only in onConfirmed, when the help dialog is accepted.
     */
    @Inject
    UserSessionManager navigationHolder;
    /**
     * Created in onCreateView. Every helper dereferences it, so they must only run while a view
     * exists.
     */
    private RecyclerPageBinding binding;
    /**
     * Taken from the activity's ViewModelProvider, so it is the same instance other fragments of
     * that activity observe.
     */
    private UserSessionViewModel viewModel;
    private BusinessListListener listener;
    /**
     * Built once in onCreate and reused when the view is recreated; onDestroyView detaches it from
     * the old RecyclerView.
     */
    private DataListAdapter adapter;

    /**
     * Fetches nothing itself; it only calls the host's finish(). handleUserState uses it when the
     * device is not authenticated.
     */
    private void fetchBusinesses() {
        listener.finish();
    }

    /**
     * Hides any error shown earlier before handing the chosen user to the host.
     */
    private void selectUser(User user) {
        binding.statusText.setVisibility(View.GONE);
        listener.onUserSelected(user);
    }

    private void selectNoUser() {
        binding.statusText.setVisibility(View.GONE);
        listener.onNoUserSelected();
    }

    /**
     * Passes an empty ViewSet. By contrast, openCreateTeam passes the retry button.
     */
    private void openTeamSelect() {
        listener.onOpenTeamSelect(ViewSet.of());
    }

    private void openTeamDetails() {
        listener.onOpenTeamDetails(ViewSet.of());
    }

    /**
     * The retry button gets the transition name "TRANSITION_NAME_ACTION_BUTTON" in onCreateView.
     */
    private void openCreateTeam() {
        listener.onCreateTeam(ViewSet.of(binding.retryButton));
    }

    /**
     * Runs after help-dialog confirmation: it clears the error line and lets the host reset its
     * flow.
     */
    private void showLoading() {
        binding.statusText.setVisibility(View.GONE);
        listener.onReset();
    }

    /**
     * Returns the error text only while statusText is visible, otherwise null. showBusinessError
     * uses it to decide whether to shake, and onSaveInstanceState uses it to decide what to save.
     */
    private String getSearchText() {
        return binding.statusText.getVisibility() == View.VISIBLE
                ? binding.statusText.getText().toString()
                : null;
    }

    /**
     * The View parameter is unused; it exists so the method fits the toolbar's navigation click
     * listener as a method reference.
     */
    private void onNavigateUp(View view) {
        listener.navigateBack();
    }

    /**
     * Returns true for every item, so clicks on ids other than actionHelp are consumed without any
     * action.
     */
    private boolean onMenuItemClicked(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.actionHelp) {
            showHelpDialog();
        }
        return true;
    }

    /**
     * Pull-to-refresh starts a new login with the stored key. The spinner is cleared later by
     * updateRefresh, when a list state arrives that is not loading.
     */
    private void onRefresh() {
        binding.statusText.setVisibility(View.GONE);
        viewModel.logInWithStoredKey();
    }

    private void onAddClicked(View view) {
        openCreateTeam();
    }

    public static BusinessListFragment newInstance() {
        return new BusinessListFragment();
    }

    /**
     * Null states are ignored. Each non-null emission does these steps in order: login-ready
     * notice, adapter data, empty view, refresh spinner, error, then resuming the postponed
     * transition. The empty view shows only once the initial load is over and there are zero
     * members. For example, isInitialLoading false with count 0 hides the list, while a count of 0
     * during the initial load keeps it. The analytics event fires on every emission where isLoaded
     * is true.
     */
    private void showBusinesses(TeamListState state) {
        if (state != null) {
            viewModel.onLoginReady();
            adapter.setData(state);
            toggleEmptyState(!state.isInitialLoading() && state.getMemberCount() == 0);
            updateRefresh(state.isLoading());
            handleListError(state.getError());
            startPostponedEnterTransition();
            Logger2.info("Starting postponed enter transition.");
            if (state.isLoaded()) {
                Analytics.logEvent("auth_list_businesses");
            }
        }
    }

    /**
     * Null is ignored. An unauthenticated device hands control back to the host; otherwise the
     * subtitle shows the phone number.
     */
    private void handleUserState(DeviceAuthState state) {
        if (state != null) {
            if (!state.isAuthenticated()) {
                fetchBusinesses();
            } else {
                showTitle(state.getPhoneNumber());
            }
        }
    }

    private void showBusinessError(Exception e) {
        // This is read before the new text is set, so the shake runs only if an error was already
        // visible. A first error appears still; repeated errors shake.
        boolean animate = getSearchText() != null;
        binding.statusText.setText(ErrorUtils.getErrorMessage(getContext(), e));
        binding.statusText.setVisibility(View.VISIBLE);
        if (animate) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
            binding.statusText.startAnimation(animation);
        }
        Logger2.error(e, "Failed to fetch business list.");
    }

    private void showHelpDialog() {
        // Looking up the dialog by tag means repeated taps do not stack a second help dialog.
        Fragment fragment = getParentFragmentManager().findFragmentByTag(ActionConfirmDialogFragment.class.getName());
        if (fragment == null) {
            ActionConfirmDialogFragment dialog = ActionConfirmDialogFragment.newInstance();
            // The target fragment lets the dialog's Listener callback, onConfirmed, reach this
            // fragment.
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), ActionConfirmDialogFragment.class.getName());
        }
    }

    private void toggleEmptyState(boolean empty) {
        if (empty) {
            // The list is made INVISIBLE rather than GONE, so it keeps its layout space. The
            // title's alpha is reset to 0 so the fade-in replays each time the list becomes empty.
            binding.recyclerView.setVisibility(View.INVISIBLE);
            binding.titleText.setVisibility(View.VISIBLE);
            binding.titleText.setAlpha(0F);
            binding.titleText.animate().alpha(1F);
        } else {
            binding.recyclerView.setVisibility(View.VISIBLE);
            binding.titleText.setVisibility(View.GONE);
        }
    }

    private void handleListError(Exception error) {
        if (error != null) {
            showBusinessError(error);
            // After an error is shown, any pending view-model work is cancelled.
            viewModel.cancelPending();
        }
    }

    private void updateRefresh(boolean loading) {
        // This only ever turns the indicator off. Nothing here turns it on; the user's pull
        // gesture does that.
        if (!loading) {
            binding.refreshLayout.setRefreshing(false);
        }
    }

    private void showTitle(String phoneNumber) {
        // A null phone number leaves the previous subtitle untouched.
        if (phoneNumber != null) {
            binding.subtitleText.setText(getString(R.string.label_business_select_subtitle, phoneNumber));
        }
    }

    @Override
    public void onItemSelected(TeamViewHolder viewHolder, TeamMember teamMember) {
        // The branches are checked in priority order: existing user, then password setup, then
        // password, then a plain team login. A member that both needs password setup and needs a
        // password goes to team details, not team select.
        Logger2.info("Business selected: %s", teamMember.getTeamKey());
        if (teamMember.hasUser()) {
            selectUser(teamMember.getUser());
        } else if (teamMember.needsPasswordSetup()) {
            viewModel.requestPasswordForUser(teamMember.getTeamUser());
            openTeamDetails();
        } else if (teamMember.needsPassword()) {
            viewModel.requestPasswordForUser(teamMember.getTeamUser());
            openTeamSelect();
        } else {
            viewModel.loginTeamUser(teamMember.getTeamUser());
            selectNoUser();
        }
    }

    /**
     * Called when this fragment is attached to a context.
     *
     * @param context The fragment context.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement BusinessListListener.
        listener = (BusinessListListener) context;
    }

    /**
     * Called when this fragment was created.
     *
     * @param savedInstanceState A bundle of any saved state.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(UserSessionViewModel.class);
        // Needs injectedHolder to be injected by now. The device secret is read once, here, for
        // the adapter's lifetime.
        adapter = new DataListAdapter(injectedHolder, this, viewModel.getDeviceSecret());
        setEnterTransition(UiUtils.createTransition(getContext(), R.transition.slide_and_fade_forward,
                R.transition.transition_style_continue_container));
        setReenterTransition(UiUtils.createTransition(getContext(), R.transition.slide_and_fade_close,
                R.transition.transition_style_continue_container));
        setReturnTransition(UiUtils.createTransition(getContext(), R.transition.slide_and_fade_close,
                R.transition.transition_style_continue_container));
        setSharedElementEnterTransition(UiUtils.createTransition(getContext(), R.transition.transition_set_background_foreground,
                R.transition.transition_style_continue_container));
        setSharedElementReturnTransition(UiUtils.createTransition(getContext(), R.transition.transition_set_foreground_background,
                R.transition.transition_style_continue_container));
        // Stays postponed until showBusinesses receives the first non-null list state.
        postponeEnterTransition();
    }

    /**
     * Called when this fragment needs to create its view.
     *
     * @param inflater  The layout inflater for this fragment.
     * @param container The container for this fragment's view.
     * @param savedInstanceState A bundle of any saved state.
     * @return The view for this fragment.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = RecyclerPageBinding.inflate(inflater, container, false);
        // These are the same names ProgressVerifyFragment gives its loadingBar and actionButton,
        // so the views can pair in shared-element transitions between the two screens.
        ViewCompat.setTransitionName(binding.progressBar, "TRANSITION_NAME_PROGRESS_BAR");
        ViewCompat.setTransitionName(binding.retryButton, "TRANSITION_NAME_ACTION_BUTTON");
        return binding.getRoot();
    }

    /**
     * Called when the state of this fragment should be saved.
     *
     * @param outState Any state that needs to be saved.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The view may not exist when state is saved. A hidden error is stored as null.
        if (binding != null) {
            outState.putString("STATE_ERROR_MESSAGE", getSearchText());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Called when the view of this fragment has been created.
     *
     * @param view The view for this fragment.
     * @param savedInstanceState A bundle of any saved state.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.header.toolbar.setNavigationOnClickListener(this::onNavigateUp);
        binding.header.toolbar.inflateMenu(R.menu.navigation_menu);
        binding.header.toolbar.setOnMenuItemClickListener(this::onMenuItemClicked);
        DrawableTintUtils.tintDrawable(view.getContext(), binding.header.toolbar.getNavigationIcon(), R.color.appHighlight);
        DrawableTintUtils.tintDrawable(view.getContext(), binding.header.toolbar.getOverflowIcon(), R.color.appHighlight);
        binding.refreshLayout.setOnRefreshListener(this::onRefresh);
        binding.scrollView.setOnScrollChangeListener(new ScrollChangeListener(binding.header.appBarLayout) {
            @Override
            public void onScrollChange(@NonNull NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The super call keeps the app bar reacting to scroll.
                super.onScrollChange(view, scrollX, scrollY, oldScrollX, oldScrollY);
                // Pull-to-refresh is enabled only at the very top (scrollY 0), so a downward drag
                // inside the list scrolls it instead of refreshing.
                binding.refreshLayout.setEnabled(scrollY == 0);
            }
        });
        if (savedInstanceState != null) {
            binding.statusText.setText(savedInstanceState.getString("STATE_ERROR_MESSAGE"));
            // A missing key yields null, which leaves the text empty, so the error line stays
            // GONE.
            binding.statusText.setVisibility(binding.statusText.getText().length() > 0 ? View.VISIBLE : View.GONE);
        }
        // Runs on every view creation, before the observers below are attached.
        viewModel.clearLoginState();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.addItemDecoration(new DividerDecoration(getContext(), layoutManager.getOrientation()));
        binding.recyclerView.setAdapter(adapter);
        binding.retryButton.setOnClickListener(this::onAddClicked);
        // The observers are tied to the view lifecycle, so they detach in onDestroyView and
        // register again with the next view.
        viewModel.getUsers().observe(getViewLifecycleOwner(), v -> handleUserState((DeviceAuthState) v));
        viewModel.getUserList().observe(getViewLifecycleOwner(), v -> showBusinesses((TeamListState) v));
        ViewUtils.disableFocus(binding.contentLayout);
        ViewUtils.enableLayoutTransitions(binding.scrollView);
    }

    @Override
    public void onDestroyView() {
        // The adapter outlives the view, so it is detached here to release the destroyed
        // RecyclerView.
        binding.recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onConfirmed() {
        navigationHolder.reset();
        showLoading();
    }

    /**
     * Contract for the host activity. The finish() and navigateBack() calls used above come
     * through ToolbarInjector.
     */
    public interface BusinessListListener extends ToolbarInjector {

        void onOpenTeamSelect(ViewSet viewSet);

        void onNoUserSelected();

        void onCreateTeam(ViewSet viewSet);

        void onOpenTeamDetails(ViewSet viewSet);

        void onUserSelected(User user);

        void onReset();
    }
}
