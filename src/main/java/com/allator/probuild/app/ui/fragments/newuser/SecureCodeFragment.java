/*
 * Drives the screen where the user types an SMS verification code: it observes verification state
 * from an activity-scoped AuthViewModel, shows the phone number, loading and resend progress, and
 * reports errors. Hand-offs to the hosting activity go through SecureCodeHost. Submitting, by
 * button or by keyboard Done/Enter, validates the field and passes the trimmed code to the view
 * model, and the results come back as new states through onVerificationStateChanged. A verified
 * state or a final error queues a single step on the code field, guarded by actionQueued, which
 * onViewCreated resets for each new view. The enter transition is postponed in onCreate and
 * started once a state has been handled.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.allator.probuild.R;
import com.allator.probuild.app.model.users.AuthViewModel;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;
import com.allator.probuild.app.util.DrawableTintHelper;
import com.allator.probuild.app.util.ErrorUtils;
import com.allator.probuild.app.util.TransitionUtils;
import com.allator.probuild.app.util.ViewUtils;

import analytics.Analytics;

import errors.AccessDeniedException;
import errors.AccountLockedException;
import errors.ClockSkewException;
import errors.DeviceBlockedException;
import errors.ExpiredSessionException;
import errors.InvalidCodeException;
import errors.SmsLimitExceededException;
import errors.UserDisabledException;

import listeners.AppBarScrollListener;

import navigation.NavigationHost;
import navigation.SharedElements;

import validation.NotEmptyValidator;

import verification.VerificationState;

/**
 * Implements OnEditorActionListener so the code field's keyboard action can submit directly, and
 * the fragment is registered as that listener in onViewCreated.
 */
