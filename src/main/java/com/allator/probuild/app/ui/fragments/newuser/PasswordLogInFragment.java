/*
 * Runs the password step of a log-in flow. A single password field is checked for emptiness and
 * sent through the activity-scoped AuthViewModel with submitPassword. The view model's log-in
 * result drives the screen: while not logged in it toggles the loading state and shows any
 * exception, and on success it hides the keyboard and passes the button layout and progress bar to
 * the host once. A ServerException appears as an error on the password field, while other failures
 * go to errorLabel. An inactive session makes the host exit, and visible errorLabel text survives
 * recreation.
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

import errors.ServerException;
import flow.FlowHost;
import flow.ViewPair;
import logging.Logger;
import scrolling.AppBarScrollListener;
import session.Session;
import validators.RequiredValidator;

public class PasswordLogInFragment extends Fragment implements TextView.OnEditorActionListener {

    /**
     * Implemented by the activity, since onAttach casts the Context to it.
     */
    public interface PasswordLogInHost extends FlowHost {
        void onPasswordLoggedIn(@NonNull ViewPair viewPair);
    }

    /**
     * Key for errorLabel's visible text in the saved-state Bundle.
     */
    private static final String STATE_ERROR_MESSAGE = "STATE_ERROR_MESSAGE";

    /**
     * Blocks repeated navigation once a logged-in result has been handled; cleared when a new view
     * is created.
     */
    private boolean navigationPending;

    /**
     * Each annotated field is assigned by id when ButterKnife.bind runs in onCreateView.
     */
    @BindView(R.id.content_layout)
    ViewGroup contentView;

    @BindView(R.id.error_label)
    TextView errorLabel;

    @BindView(R.id.password_text)
    EditText passwordEditText;

    @BindView(R.id.log_in_button)
    Button logInButton;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.log_in_button_layout)
    ProgressBarLayout logInButtonLayout;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;

    @BindView(R.id.scroll_view)
    NestedScrollView scrollView;

    @BindView(R.id.password_text_layout)
    TextInputValidatorLayout passwordTextLayout;

    /**
     * Set in onAttach; all navigation and exits go through it.
     */
    private PasswordLogInHost host;
    /**
     * Obtained from the activity in onCreate, so it is shared with the activity's other fragments.
     */
    private AuthViewModel viewModel;

    /**
     * A public no-argument constructor lets the framework re-create the fragment.
     */
    public PasswordLogInFragment() {
    }

    public static PasswordLogInFragment newInstance() {
        return new PasswordLogInFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(AuthViewModel.class);
        setEnterTransition(TransitionUtils.createTransition(getContext(), R.transition.progress_enter, R.integer.transition_default_duration));
        setReenterTransition(TransitionUtils.createTransition(getContext(), R.transition.progress_return, R.integer.transition_default_duration));
        setReturnTransition(TransitionUtils.createTransition(getContext(), R.transition.progress_return, R.integer.transition_default_duration));
        setSharedElementEnterTransition(TransitionUtils.createTransition(getContext(), R.transition.progress_shared_element_enter, R.integer.transition_default_duration));
        setSharedElementReturnTransition(TransitionUtils.createTransition(getContext(), R.transition.progress_shared_element_return, R.integer.transition_default_duration));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_log_in, container, false);
        // Binds the annotated fields, which the transition-name calls below depend on.
        ButterKnife.bind(this, view);
        ViewCompat.setTransitionName(progressBar, "TRANSITION_NAME_PROGRESS_BAR");
        // These two views are the ones the host receives in showProgress.
        ViewCompat.setTransitionName(logInButtonLayout, "TRANSITION_NAME_ACTION_BUTTON");
        return view;
    }

    /**
     * Bound to the log-in button; the boolean from validateAndSubmit is not used here.
     */
    @OnClick
    void onLogInButtonPressed() {
        validateAndSubmit();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.setNavigationOnClickListener(this::onNavigateUp);
        DrawableTintHelper.tint(view.getContext(), toolbar.getNavigationIcon(), R.color.secondary_text);

        scrollView.setOnScrollChangeListener(new AppBarScrollListener(appBarLayout));

        // Reset so that a recreated view can navigate once again.
        navigationPending = false;

        // Only an empty password is rejected locally.
        passwordTextLayout.addValidator(new RequiredValidator(R.string.edit_text_password_empty_error));

        passwordEditText.setOnEditorActionListener(this);

        // First creation opens the keyboard. A restore instead shows the saved error, and a null
        // or empty saved text keeps the label gone.
        if (savedInstanceState == null) {
            ViewUtils.showKeyboard(passwordEditText);
        } else {
            errorLabel.setText(savedInstanceState.getString(STATE_ERROR_MESSAGE));
            errorLabel.setVisibility(errorLabel.getText().length() > 0 ? View.VISIBLE : View.GONE);
        }
        passwordEditText.requestFocus();

        // Observers follow the view lifecycle and are registered again with each new view.
        viewModel.getSession().observe(getViewLifecycleOwner(), data -> {
            onSessionChanged((Session) data);
        });

        viewModel.getLogInResult().observe(getViewLifecycleOwner(), data -> {
            onLogInResult((UserLogInResult) data);
        });

        ViewUtils.setupKeyboardDismiss(contentView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (PasswordLogInHost) context;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Handles the Enter key or the Done action. It returns true only when validation fails,
        // leaving the default editor handling to successful submits.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
            handled = !validateAndSubmit();
        }
        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores null unless errorLabel is visible; an error set on the password field by
        // showError is not saved.
        outState.putString(STATE_ERROR_MESSAGE, getErrorMessage());
        super.onSaveInstanceState(outState);
    }

    /**
     * A null result is ignored. A result that is not logged in updates the loading state and shows
     * its exception, if it carries one.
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

    private void onSessionChanged(Session session) {
        if (session != null && !session.isActive()) {
            exitFlow();
        }
    }

    private void onLoggedIn() {
        if (!navigationPending) {
            // Navigation waits on ViewUtils.hideKeyboardThen with showProgress as the follow-up;
            // the flag turns later logged-in results into no-ops.
            ViewUtils.hideKeyboardThen(passwordEditText, this::showProgress);
            navigationPending = true;
        }
    }

    private void handleFailure(@Nullable Exception exception) {
        if (exception != null) {
            showError(exception);
            // The view model's error is cleared only after it has been shown.
            viewModel.clearError();
        }
    }

    private void showError(Exception exception) {
        // A ServerException hides errorLabel and puts the server-error string on the password
        // field instead, with no shake. Any other exception goes to the label.
        if (exception instanceof ServerException) {
            errorLabel.setVisibility(View.GONE);
            passwordTextLayout.setError(getString(R.string.edit_text_password_server_error));
        } else {
            // Checked before the label is updated, so the shake plays only when an error was
            // already visible.
            boolean showAnimation = getErrorMessage() != null;
            errorLabel.setText(ErrorUtils.getMessage(getContext(), exception));
            errorLabel.setVisibility(View.VISIBLE);
            if (showAnimation) {
                Animation shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                errorLabel.startAnimation(shakeAnimation);
            }
        }
        // Both branches return focus and keyboard to the password field.
        passwordEditText.requestFocus();
        ViewUtils.showKeyboard(passwordEditText);
        Logger.logException(exception, "Failed to create password.");
    }

    /**
     * Only the password field is disabled. The button is not; its text color changes to
     * color_primary while loading and back to white otherwise.
     */
    private void setLoading(boolean loading) {
        passwordEditText.setEnabled(!loading);
        logInButtonLayout.setProgressVisible(loading);
        logInButton.setTextColor(ContextCompat.getColor(requireContext(), loading ? R.color.color_primary : R.color.white));
    }

    /**
     * Returns true after a password that passes validation has been submitted. The text is trimmed
     * first, so "  pass  " is sent as "pass"; an empty field fails validation and nothing is sent.
     */
    private boolean validateAndSubmit() {
        boolean valid = false;
        if (ErrorUtils.validateFields(passwordTextLayout)) {
            String password = passwordEditText.getText().toString().trim();
            valid = true;
            viewModel.submitPassword(password);
        }
        return valid;
    }

    /**
     * Clears any visible error before the host takes the button layout and progress bar as shared
     * elements.
     */
    private void showProgress() {
        errorLabel.setVisibility(View.GONE);
        host.onPasswordLoggedIn(ViewPair.of(logInButtonLayout, progressBar));
    }

    /**
     * Null when the label is hidden, which also decides whether showError shakes the label.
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
     * Toolbar navigation hands back-navigation to the host.
     */
    private void onNavigateUp(View v) {
        host.navigateUp();
    }

    /**
     * Reached only when the observed session becomes inactive.
     */
    private void exitFlow() {
        host.exit();
    }

}
