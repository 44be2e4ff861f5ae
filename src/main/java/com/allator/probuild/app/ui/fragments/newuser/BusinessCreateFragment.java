/*
 * Collects a business name and the owner's first and last names, checks that each is filled in,
 * and asks the activity-scoped AuthViewModel to create the business. Two LiveData streams from
 * that view model drive the screen. An unauthenticated auth state ends the flow. A log-in result
 * that needs a password log-in, a password setup or a pending team user posts one hand-off to the
 * host. Any other result only updates the loading state and shows its error. The
 * navigationScheduled flag is reset for each new view and stops repeated result emissions from
 * posting more than one hand-off. The error label's visible text is carried across recreation in
 * the saved-state bundle.
 */
package com.allator.probuild.app.ui.fragments.newuser;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import auth.AuthState;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import common.FlowHost;
import common.TransitionExtras;

import core.Analytics;

import com.google.android.material.appbar.AppBarLayout;
import com.allator.probuild.R;
import com.allator.probuild.app.data.users.UserLogInResult;
import com.allator.probuild.app.model.users.AuthViewModel;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;
import com.allator.probuild.app.util.DrawableTintHelper;
import com.allator.probuild.app.util.ErrorUtils;
import com.allator.probuild.app.util.TransitionUtils;
import com.allator.probuild.app.util.ViewUtils;

import logging.Logger;

import scroll.AppBarScrollListener;

import validation.RequiredFieldValidator;

