/*
 * Shows the businesses available to the user and sends the chosen one on through the host, using
 * the activity-scoped AuthViewModel's business-list and auth-state LiveData. Each list emission
 * updates the adapter, the empty view, the pull-to-refresh spinner and the error label, then
 * starts the enter transition that onCreate postponed. A tap on a business is routed by its
 * selection. A business with a user goes to that user's business home. Otherwise it is stored as
 * pending for password setup or log-in, or stored as selected before going home. The toolbar menu
 * opens a reset dialog whose confirmation clears the session and asks the host to refresh the
 * list. An unauthenticated state ends the flow.
 */
package com.allator.probuild.app.ui.fragments.newuser;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import adapters.BusinessAdapter;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import auth.AuthState;

import business.BusinessList;
import business.BusinessSelection;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import common.FlowHost;
import common.ListDividerDecoration;
import common.TransitionExtras;

import core.Analytics;
import core.SessionManager;

import com.google.android.material.appbar.AppBarLayout;
import com.allator.probuild.R;
import com.allator.probuild.app.model.users.AuthViewModel;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.util.DrawableTintHelper;
import com.allator.probuild.app.util.ErrorUtils;
import com.allator.probuild.app.util.TransitionUtils;
import com.allator.probuild.app.util.ViewUtils;

import dialogs.ResetAppDialog;

import holders.BusinessItemHolder;

import logging.Logger;

import scroll.AppBarScrollListener;

