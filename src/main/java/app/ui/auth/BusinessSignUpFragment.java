/*
 * Runs a sign-up form with email, password and confirm-password fields, sends them to the
 * activity-scoped UserSessionViewModel, and routes on the login state that the view model
 * publishes. Submission starts from the action button or from Enter/Done on the confirm field.
 * submitSignUp validates through the field wrappers and then calls createUser. handleLogInResult
 * either queues one navigation through the host after hiding the keyboard, or shows progress and
 * errors on the form, while handleAuthResult finishes the flow when the session reports it is not
 * authenticated. The visible error text is kept across recreation in the saved state, and the
 * enter transition waits until the users LiveData first delivers.
 */
package app.ui.auth;

import app.databinding.FormScreenBinding;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.allator.probuild.R;
import com.allator.probuild.app.data.users.UserLogInResult;
import com.allator.probuild.app.model.users.UserSessionViewModel;
import com.allator.probuild.app.util.DrawableTintUtils;
import com.allator.probuild.app.util.ErrorUtils;
import com.allator.probuild.app.util.UiUtils;
import com.allator.probuild.app.util.ViewUtils;

import app.database.Analytics;
import logging.Logger2;
import app.ui.injection.ToolbarInjector;
import app.ui.injection.ViewSet;
import app.auth.device.DeviceAuthState;
import app.ui.util.ScrollChangeListener;

import validation.RequiredFieldValidator;

public class BusinessSignUpFragment extends Fragment implements TextView.OnEditorActionListener {
    private BusinessSignUpHost host;
    private UserSessionViewModel viewModel;
    /**
     * Set once a navigation is queued, so that later deliveries of the login state don't queue
     * another one; reset each time the view is created.
     */
    private boolean navigationPending;
    /**
     * Created in onCreateView; onSaveInstanceState checks it for null before reading the error
     * text.
     */
    private FormScreenBinding binding;

    /**
     * Each navigation callback receives the progress bar and its layout, which onCreateView tags
     * with transition names so the host can animate them.
     */
    public interface BusinessSignUpHost extends ToolbarInjector {
        void navigateToTeamSetup(ViewSet focusedViews);

        void navigateToPasswordLogin(ViewSet focusedViews);

        void navigateToPasswordSetup(ViewSet focusedViews);
    }

