/*
 * Runs the password-creation step of a sign-up flow. The user types a password twice, and both
 * entries are checked for emptiness and compared; a match goes to the activity-scoped
 * AuthViewModel through submitPassword. Results come back through the view model's log-in result
 * and session observers. Progress toggles the loading state, an exception is shown in errorLabel
 * and then cleared in the view model, and success hides the keyboard and hands two shared-element
 * views to the host once. An inactive session makes the host exit, and the visible error text is
 * saved and restored across recreation.
 */
package com.allator.probuild.app.ui.fragments.newuser;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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

import flow.FlowHost;
import flow.ViewPair;
import logging.Logger;
import scrolling.AppBarScrollListener;
import session.Session;
import validators.RequiredValidator;

public class PasswordCreateFragment extends Fragment implements TextView.OnEditorActionListener {

    /**
     * Bundle key for the visible error text; written in onSaveInstanceState and read back in
     * onViewCreated.
     */
    private static final String STATE_ERROR_MESSAGE = "STATE_ERROR_MESSAGE";

    /**
     * Contract the hosting activity must implement, since onAttach casts the Context to it. The
     * ViewPair it receives carries the button layout and progress bar for the next screen's
     * transition.
     */
    public interface PasswordCreateHost extends FlowHost {
        void onPasswordCreated(@NonNull ViewPair viewPair);
    }

    private AuthViewModel viewModel;
    private PasswordCreateHost host;
    /**
     * Set once success starts navigation, so later logged-in results are ignored; reset whenever a
     * new view is created.
     */
    private boolean navigationPending;

    @BindView
    ViewGroup contentView;

    @BindView
    TextView errorLabel;

    @BindView
    EditText newPasswordEditText;

    @BindView
    EditText confirmPasswordEditText;

    @BindView
    ProgressBar progressBar;

    @BindView
    Button setupButton;

    @BindView
    ProgressBarLayout setupButtonLayout;

    @BindView
    Toolbar toolbar;

    @BindView
    AppBarLayout appBarLayout;

    @BindView
    NestedScrollView scrollView;

    @BindView
    TextInputValidatorLayout newPasswordTextLayout;

    @BindView
    TextInputValidatorLayout confirmPasswordTextLayout;

    /**
     * A public no-argument constructor lets the framework re-create the fragment after process or
     * configuration changes.
     */
    public PasswordCreateFragment() {
    }

    /**
     * Takes no arguments; all state comes from the shared view model and the saved Bundle.
     */
    @NonNull
    public static PasswordCreateFragment newInstance() {
        PasswordCreateFragment fragment = new PasswordCreateFragment();
        return fragment;
    }

    /**
     * A null result is ignored. While not logged in, each result refreshes the loading state and
     * shows any exception it carries, so a result with progress and no exception only toggles the
     * inputs.
     */
    private void onLogInResult(UserLogInResult logInResult) {
        if (logInResult != null) {
            if (logInResult.isLoggedIn()) {
                onLoggedIn();
            } else {
                setLoading(logInResult.isLoginNetworkInProgress());
                handleFailure(logInResult.getException());
            }
        }
    }

    /**
     * Only an explicitly inactive session ends the flow; a null session is ignored.
     */
    private void onSessionChanged(Session session) {
        if (session != null && !session.isActive()) {
            exitFlow();
        }
    }

    private void onLoggedIn() {
        if (!navigationPending) {
            // Navigation is handed to ViewUtils.hideKeyboardThen with showSetupProgress as its
            // follow-up. Setting the flag here turns any later logged-in result into a no-op.
            ViewUtils.hideKeyboardThen(confirmPasswordEditText, this::showSetupProgress);
            navigationPending = true;
        }
    }

    /**
     * A null exception leaves the label as it is; otherwise viewModel.clearError() is called only
     * after the error has been shown.
     */
    private void handleFailure(@Nullable Exception exception) {
        if (exception != null) {
            showError(exception);
            viewModel.clearError();
        }
    }

    private void showError(Exception exception) {
        // The visibility is read before the label is updated, so the shake runs only when an error
        // was already visible. For example, the first failure on a hidden label appears without
        // motion, and a second failure shakes.
        boolean showAnimation = getErrorMessage() != null;
        errorLabel.setText(ErrorUtils.getMessage(getContext(), exception));
        errorLabel.setVisibility(View.VISIBLE);
        if (showAnimation) {
            Animation shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
            errorLabel.startAnimation(shakeAnimation);
        }
        // Focus and keyboard return to the confirm field so the user can retype at once.
        confirmPasswordEditText.requestFocus();
        ViewUtils.showKeyboard(confirmPasswordEditText);
        Logger.logException(exception, "Failed to create password.");
    }

    /**
     * Unlike showError, this path never shakes the label and logs a plain message, since no
     * exception exists.
     */
    private void showPasswordMismatch() {
        errorLabel.setText(R.string.edit_text_password_match_error);
        errorLabel.setVisibility(View.VISIBLE);
        confirmPasswordEditText.requestFocus();
        ViewUtils.showKeyboard(confirmPasswordEditText);
        Logger.logMessage("Failed to match passwords.");
    }

    /**
     * Disables both inputs while a request runs. The button itself is not disabled; only its text
     * color changes, to color_primary while loading and white otherwise.
     */
    private void setLoading(boolean loading) {
        newPasswordEditText.setEnabled(!loading);
        confirmPasswordEditText.setEnabled(!loading);
        setupButtonLayout.setProgressVisible(loading);
        setupButton.setTextColor(ContextCompat.getColor(requireContext(), loading ? R.color.color_primary : R.color.white));
    }