public class BusinessSelectFragment
        extends Fragment
        implements BusinessAdapter.SelectionListener, ResetAppDialog.ResetListener {
    /**
     * Cast from the context in onAttach, so the activity must implement BusinessSelectHost.
     */
    private BusinessSelectHost host;
    private AuthViewModel viewModel;
    /**
     * Created once in onCreate with the view model's current user, so it outlives each view. It is
     * detached in onDestroyView and attached again in onViewCreated.
     */
    private BusinessAdapter adapter;

    @BindView(R.id.create_button) Button createNewBusinessButton;
    @BindView(R.id.progress_bar) ProgressBar progressBar;

    @BindView(R.id.content_layout) ViewGroup contentView;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.scroll_view) NestedScrollView scrollView;
    @BindView(R.id.app_bar_layout) AppBarLayout appBarLayout;
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.business_list_description) TextView businessSelectDescriptionView;
    @BindView(R.id.business_list_recycler_view) RecyclerView businessListRecyclerView;
    @BindView(R.id.business_list_empty_view) View businessListEmptyView;

    @BindView(R.id.error_label) TextView errorLabel;

    private void exitFlow() {
        host.finishFlow();
    }

    /**
     * Hides the error before navigating, then hands the selection's user to the host.
     */
    private void selectBusiness(User owner) {
        errorLabel.setVisibility(View.GONE);
        host.navigateBusinessHome(owner);
    }

    private void openBusinessHome() {
        errorLabel.setVisibility(View.GONE);
        host.navigateHome();
    }

    /**
     * Both password screens open with empty TransitionExtras, so nothing is paired as a shared
     * element.
     */
    private void openPasswordLogIn() {
        host.navigatePasswordLogIn(TransitionExtras.of());
    }

    private void openPasswordSetup() {
        host.navigatePasswordSetup(TransitionExtras.of());
    }

    /**
     * The create button is passed as the shared element. Its transition name matches the one
     * BusinessCreateFragment gives its button layout.
     */
    private void openCreateBusiness() {
        host.navigateCreateBusiness(TransitionExtras.of(createNewBusinessButton));
    }

    private void showBusinessList() {
        errorLabel.setVisibility(View.GONE);
        host.refreshBusinessList();
    }

    /**
     * Returns null while the label is hidden. showError uses this to choose whether to shake, and
     * onSaveInstanceState to choose what to save.
     */
    private String getErrorMessage() {
        return errorLabel != null && errorLabel.getVisibility() == View.VISIBLE
                ? errorLabel.getText().toString()
                : null;
    }

    private void onNavigationClick(View v) {
        host.navigateBack();
    }

    /**
     * Every menu item is reported as handled. Only reset_app has an action.
     */
    private boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.reset_app) {
            showResetDialog();
        }

        return true;
    }

    /**
     * Clears the old error and reloads. The spinner is stopped later by updateRefreshing, once a
     * list emission is no longer refreshing.
     */
    private void onRefresh() {
        errorLabel.setVisibility(View.GONE);
        viewModel.reloadBusinesses();
    }

    /**
     * Called for the confirmed reset. The session is cleared first, then the error is hidden and
     * the host is asked to refresh the list.
     */
    @Override
    public void onResetConfirmed() {
        SessionManager.getInstance().clear();
        showBusinessList();
    }

    // Listeners

    public static BusinessSelectFragment newInstance() {
        return new BusinessSelectFragment();
    }

    @Override
    public void onBusinessSelected(BusinessItemHolder item, BusinessSelection selection) {
        Logger.log("Business selected: %s", selection.getName());

        if (selection.hasUser()) {
            selectBusiness(selection.getUser());

        } else if (selection.isPasswordSetupRequired()) {
            viewModel.setPendingBusiness(selection.getBusiness());
            openPasswordSetup();

        } else if (selection.isPasswordLogInRequired()) {
            viewModel.setPendingBusiness(selection.getBusiness());
            openPasswordLogIn();

        } else {
            viewModel.setSelectedBusiness(selection.getBusiness());
            openBusinessHome();
        }
    }

    /**
     * A null emission is ignored. The empty view is shown only when the list is not loading and
     * has no items, so a list that is still loading with 0 items keeps the empty view hidden. The
     * postponed enter transition is started on each non-null emission, and the analytics event is
     * sent only for a newly loaded list.
     */
    private void onBusinessListUpdated(BusinessList businessList) {
        if (businessList != null) {
            viewModel.onBusinessListShown();
            adapter.setItems(businessList);
            setEmptyState(!businessList.isLoading() && businessList.getCount() == 0);
            updateRefreshing(businessList.isRefreshing());
            handleFailure(businessList.getException());

            startPostponedEnterTransition();
            Logger.log("Starting postponed enter transition.");

            if (businessList.isNewlyLoaded()) {
                Analytics.track("auth_list_businesses");
            }
        }
    }

    /**
     * Null does nothing. Unauthenticated ends the flow. Authenticated updates the description with
     * the state's number.
     */
    private void onAuthStateChanged(AuthState authState) {
        if (authState != null) {
            if (!authState.isAuthenticated()) {
                exitFlow();

            } else {
                // getNumber is passed on as a string. A null value leaves the description
                // unchanged.
                showBusinessCount(authState.getNumber());
            }
        }
    }

    // Actions

    private void showError(Exception e) {
        // Read before the text changes: a first error appears quietly, while a new error over a
        // visible one makes the label shake.
        boolean shouldAnimate = getErrorMessage() != null;
        errorLabel.setText(ErrorUtils.getMessage(getContext(), e));
        errorLabel.setVisibility(View.VISIBLE);

        if (shouldAnimate) {
            Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
            errorLabel.startAnimation(shake);
        }

        Logger.logException(e, "Failed to fetch business list.");
    }

    /**
     * The tag lookup keeps repeated menu taps from stacking a second dialog. The dialog is shown
     * with this fragment as its target.
     */
    private void showResetDialog() {
        FragmentManager fm = getParentFragmentManager();

        if (fm.findFragmentByTag(ResetAppDialog.class.getName()) == null) {
            ResetAppDialog resetDialog = ResetAppDialog.newInstance();
            resetDialog.setTargetFragment(this, 0);
            resetDialog.show(fm, ResetAppDialog.class.getName());
        }
    }

    /**
     * The list is made INVISIBLE rather than GONE, so it keeps its layout space. The empty view
     * fades in from alpha 0 to 1 each time it is shown.
     */
    private void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            businessListRecyclerView.setVisibility(View.INVISIBLE);
            businessListEmptyView.setVisibility(View.VISIBLE);
            businessListEmptyView.setAlpha(0F);
            businessListEmptyView.animate().alpha(1F);
        } else {
            businessListRecyclerView.setVisibility(View.VISIBLE);
            businessListEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * A null exception is ignored. Otherwise the error is shown, then cleared in the view model.
     */
    private void handleFailure(Exception e) {
        if (e != null) {
            showError(e);
            viewModel.clearBusinessError();
        }
    }

    /**
     * Only turns the spinner off. Starting it is left to the swipe gesture itself.
     */
    private void updateRefreshing(boolean refreshing) {
        if (!refreshing) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The number is put into a formatted string resource.
     */
    private void showBusinessCount(String businessCount) {
        if (businessCount != null) {
            businessSelectDescriptionView.setText(
                    getString(R.string.business_select_description_with_number, businessCount)
            );
        }
    }

    // Fragment Lifecycle

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (BusinessSelectHost) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(requireActivity()).get(AuthViewModel.class);
        // The current user is read once here, so the adapter keeps that value across view
        // recreations.
        adapter = new BusinessAdapter(this, viewModel.getCurrentUser());

        setEnterTransition(
                TransitionUtils.load(getContext(), R.transition.progress_enter, R.integer.transition_default_duration));

        setReenterTransition(
                TransitionUtils.load(getContext(), R.transition.progress_return, R.integer.transition_default_duration));

        setReturnTransition(
                TransitionUtils.load(getContext(), R.transition.progress_return, R.integer.transition_default_duration));

        setSharedElementEnterTransition(TransitionUtils.load(getContext(), R.transition.progress_shared_element_enter, R.integer.transition_default_duration));

        setSharedElementReturnTransition(TransitionUtils.load(getContext(), R.transition.progress_shared_element_return, R.integer.transition_default_duration));

        // Postponed here rather than in onViewCreated. The first business-list emission is what
        // starts the transition.
        postponeEnterTransition();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_business_select, container, false);
        ButterKnife.bind(this, view);

        // The same names are used on BusinessCreateFragment, so these views pair with it as shared
        // elements.
        ViewCompat.setTransitionName(progressBar, "TRANSITION_NAME_PROGRESS_BAR");
        ViewCompat.setTransitionName(createNewBusinessButton, "TRANSITION_NAME_ACTION_BUTTON");

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("STATE_ERROR_MESSAGE", getErrorMessage());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        // The overflow icon exists only after the menu is inflated, so it is tinted after this
        // call.
        toolbar.inflateMenu(R.menu.menu_business_select);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
        DrawableTintHelper.tint(view.getContext(), toolbar.getNavigationIcon(), R.color.secondary_text);
        DrawableTintHelper.tint(view.getContext(), toolbar.getOverflowIcon(), R.color.secondary_text);

        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);

        // A subclass of AppBarScrollListener that keeps the app bar behaviour through super and
        // also turns pull-to-refresh on or off.
        scrollView.setOnScrollChangeListener(new AppBarScrollListener(appBarLayout) {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX,
                                       int oldScrollY) {
                super.onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY);

                // Pull-to-refresh only when scrolled to the top.
                swipeRefreshLayout.setEnabled(scrollY == 0);
            }
        });

        // Only the saved error is restored here. Unlike the create screen, no keyboard is shown.
        if (savedInstanceState != null) {
            String errorMessage = savedInstanceState.getString("STATE_ERROR_MESSAGE");
            errorLabel.setText(errorMessage);
            errorLabel.setVisibility(errorLabel.getText().length() > 0 ? View.VISIBLE : View.GONE);
        }

        // Called on every view creation, including one restored from saved state.
        viewModel.start();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        businessListRecyclerView.setLayoutManager(layoutManager);
        businessListRecyclerView.addItemDecoration(
                new ListDividerDecoration(getContext(), layoutManager.getOrientation())
        );
        // The same adapter is reattached to each new RecyclerView, so its items survive view
        // recreation.
        businessListRecyclerView.setAdapter(adapter);

        viewModel.getAuthState().observe(
                getViewLifecycleOwner(),
                this::onAuthStateChanged
        );

        viewModel.getBusinessList().observe(
                getViewLifecycleOwner(),
                this::onBusinessListUpdated
        );

        ViewUtils.animateLayoutChanges(contentView);
        ViewUtils.setUpScrollView(scrollView);
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter before the view goes drops the adapter's link to the old
        // RecyclerView.
        businessListRecyclerView.setAdapter(null);
        super.onDestroyView();
    }

    // Callbacks

    @OnClick(R.id.create_button)
    void onCreateNewBusinessButtonPressed() {
        openCreateBusiness();
    }

    /**
     * Implemented by the host activity. It provides the navigation targets for each selection
     * case, plus the list refresh used after a reset.
     */
    public interface BusinessSelectHost extends FlowHost {
        void refreshBusinessList();
        void navigatePasswordLogIn(TransitionExtras extras);
        void navigatePasswordSetup(TransitionExtras extras);
        void navigateBusinessHome(User owner);
        void navigateCreateBusiness(TransitionExtras extras);
        void navigateHome();
    }

}