    public static BusinessSignUpFragment newInstance() {
        return new BusinessSignUpFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement BusinessSignUpHost; otherwise this cast throws
        // ClassCastException on attach.
        host = (BusinessSignUpHost) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this fragment shares session state with the other fragments
        // of the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(UserSessionViewModel.class);

        setEnterTransition(UiUtils.createTransition(getContext(), R.transition.sign_up_enter, R.id.content));
        setReenterTransition(UiUtils.createTransition(getContext(), R.transition.sign_up_return, R.id.content));
        setReturnTransition(UiUtils.createTransition(getContext(), R.transition.sign_up_return, R.id.content));
        setSharedElementEnterTransition(UiUtils.createTransition(getContext(), R.transition.shared_element_enter, R.id.content));
        setSharedElementReturnTransition(UiUtils.createTransition(getContext(), R.transition.shared_element_return, R.id.content));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FormScreenBinding.inflate(inflater, container, false);

        // enable the views to be animated by the container during view transitions.
        ViewCompat.setTransitionName(binding.progressBar, "TRANSITION_NAME_PROGRESS_BAR");
        ViewCompat.setTransitionName(binding.progressBarLayoutFormScreen, "TRANSITION_NAME_ACTION_BUTTON");

        return binding.getRoot();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // A hardware Enter key or the IME Done action both submit. The result is inverted: the
        // method returns false when submission started and true when validation failed, so the
        // event is consumed only on failure.
        if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
            return !submitSignUp();
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save the error text while it is visible.
        if (binding != null) {
            // getErrorText returns null while the label is hidden, so a hidden error is saved as
            // null and is restored as empty, GONE text.
            outState.putString("STATE_ERROR_MESSAGE", getErrorText());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.appBarLayoutFormScreen.toolbar.setNavigationOnClickListener(this::onBackClicked);
        DrawableTintUtils.tintDrawable(view.getContext(), binding.appBarLayoutFormScreen.toolbar.getNavigationIcon(), R.color.toolbarIconTint);
        binding.scrollView.setOnScrollChangeListener(new ScrollChangeListener(binding.appBarLayoutFormScreen.appBarLayout));

        if (savedInstanceState == null) {
            // reset the login state on first creation.
            viewModel.clearLoginState();
        }

        // Reset on every view creation because the fragment can outlive its view, and a rebuilt
        // view must be able to navigate again.
        navigationPending = false;

        // initialize the email field.
        binding.emailWrapper.addValidator(new RequiredFieldValidator(R.string.invalid_email_please_enter_a_valid_email));

        // initialize the password field.
        binding.passwordWrapper.addValidator(new RequiredFieldValidator(R.string.invalid_password_please_enter_a_valid_password));

        // initialize the confirm field.
        binding.confirmPasswordWrapper.addValidator(new RequiredFieldValidator(R.string.invalid_password_confirm_password));

        // submit the form when the last field is entered.
        binding.confirmPasswordInput.setOnEditorActionListener(this);

        // restore error state and focus the first input.
        if (savedInstanceState == null) {
            ViewUtils.postRequestFocus(binding.emailInput);

        } else {
            binding.errorText.setText(savedInstanceState.getString("STATE_ERROR_MESSAGE"));
            // The label becomes visible only for non-empty restored text; a null saved value gives
            // empty text and leaves it GONE.
            binding.errorText.setVisibility((binding.errorText.getText().length() > 0) ? View.VISIBLE : View.GONE);
        }
        // Released in onSessionResult, which runs when the users LiveData first delivers a value
        // to this view's observer.
        postponeEnterTransition();

        // observe the LiveData in the Fragment's view lifecycle.
        viewModel.getUsers().observe(getViewLifecycleOwner(), this::onSessionResult);
        // Both observers are bound to the view lifecycle, so they detach with the view and receive
        // the latest values again when a new view observes.
        viewModel.getLoginState().observe(getViewLifecycleOwner(), this::handleLogInResult);

        // A long press on the header title runs autofillDebugCredentials.
        binding.headerTitle.setOnLongClickListener(this::onDebugLongClick);
        binding.prebuiltActionButton.setOnClickListener(this::onSubmitClicked);
        ViewUtils.enableLayoutTransitions(binding.mainFormScreen);
    }

    /**
     * Each delivery from getUsers is checked for authentication, and each one also releases the
     * postponed enter transition.
     */
    private void onSessionResult(@Nullable DeviceAuthState deviceAuthState) {
        handleAuthResult(deviceAuthState);
        startPostponedEnterTransition();
    }

    private boolean onDebugLongClick(View view) {
        return autofillDebugCredentials();
    }

    private void onSubmitClicked(View view) {
        submitSignUp();
    }

    private void onBackClicked(View view) {
        host.navigateBack();
    }

    private void finishAuth() {
        host.finish();
    }

    /**
     * Only checks and reveals the switch that submitSignUp reads as justMe, and shows a toast; the
     * text fields are left as they are. Returning true consumes the long click.
     */
    private boolean autofillDebugCredentials() {
        binding.switchButton.setChecked(true);
        binding.switchButton.setVisibility(View.VISIBLE);
        Toast.makeText(getContext(), R.string.filled_form_with_sample_info, Toast.LENGTH_SHORT).show();
        return true;
    }

    private void handleAuthResult(@Nullable DeviceAuthState deviceAuthState) {
        // A null state is ignored; only an explicit not-authenticated state closes the flow.
        if (deviceAuthState != null && !deviceAuthState.isAuthenticated()) {
            // close when the session is no longer authenticated.
            finishAuth();
        }
    }

    private void handleLogInResult(@Nullable UserLogInResult userLogInResult) {
        if (userLogInResult != null) {
            // The order matters when several flags are set: password login wins over password
            // setup, which wins over a pending team user. Loading state and errors are applied
            // only when none of these applies.
            if (userLogInResult.isPendingUserPasswordLogInRequired()) {
                // handle password login required.
                schedulePasswordLogIn();

            } else if (userLogInResult.isPendingUserPasswordSetupRequired()) {
                // handle password setup required.
                schedulePasswordSetup();

            } else if (userLogInResult.getPendingTeamUser() != null) {
                // continue with the pending team user.
                scheduleTeamUserFlow();

            } else {
                // The form counts as loading while either request is in flight; for example,
                // create false and login true still disables it.
                setFormLoading(userLogInResult.isCreateNetworkInProgress() || userLogInResult.isLoginNetworkInProgress());
                reportCreateError(userLogInResult.getException());
            }
        }
    }

    /**
     * The three schedule methods share navigationPending, so only the first navigation requested
     * after view creation runs.
     */
    private void scheduleTeamUserFlow() {
        if (!navigationPending) {
            // hide the keyboard and proceed once it is out of the way.
            ViewUtils.hideKeyboardThenRun(binding.confirmPasswordInput, this::navigateToTeamSetup);
            navigationPending = true;
        }
    }

    private void schedulePasswordLogIn() {
        if (!navigationPending) {
            // hide the keyboard and proceed once it is out of the way.
            ViewUtils.hideKeyboardThenRun(binding.confirmPasswordInput, this::navigateToPasswordLogin);
            navigationPending = true;
        }
    }

    private void schedulePasswordSetup() {
        if (!navigationPending) {
            // hide the keyboard and proceed once it is out of the way.
            ViewUtils.hideKeyboardThenRun(binding.confirmPasswordInput, this::navigateToPasswordSetup);
            navigationPending = true;
        }
    }

    private @Nullable
    String getErrorText() {
        // Null whenever the label is hidden, even if it still holds text from an earlier error.
        return binding.errorText.getVisibility() == View.VISIBLE ? binding.errorText.getText().toString() : null;
    }

    private void navigateToTeamSetup() {
        // The error is hidden before handing off, so it is not saved or visible if the user
        // returns to this screen.
        binding.errorText.setVisibility(View.GONE);
        host.navigateToTeamSetup(ViewSet.of(binding.progressBar, binding.progressBarLayoutFormScreen));
    }

    private void navigateToPasswordLogin() {
        binding.errorText.setVisibility(View.GONE);
        host.navigateToPasswordLogin(ViewSet.of(binding.progressBar, binding.progressBarLayoutFormScreen));
    }

    private void navigateToPasswordSetup() {
        binding.errorText.setVisibility(View.GONE);
        host.navigateToPasswordSetup(ViewSet.of(binding.progressBar, binding.progressBarLayoutFormScreen));
    }

    private void showSignUpError(Exception e) {
        // show and animate the error text if already visible.
        boolean errorChanged = getErrorText() != null;
        binding.errorText.setText(ErrorUtils.getErrorMessage(getContext(), e));

        // don't animate the initial appearance of the error text box.
        binding.errorText.setVisibility(View.VISIBLE);

        if (errorChanged) {
            Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
            binding.errorText.startAnimation(shake);
        }

        Logger2.warn(e, "Failed to create.");
    }

    private boolean submitSignUp() {
        // Continues only when focusFirstInvalid returns true for the three wrappers; otherwise
        // nothing is sent and false is returned.
        if (ErrorUtils.focusFirstInvalid(binding.emailWrapper, binding.passwordWrapper, binding.confirmPasswordWrapper)) {
            // hide the keyboard while the user is created.
            ViewUtils.hideKeyboardFromActivity(getActivity());

            // All three values are trimmed, the passwords included, so "  secret " is sent as
            // "secret".
            String name = binding.emailInput.getText().toString().trim();
            String password = binding.passwordInput.getText().toString().trim();
            String confirmPassword = binding.confirmPasswordInput.getText().toString().trim();
            boolean justMe = binding.switchButton.isChecked();

            // justMe comes from the switch, which the header long click turns on.
            viewModel.createUser(name, password, confirmPassword, justMe);

            Analytics.logEvent("auth_input_business_name");
            Analytics.logEvent("auth_input_user_name");
            return true;
        }
        return false;
    }

    private void reportCreateError(@Nullable Exception throwable) {
        if (throwable != null) {
            showSignUpError(throwable);
            // The error is cleared in the view model only after it is shown; a null exception
            // leaves the view model untouched.
            viewModel.clearLoginError();
        }
    }

    private void setFormLoading(boolean loading) {
        // disable the form and update the progress spinner.
        binding.emailInput.setEnabled(!loading);
        binding.passwordInput.setEnabled(!loading);
        binding.confirmPasswordInput.setEnabled(!loading);
        binding.progressBarLayoutFormScreen.setProgressVisible(loading);
        binding.prebuiltActionButton.setTextColor(ContextCompat.getColor(requireContext(), loading ? R.color.disabledTextColor : R.color.primaryLightTextColor));
    }
}