public class BusinessCreateFragment
        extends Fragment
        implements TextView.OnEditorActionListener {
    /**
     * Set by casting the context in onAttach, so attaching to an activity that does not implement
     * BusinessCreateHost throws a ClassCastException. Every navigation and the flow exit go
     * through it.
     */
    private BusinessCreateHost host;
    /**
     * Obtained with ViewModelProvider(requireActivity()), so the same instance is shared with any
     * other fragment of this activity that asks for AuthViewModel.
     */
    private AuthViewModel viewModel;
    // Ensures only one follow-up step is scheduled per view.
    private boolean navigationScheduled;

    @BindView(R.id.business_name_text) EditText businessNameEditText;
    @BindView(R.id.owner_first_name_text) EditText ownerFirstNameEditText;
    @BindView(R.id.owner_last_name_text) EditText ownerLastNameEditText;
    @BindView(R.id.enable_passwords_switch) SwitchCompat enablePasswordsSwitch;
    /**
     * This layout and progressBar get fixed transition names in onCreateView and are passed as
     * shared elements on every hand-off to the host.
     */
    @BindView(R.id.create_button_layout) ProgressBarLayout createButtonLayout;
    @BindView(R.id.create_button) Button createButton;
    @BindView(R.id.progress_bar) ProgressBar progressBar;

    @BindView(R.id.content_layout) ViewGroup contentView;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.scroll_view) NestedScrollView scrollView;
    @BindView(R.id.app_bar_layout) AppBarLayout appBarLayout;

    @BindView(R.id.error_label) TextView errorLabel;
    @BindView(R.id.business_name_text_layout) TextInputValidatorLayout businessNameTextLayout;
    @BindView(R.id.owner_first_name_text_layout) TextInputValidatorLayout ownerFirstNameTextLayout;
    @BindView(R.id.owner_last_name_text_layout) TextInputValidatorLayout ownerLastNameTextLayout;

    private void exitFlow() {
        host.finishFlow();
    }

    /**
     * Posts advanceToTeamUser through ViewUtils.postWhenReady on the last-name field instead of
     * calling it at once. The flag is set right after posting, so a second result emission that
     * arrives before the post runs schedules nothing.
     */
    private void scheduleTeamUserStep() {
        if (!navigationScheduled) {
            ViewUtils.postWhenReady(ownerLastNameEditText, this::advanceToTeamUser);
            navigationScheduled = true;
        }
    }

    /**
     * Same guard as scheduleTeamUserStep: whichever scheduler runs first wins, and the others do
     * nothing until onViewCreated clears the flag for a new view.
     */
    private void schedulePasswordLogIn() {
        if (!navigationScheduled) {
            ViewUtils.postWhenReady(ownerLastNameEditText, this::advanceToPasswordLogIn);
            navigationScheduled = true;
        }
    }

    /**
     * Shares the navigationScheduled guard with the two schedulers above, so at most one of the
     * three hand-offs is posted per view.
     */
    private void schedulePasswordSetup() {
        if (!navigationScheduled) {
            ViewUtils.postWhenReady(ownerLastNameEditText, this::advanceToPasswordSetup);
            navigationScheduled = true;
        }
    }

    /**
     * Returns the label text only while it is VISIBLE and null otherwise. showError uses that to
     * decide whether to shake, and onSaveInstanceState stores it. The null check on errorLabel
     * covers calls made after the bound fields were cleared.
     */
    private String getErrorMessage() {
        return errorLabel != null && errorLabel.getVisibility() == View.VISIBLE
                ? errorLabel.getText().toString()
                : null;
    }

    /**
     * Hides the error label before the hand-off, so it is gone if the user comes back to this
     * screen. The progress bar and button layout are passed as the shared elements.
     */
    private void advanceToTeamUser() {
        errorLabel.setVisibility(View.GONE);
        host.onTeamUserRequired(TransitionExtras.of(progressBar, createButtonLayout));
    }

    private void advanceToPasswordLogIn() {
        errorLabel.setVisibility(View.GONE);
        host.onPasswordLogInRequired(TransitionExtras.of(progressBar, createButtonLayout));
    }

    private void advanceToPasswordSetup() {
        errorLabel.setVisibility(View.GONE);
        host.onPasswordSetupRequired(TransitionExtras.of(progressBar, createButtonLayout));
    }

    private void onNavigationClick(View v) {
        host.navigateBack();
    }

    /**
     * Handles the state first and then starts the enter transition that onViewCreated postponed,
     * so the first auth-state emission is what lets the screen appear.
     */
    private void onAuthStateChanged(AuthState authState) {
        handleAuthState(authState);
        startPostponedEnterTransition();
    }

    // Listeners

    public static BusinessCreateFragment newInstance() {
        return new BusinessCreateFragment();
    }

    /**
     * Only an explicitly unauthenticated state ends the flow. A null state, or an authenticated
     * one, leaves the screen unchanged.
     */
    private void handleAuthState(AuthState authState) {
        if (authState != null && !authState.isAuthenticated()) {
            exitFlow();
        }
    }

    /**
     * The branches are checked in order: password log-in, then password setup, then pending team
     * user. A result that needs both a password log-in and a team user posts only the log-in step.
     * Only the last branch touches loading and errors, so a result that navigates leaves the form
     * as it was.
     */
    private void onLogInResult(UserLogInResult result) {
        if (result != null) {

            if (result.isPendingUserPasswordLogInRequired()) {
                schedulePasswordLogIn();

            } else if (result.isPendingUserPasswordSetupRequired()) {
                schedulePasswordSetup();

            } else if (result.getPendingTeamUser() != null) {
                scheduleTeamUserStep();

            } else {
                // The form counts as loading while either the create request or the log-in request
                // is in progress. For example, create finished but log-in still running keeps the
                // fields disabled.
                setLoading(
                        result.isCreateNetworkInProgress()
                        || result.isLoginNetworkInProgress()
                );

                handleFailure(result.getException());
            }
        }
    }

    // Actions

    private void showError(Exception e) {
        // Read before the text changes: the first error just appears, while a new error on a label
        // that is already showing makes it shake.
        boolean shouldAnimate = getErrorMessage() != null;
        errorLabel.setText(ErrorUtils.getMessage(getContext(), e));
        errorLabel.setVisibility(View.VISIBLE);

        if (shouldAnimate) {
            Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
            errorLabel.startAnimation(shake);
        }

        Logger.logException(e, "Failed to create.");
    }

    /**
     * The three required-field layouts go to ErrorUtils.validate. Only if that reports valid does
     * the method hide the keyboard, trim the three texts and send them with the switch value to
     * createBusiness; for example "  Main St Builders " is sent as "Main St Builders". The
     * returned flag is what onEditorAction uses.
     */
    private boolean submitForm() {
        boolean isValid = ErrorUtils.validate(
                businessNameTextLayout,
                ownerFirstNameTextLayout,
                ownerLastNameTextLayout
        );

        if (isValid) {
            ViewUtils.hideKeyboard(getActivity());
            String businessName = businessNameEditText.getText().toString().trim();
            String ownerFirstName = ownerFirstNameEditText.getText().toString().trim();
            String ownerLastName = ownerLastNameEditText.getText().toString().trim();
            boolean enablePasswords = enablePasswordsSwitch.isChecked();

            viewModel.createBusiness(businessName, ownerFirstName, ownerLastName, enablePasswords);

            // Both analytics events are sent once per valid submit, never for an invalid one.
            Analytics.track("auth_input_business_name");
            Analytics.track("auth_input_user_name");
        }

        return isValid;
    }

    /**
     * A null exception is ignored. Otherwise the error is shown first and then cleared in the view
     * model.
     */
    private void handleFailure(Exception exception) {
        if (exception != null) {
            showError(exception);
            viewModel.clearError();
        }
    }

    private void setLoading(boolean isLoading) {
        // Only the text fields and the create button are disabled. The switch stays enabled while a
        // request runs.
        businessNameEditText.setEnabled(!isLoading);
        ownerFirstNameEditText.setEnabled(!isLoading);
        ownerLastNameEditText.setEnabled(!isLoading);
        createButton.setEnabled(!isLoading);
        // While loading, ProgressBarLayout shows its progress and the disabled button's text turns
        // color_primary; once loading ends it goes back to white.
        createButtonLayout.setProgressVisible(isLoading);
        createButton.setTextColor(
                androidx.core.content.ContextCompat.getColor(
                        requireContext(),
                        isLoading ? R.color.color_primary : R.color.white
                )
        );
    }

    // Fragment Lifecycle

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast here is the only point where the host contract is checked.
        host = (BusinessCreateHost) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate rather than onCreateView, so the fragment keeps one reference for
        // its whole lifetime across view recreations.
        viewModel = new ViewModelProvider(requireActivity()).get(AuthViewModel.class);

        setEnterTransition(
                TransitionUtils.load(getContext(), R.transition.progress_enter, R.integer.transition_default_duration));

        setReenterTransition(
                TransitionUtils.load(getContext(), R.transition.progress_return, R.integer.transition_default_duration));

        setReturnTransition(
                TransitionUtils.load(getContext(), R.transition.progress_return, R.integer.transition_default_duration));

        // Shared-element transitions go with the transition names set in onCreateView.
        // BusinessSelectFragment uses the same two names for its progress bar and create button.
        setSharedElementEnterTransition(TransitionUtils.load(getContext(), R.transition.progress_shared_element_enter, R.integer.transition_default_duration));

        setSharedElementReturnTransition(TransitionUtils.load(getContext(), R.transition.progress_shared_element_return, R.integer.transition_default_duration));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_business_create, container, false);
        ButterKnife.bind(this, view);

        // These names must match those on the screen being left or entered, so the two views are
        // paired as shared elements in the transition.
        ViewCompat.setTransitionName(progressBar, "TRANSITION_NAME_PROGRESS_BAR");
        ViewCompat.setTransitionName(createButtonLayout, "TRANSITION_NAME_ACTION_BUTTON");

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A hidden label saves null. On restore, setText(null) leaves empty text, so the label
        // stays GONE.
        outState.putString("STATE_ERROR_MESSAGE", getErrorMessage());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        DrawableTintHelper.tint(v.getContext(),
                toolbar.getNavigationIcon(),
                R.color.secondary_text);
        scrollView.setOnScrollChangeListener(new AppBarScrollListener(appBarLayout));

        // start is called only on a fresh creation, so a view recreated from saved state does not
        // start the view model again.
        if (savedInstanceState == null) {
            viewModel.start();
        }

        // Cleared for every new view, so a recreated screen can again post exactly one hand-off.
        navigationScheduled = false;

        businessNameTextLayout.addValidator(
                new RequiredFieldValidator(R.string.edit_text_business_name_empty_error)
        );

        ownerFirstNameTextLayout.addValidator(
                new RequiredFieldValidator(R.string.edit_text_owner_first_name_empty_error)
        );

        ownerLastNameTextLayout.addValidator(
                new RequiredFieldValidator(R.string.edit_text_owner_last_name_empty_error)
        );

        // Only the last field listens for editor actions, so Enter or Done in the earlier fields
        // does not submit the form.
        ownerLastNameEditText.setOnEditorActionListener(this);

        // A fresh screen opens the keyboard on the business-name field. A restored screen instead
        // shows the saved error, if there was one.
        if (savedInstanceState == null) {
            ViewUtils.showKeyboard(businessNameEditText);

        } else {
            String errorMessage = savedInstanceState.getString("STATE_ERROR_MESSAGE");
            errorLabel.setText(errorMessage);
            errorLabel.setVisibility(errorLabel.getText().length() > 0 ? View.VISIBLE : View.GONE);
        }

        // The transition waits until onAuthStateChanged runs for the first auth-state emission.
        postponeEnterTransition();

        // Both observers are tied to the view lifecycle, so they stop when the view is destroyed
        // and are registered again with each new view.
        viewModel.getAuthState().observe(
                getViewLifecycleOwner(),
                this::onAuthStateChanged
        );

        viewModel.getLogInResult().observe(
                getViewLifecycleOwner(),
                this::onLogInResult
        );

        ViewUtils.animateLayoutChanges(contentView);
    }

    // Callbacks

    @OnClick(R.id.create_button)
    void onCreateButtonPressed() {
        submitForm();
    }

    /**
     * A long press on the title checks the passwords switch and makes it visible, so the next
     * submit sends enablePasswords as true.
     */
    @OnLongClick(R.id.business_setup_title)
    boolean onTitleTextLongPressed() {
        enablePasswordsSwitch.setChecked(true);
        enablePasswordsSwitch.setVisibility(View.VISIBLE);
        Toast.makeText(getContext(), R.string.switch_text_enable_passwords, Toast.LENGTH_SHORT).show();
        // Returning true consumes the long press.
        return true;
    }

    // Editor Callbacks

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Submits on a hardware Enter key or the IME Done action. The result is the inverse of
        // submitForm: it returns true (consumed) when validation fails and false when the form was
        // valid and sent. Any other action returns false.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                || actionId == EditorInfo.IME_ACTION_DONE) {
            return !submitForm();
        } else {
            return false;
        }
    }

    /**
     * Implemented by the host activity. Each method receives the shared elements the next screen
     * should pair with.
     */
    public interface BusinessCreateHost extends FlowHost {
        void onTeamUserRequired(TransitionExtras extras);
        void onPasswordLogInRequired(TransitionExtras extras);
        void onPasswordSetupRequired(TransitionExtras extras);
    }

}