public class SecureCodeFragment extends Fragment implements TextView.OnEditorActionListener{


    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.coordinator_layout)
    CoordinatorLayout coordinatorLayout;

    @BindView(R.id.scroll_view)
    NestedScrollView scrollView;

    @BindView(R.id.content_layout)
    ViewGroup contentLayout;

    @BindView(R.id.enter_code_title)
    TextView enterCodeTitleText;

    @BindView(R.id.enter_code_description)
    TextView enterCodeDescription;

    @BindView(R.id.error_label)
    TextView errorLabel;

    @BindView(R.id.secure_code_text_layout)
    TextInputValidatorLayout secureCodeTextLayout;

    @BindView(R.id.secure_code_text)
    EditText secureCodeEditText;

    @BindView(R.id.verify_button_layout)
    ProgressBarLayout verifyButtonLayout;

    /**
     * Wired to the verify button by the binding class; the result of submitCode is ignored here,
     * so a failed validation simply leaves the screen as it is.
     */
    @OnClick(R.id.verify_button)
    void onVerifyButtonPressed() {
        submitCode();
    }

    @BindView(R.id.verify_button)
    Button verifyButton;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    /**
     * Shows the resend spinner only when the view model reports that it accepted the request;
     * updateViewState hides it again once a state arrives with sending false.
     */
    @OnClick(R.id.resend_sms_button)
    void onResendSmsButtonSelected() {
        if (this.viewModel.resendSms()) {
            this.resendSMSButtonLayout.setProgressVisible(true);
        }
    }

    @BindView(R.id.resend_sms_button_layout)
    ProgressBarLayout resendSMSButtonLayout;

    /**
     * Obtained from the activity's ViewModelProvider in onCreate, so the verification state
     * outlives this fragment's view and is shared at activity scope.
     */
    private AuthViewModel viewModel;

    /**
     * Set once a navigation or progress step has been queued, so repeated state emissions cannot
     * queue a second one; onViewCreated resets it to false for each new view.
     */
    private boolean actionQueued;
    // Queues the navigation once the code field is ready; only one action is queued per view
    private void scheduleNavigateWhenReady() {
        if (!this.actionQueued) {
            ViewUtils.runWhenReady(this.secureCodeEditText, () -> this.navigateNext());
            this.actionQueued = true;
        }
    }
    /**
     * Shares the actionQueued flag with scheduleNavigateWhenReady, so whichever step is queued
     * first blocks the other until the view is recreated.
     */
    private void scheduleProgressWhenReady() {
        if (!this.actionQueued) {
            ViewUtils.runWhenReady(this.secureCodeEditText, ()->this.showVerifyProgress());
            this.actionQueued = true;
        }
    }

    /**
     * Returns the label's text only while the label is visible, else null; showVerifyError uses it
     * to decide whether to shake, and onSaveInstanceState stores it. The null check covers
     * errorLabel being null, as it is after unbind.
     */
    private String getErrorMessage() {
        if (this.errorLabel != null && this.errorLabel.getVisibility() == View.VISIBLE) {
            return this.errorLabel.getText().toString();
        }
        return null;
    }

    /**
     * Errors after which this screen is left instead of showing the error inline;
     * handleVerificationState checks them before any other error handling.
     */
    private boolean isFinalError(Exception ex) {
        return ex instanceof AccountLockedException
                || ex instanceof DeviceBlockedException
                || ex instanceof AccessDeniedException
                || ex instanceof UserDisabledException
                || ex instanceof ExpiredSessionException;
    }

    /**
     * Hides any inline error before the host takes over.
     */
    private void navigateNext() {
        this.errorLabel.setVisibility(View.GONE);
        this.host.onCodeVerified();
    }
    /**
     * Passes the verify button layout and progress bar as shared elements; these carry the
     * transition names set in onCreateView, so the next screen can animate from them.
     */
    private void showVerifyProgress() {
        this.errorLabel.setVisibility(View.GONE);
        this.host.onVerifying(SharedElements.of(this.verifyButtonLayout, this.progressBar));
    }

    private void onNavigateBack(View ignored) {
        this.host.navigateBack();
    }

    /**
     * Starting the transition after the state has been rendered means the screen first appears
     * with phone and loading state already applied.
     */
    private void onVerificationStateChanged(VerificationState state) {
        handleVerificationState(state);
        startPostponedEnterTransition();
    }

    public static SecureCodeFragment newInstance() {
        return new SecureCodeFragment();
    }
    /**
     * Null states are ignored, and the order decides the case: verified wins over any error, a
     * final error comes next, and only otherwise is the view refreshed and a non-final error
     * shown. For example, a verified state that also carries an AccountLockedException still
     * queues the progress step.
     */
    private void handleVerificationState(VerificationState state) {
        if (state != null) {

            if (state.isVerified()) {
                scheduleProgressWhenReady();
            }
            else if (this.isFinalError(state.getError())) {
                this.scheduleNavigateWhenReady();
            }
            else {
                this.updateViewState(
                        state.getMessage(),
                        state.getPhoneNumber(),
                        state.isSending(),
                        state.isLoading()
                );
                this.handleError(state.getError());
            }
        }
    }

    /**
     * Invalid code, SMS limit and clock skew errors go to the field's own error text and hide the
     * label; any other error is shown in the label via ErrorUtils. In every case focus and the
     * keyboard return to the code field.
     */
    private void showVerifyError(Exception ex) {
        if (ex instanceof InvalidCodeException) {
            this.errorLabel.setVisibility(View.GONE);
            this.secureCodeTextLayout.setError(getString(R.string.edit_text_secure_code_invalid_error));
        }
        else if (ex instanceof SmsLimitExceededException) {
            this.errorLabel.setVisibility(View.GONE);
            this.secureCodeTextLayout.setError(getString(R.string.edit_text_sms_overload));
        }
        else if (ex instanceof ClockSkewException) {
            this.errorLabel.setVisibility(View.GONE);
            this.secureCodeTextLayout.setError(getString(R.string.edit_text_clock_skew_error));
        }
        else {
            // Read before setText, so the shake plays only when a message was already showing, not
            // on its first appearance.
            boolean visible = this.getErrorMessage() != null;
            this.errorLabel.setText(ErrorUtils.getMessage(this.getContext(), ex));
            this.errorLabel.setVisibility(View.VISIBLE);
            if (visible) {
                // We are already visible, make it obvious
                Animation anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.shake);
                this.errorLabel.startAnimation(anim);
            }
        }

        this.secureCodeEditText.requestFocus();
        ViewUtils.showKeyboard(this.secureCodeEditText);
        hn.a_2.j(ex, "Failed to verify.");
    }

    // returns true if the code passed validation and was submitted, else false
    private boolean submitCode() {
        // The layout holds the NotEmptyValidator added in onViewCreated.
        if (ErrorUtils.validate(this.secureCodeTextLayout)) {

            ViewUtils.hideKeyboard(this.getActivity());

            // Trimmed so spaces typed or pasted around the code are not sent; for example " 123456
            // " becomes "123456".
            String code = this.secureCodeEditText.getText().toString().trim();
            viewModel.verifyCode(code);
            Analytics.logEvent("auth_input_verification_code");
            return true;
        }

        return false;
    }
    /**
     * The error is cleared in the view model after it is shown, so a later emission of the same
     * state does not show it again.
     */
    private void handleError(Exception error) {
        if (error != null) {
            showVerifyError(error);
            this.viewModel.clearError();
        }
    }
    /**
     * A resend counts as finished when the resend spinner is visible and sending is false; a
     * non-null message then also shows the sent snackbar. For example, spinner on, sending false
     * and message null hide the spinner without a snackbar.
     */
    private void updateViewState(String message, String phone, boolean sending, boolean loading) {

        if (phone != null) {
            this.enterCodeDescription.setText(getString(R.string.text_secure_code_sms_info, phone));
        }

        if (this.resendSMSButtonLayout.isProgressVisible() && !sending) {
            if (message != null) {
                Snackbar.make(coordinatorLayout, R.string.text_verify_device_sms_sent, Snackbar.LENGTH_LONG).show();
            }
            this.resendSMSButtonLayout.setProgressVisible(false);
        }

       //disable input if we are verifying
        this.secureCodeEditText.setEnabled(!loading);
        this.verifyButtonLayout.setProgressVisible(loading);

        // While loading, the button text takes the primary color; requireContext throws if the
        // fragment is no longer attached.
        this.verifyButton.setTextColor(ContextCompat.getColor(requireContext(),loading ?
                R.color.color_primary : R.color.white ));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException if the activity does not implement SecureCodeHost.
        this.host = (SecureCodeHost)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.viewModel = new ViewModelProvider(this.requireActivity()).get(AuthViewModel.class);

        // doing progress transitions
        setEnterTransition(TransitionUtils.inflateTransition(getContext(),
                R.transition.progress_enter,
                R.integer.transition_default_duration));

        setExitTransition(TransitionUtils.inflateTransition(getContext(),
                R.transition.progress_exit,
                R.integer.transition_default_duration));

        setReturnTransition(TransitionUtils.inflateTransition(getContext(),
                R.transition.progress_return,
                R.integer.transition_default_duration));

        setReenterTransition(TransitionUtils.inflateTransition(getContext(),
                R.transition.progress_reenter,
                R.integer.transition_default_duration));

        setSharedElementEnterTransition(TransitionUtils.inflateTransition(getContext(),
                R.transition.progress_shared_element_enter,
                R.integer.transition_default_duration));

        setSharedElementReturnTransition(TransitionUtils.inflateTransition(getContext(),
                R.transition.progress_shared_element_return,
                R.integer.transition_default_duration));

        // Held until the first verification state arrives
        this.postponeEnterTransition();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_secure_code, container, false);
        ButterKnife.bind(this, view);

        // Annotate our views with transition names
        ViewCompat.setTransitionName(this.progressBar, "TRANSITION_NAME_PROGRESS_BAR");
        ViewCompat.setTransitionName(this.verifyButtonLayout, "TRANSITION_NAME_ACTION_BUTTON");

        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Either a hardware Enter key event or the IME Done action submits. Returning the negation
        // of submitCode reports the event as unhandled after a successful submit and as handled
        // when validation fails.
        if((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                actionId == EditorInfo.IME_ACTION_DONE) {

            return !this.submitCode();
        }
        return false;
    }

    private SecureCodeHost host;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the visible error text, or null, so onViewCreated can restore the label after
        // recreation.
        outState.putString(STATE_ERROR_MESSAGE, getErrorMessage());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.toolbar.setNavigationOnClickListener(this::onNavigateBack);
        DrawableTintHelper.tint(view.getContext(), this.toolbar.getNavigationIcon(), R.color.secondary_text);

        this.scrollView.setOnScrollChangeListener(new AppBarScrollListener(this.appBarLayout));

        // Reset for every new view, so a recreated view can queue its own step even though the
        // fragment instance is the same.
        this.actionQueued = false;
        this.secureCodeTextLayout.addValidator(new NotEmptyValidator(R.string.edit_text_secure_code_empty_error));

        this.secureCodeEditText.setOnEditorActionListener(this);
        // The keyboard is shown only on a fresh start; after recreation the saved error is
        // restored, and the label is visible only for non-empty text, so a null saved string
        // leaves it gone.
        if (savedInstanceState == null) {
            ViewUtils.showKeyboard(this.secureCodeEditText);
        }
        else {
            this.errorLabel.setText(savedInstanceState.getString(STATE_ERROR_MESSAGE));
            this.errorLabel.setVisibility(this.errorLabel.getText().length() > 0 ? View.VISIBLE : View.GONE);
        }

        this.secureCodeEditText.requestFocus();
        // Observed with the view lifecycle owner, so updates stop when the view is destroyed.
        this.viewModel.getVerificationState().observe(this.getViewLifecycleOwner(), sc -> this.onVerificationStateChanged((VerificationState)sc));

        ViewUtils.enableLayoutTransitions(this.contentLayout);

    }
    /**
     * Bundle key for the error label text saved in onSaveInstanceState.
     */
    private static final String STATE_ERROR_MESSAGE = "STATE_ERROR_MESSAGE";

    /**
     * Implemented by the hosting activity: onVerifying receives the shared elements for the
     * progress transition, and onCodeVerified is reached through navigateNext, which runs for
     * final errors.
     */
    public interface SecureCodeHost extends NavigationHost {
        void onVerifying(SharedElements layouts);
        void onCodeVerified();
    }
}