    /**
     * Returns true only when both fields pass their validators and match, and the submit happens
     * inside. Both values are trimmed before comparing, so "secret " and "secret" count as a match
     * and "secret" is what gets sent.
     */
    private boolean validateAndSubmit() {
        boolean valid = false;
        if (ErrorUtils.validateFields(newPasswordTextLayout, confirmPasswordTextLayout)){
            String newPassword = newPasswordEditText.getText().toString().trim();
            String confirmPassword = confirmPasswordEditText.getText().toString().trim();
            if (TextUtils.equals(newPassword, confirmPassword)) {
                valid = true;
                viewModel.submitPassword(newPassword);
            } else {
                showPasswordMismatch();
            }
        }
        return valid;
    }

    /**
     * Hides any error before handing off, then gives the host the button layout and progress bar,
     * the two views that onCreateView gave transition names.
     */
    private void showSetupProgress() {
        errorLabel.setVisibility(View.GONE);
        host.onPasswordCreated(ViewPair.of(setupButtonLayout, progressBar));
    }

    /**
     * Returns null when the label is hidden, so stale text on a gone label is neither saved nor
     * treated as an existing error by showError.
     */
    @Nullable
    private String getErrorMessage() {
        String message = null;
        if (errorLabel.getVisibility() == View.VISIBLE) {
            message = errorLabel.getText().toString();
        }
        return message;
    }

    /**
     * Toolbar navigation is delegated entirely to the host.
     */
    private void onNavigateUp(View v) {
        host.navigateUp();
    }

    /**
     * Reached only from onSessionChanged when the session is inactive.
     */
    private void exitFlow() {
        host.exit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the attached Context does not implement PasswordCreateHost.
        host = (PasswordCreateHost) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this fragment shares one AuthViewModel, and its results, with
        // other fragments of the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(AuthViewModel.class);
        // Each transition uses the same default duration resource; the shared-element ones apply
        // to the views named in onCreateView.
        setEnterTransition(TransitionUtils.createTransition(getContext(), R.transition.progress_enter, R.integer.transition_default_duration));
        setReenterTransition(TransitionUtils.createTransition(getContext(), R.transition.progress_return, R.integer.transition_default_duration));
        setReturnTransition(TransitionUtils.createTransition(getContext(), R.transition.progress_return, R.integer.transition_default_duration));
        setSharedElementEnterTransition(TransitionUtils.createTransition(getContext(), R.transition.progress_shared_element_enter, R.integer.transition_default_duration));
        setSharedElementReturnTransition(TransitionUtils.createTransition(getContext(), R.transition.progress_shared_element_return, R.integer.transition_default_duration));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_create, container, false);
        // Must run before the transition names are set, because it is what assigns progressBar and
        // setupButtonLayout.
        ButterKnife.bind(this, view);
        ViewCompat.setTransitionName(progressBar, "TRANSITION_NAME_PROGRESS_BAR");
        ViewCompat.setTransitionName(setupButtonLayout, "TRANSITION_NAME_ACTION_BUTTON");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.setNavigationOnClickListener(this::onNavigateUp);
        DrawableTintHelper.tint(view.getContext(), toolbar.getNavigationIcon(), R.color.secondary_text);

        scrollView.setOnScrollChangeListener(new AppBarScrollListener(appBarLayout));

        // Reset for each new view so the fresh view can navigate once again.
        navigationPending = false;

        // Both fields only reject an empty entry here; matching is checked separately in
        // validateAndSubmit.
        newPasswordTextLayout.addValidator(new RequiredValidator(R.string.edit_text_password_empty_error));
        confirmPasswordTextLayout.addValidator(new RequiredValidator(R.string.edit_text_password_empty_error));

        // Only the confirm field submits from the keyboard; the new-password field gets no editor
        // listener.
        confirmPasswordEditText.setOnEditorActionListener(this);

        // On first creation the keyboard opens. On recreation the saved error is restored instead,
        // and a null or empty saved text leaves the label gone.
        if (savedInstanceState == null) {
            ViewUtils.showKeyboard(newPasswordTextLayout);
        } else {
            errorLabel.setText(savedInstanceState.getString(STATE_ERROR_MESSAGE));
            errorLabel.setVisibility(errorLabel.getText().length() > 0 ? View.VISIBLE : View.GONE);
        }
        newPasswordTextLayout.requestFocus();

        // Both observers are tied to the view lifecycle, so they stop with the view and are
        // registered again in the next onViewCreated.
        viewModel.getSession().observe(getViewLifecycleOwner(), data -> {
            onSessionChanged((Session) data);
        });

        viewModel.getLogInResult().observe(getViewLifecycleOwner(), data -> {
            onLogInResult((UserLogInResult) data);
        });

        ViewUtils.setupKeyboardDismiss(contentView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves null when no error is visible.
        outState.putString(STATE_ERROR_MESSAGE, getErrorMessage());
        super.onSaveInstanceState(outState);
    }

    /**
     * Click target for the setup button, reached through the binding's debouncing listener; the
     * validation result is not needed here.
     */
    @OnClick
    /* package */ void onSetupButtonPressed() {
        validateAndSubmit();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Reacts to an Enter key event or the Done IME action. It reports the action as handled
        // only when validation fails, so the default editor handling runs only after a submit.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
            handled = !validateAndSubmit();
        }
        return handled;
    }

}
