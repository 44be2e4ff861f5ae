/*
 * Shows a verification-code form and drives it from the DeviceAuthState values that the
 * activity-scoped UserSessionViewModel publishes. Once the input layout's check passes, submitting
 * sends the trimmed code to filterUsers, and the observer registered in onViewCreated renders each
 * new state. An authenticated state, or one carrying one of five specific exception types, leads
 * to navigation; any other state updates the title, progress indicators and error display.
 * Navigation goes through the host activity, which must implement VerifyCodeNavigator. A visible
 * caption error is saved in instance state and restored when the view is recreated.
 */
package app.ui.auth;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.allator.probuild.R;
import com.allator.probuild.app.model.users.UserSessionViewModel;
import com.allator.probuild.app.util.DrawableTintUtils;
import com.allator.probuild.app.util.ErrorUtils;
import com.allator.probuild.app.util.UiUtils;
import com.allator.probuild.app.util.ViewUtils;

import app.database.Analytics;
import app.auth.device.DeviceAuthState;
import app.databinding.TextInputFormBinding;
import app.ui.injection.ToolbarInjector;
import app.ui.injection.ViewSet;

import exceptions.CodecException;
import exceptions.ConfigException;
import exceptions.CryptoException;
import exceptions.EncodingException;
import exceptions.NetworkException;
import exceptions.ProtocolException;
import exceptions.StorageException;
import exceptions.ValidationException;

import validation.RequiredFieldValidator;
import app.ui.util.ScrollChangeListener;

public class VerifyCodeFragment extends Fragment implements TextView.OnEditorActionListener {

    private TextInputFormBinding binding;
    private UserSessionViewModel viewModel;
    /**
     * Shared by both schedule methods, so whichever of next or skip is queued first wins, and
     * later states cannot queue a second navigation. Reset in onViewCreated so a recreated view
     * can navigate again.
     */
    private boolean scheduled;
    private VerifyCodeNavigator navigator;

    /**
     * Creates a new instance of the {@link VerifyCodeFragment}.
     *
     * @return A new {@link VerifyCodeFragment} instance.
     */
    public static VerifyCodeFragment newInstance() {
        return new VerifyCodeFragment();
    }

    /**
     * Navigation runs only after the keyboard has been hidden. The flag is set right after the
     * hand-off, and repeated authenticated states are ignored.
     */
    private void scheduleNavigateNext() {
        if (!scheduled) {
            ViewUtils.hideKeyboardThenRun(binding.inputEditText, this::navigateNext);
            scheduled = true;
        }
    }

    private void scheduleSkipNavigation() {
        if (!scheduled) {
            ViewUtils.hideKeyboardThenRun(binding.inputEditText, this::navigateSkip);
            scheduled = true;
        }
    }

    /**
     * Returns null when the caption is hidden, so hidden stale text is neither saved nor counted
     * as a visible error when deciding to shake.
     */
    private String getVisibleErrorMessage() {
        return binding.captionText.getVisibility() == View.VISIBLE ? binding.captionText.getText().toString() : null;
    }

    /**
     * Only these five types route to the skip path. Other errors, including NetworkException,
     * StorageException and CodecException, stay on this screen and are shown by showError.
     */
    private boolean isNetworkError(Exception error) {
        return error instanceof ProtocolException ||
                error instanceof ConfigException ||
                error instanceof EncodingException ||
                error instanceof CryptoException ||
                error instanceof ValidationException;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        navigator = (VerifyCodeNavigator) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        var activity = requireActivity();
        viewModel = new ViewModelProvider(activity).get(UserSessionViewModel.class);
        setEnterTransition(UiUtils.createTransition(getContext(), 2132148232, R.id.nav_host_fragment));
        setExitTransition(UiUtils.createTransition(getContext(), 2132148233, R.id.nav_host_fragment));
        setReturnTransition(UiUtils.createTransition(getContext(), 2132148235, R.id.nav_host_fragment));
        setReenterTransition(UiUtils.createTransition(getContext(), 2132148234, R.id.nav_host_fragment));
        setSharedElementEnterTransition(UiUtils.createTransition(getContext(), 2132148236, R.id.nav_host_fragment));
        setSharedElementReturnTransition(UiUtils.createTransition(getContext(), 2132148237, R.id.nav_host_fragment));
        // Released in onVerificationStateChanged, so the screen enters only after a state has been
        // rendered.
        postponeEnterTransition();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = TextInputFormBinding.inflate(inflater, container, false);
        // These names pair with the shared views that navigateNext passes on: footerLayout and
        // loadingBar.
        ViewCompat.setTransitionName(binding.loadingBar, "TRANSITION_NAME_PROGRESS_BAR");
        ViewCompat.setTransitionName(binding.footerLayout, "TRANSITION_NAME_ACTION_BUTTON");
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        var settings = view.getContext();
        binding.headerBinding.toolbar.setNavigationOnClickListener(this::onNavigateUpClicked);
        DrawableTintUtils.tintDrawable(settings, binding.headerBinding.toolbar.getNavigationIcon(), 2131100900);
        binding.scrollContent.setOnScrollChangeListener(new ScrollChangeListener(binding.headerBinding.appBar));
        scheduled = false;
        var inputLayout = binding.inputLayout;
        inputLayout.addValidator(new RequiredFieldValidator(2131951914));
        binding.inputEditText.setOnEditorActionListener(this);
        // A fresh start posts a focus request. A restore puts back the saved caption text instead;
        // a null or empty saved message leaves the caption hidden.
        if (savedInstanceState == null) {
            ViewUtils.postRequestFocus(binding.inputEditText);
        } else {
            binding.captionText.setText(savedInstanceState.getString("STATE_ERROR_MESSAGE"));
            binding.captionText.setVisibility(binding.captionText.getText().length() > 0 ? View.VISIBLE : View.GONE);
        }
        binding.inputEditText.requestFocus();
        binding.cancelButton.setOnClickListener(this::onSubmitClicked);
        binding.submitButton.setOnClickListener(this::onResendClicked);
        // Bound to the view lifecycle, so the observer is dropped when the view is destroyed and
        // registered again on recreation.
        viewModel.getUsers().observe(getViewLifecycleOwner(), this::onVerificationStateChanged);
        ViewUtils.enableLayoutTransitions(binding.contentLayout);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // binding is null only before onCreateView has run, and then no error message is saved.
        if (binding != null) {
            state.putString("STATE_ERROR_MESSAGE", getVisibleErrorMessage());
        }
        super.onSaveInstanceState(state);
    }

    @Override
    public boolean onEditorAction(TextView textView, int id, @Nullable KeyEvent event) {
        // The Enter key or the IME done action submits. The result is inverted, so this returns
        // false after a code is sent and true when nothing is sent.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || id == EditorInfo.IME_ACTION_DONE) {
            return !submitCode();
        }
        return false;
    }

    private void onNavigateUpClicked(View view) {
        navigator.navigateUp();
    }

    private void onSubmitClicked(View view) {
        submitCode();
    }

    private void onResendClicked(View view) {
        showResendProgress();
    }

    private void showResendProgress() {
        // Progress shows only when tryStartLogin returns true. renderLoading hides it again once a
        // state arrives with requestingCode false.
        if (viewModel.tryStartLogin()) {
            binding.progressLayout.setProgressVisible(true);
        }
    }

    /**
     * Returns true after the code has been passed to the view model, and false when
     * focusFirstInvalid returns false, in which case nothing is sent. For example, input "  1234 "
     * is sent as "1234".
     */
    private boolean submitCode() {
        var inputLayout = binding.inputLayout;
        if (ErrorUtils.focusFirstInvalid(inputLayout)) {
            var activity = getActivity();
            ViewUtils.hideKeyboardFromActivity(activity);
            var value = binding.inputEditText;
            String code = value.getText().toString().trim();
            viewModel.filterUsers(code);
            Analytics.logEvent("auth_input_verification_code");
            return true;
        }
        return false;
    }

    /**
     * Null states are ignored. Authentication is checked before the error, so an authenticated
     * state navigates even if it also carries an error.
     */
    private void renderState(DeviceAuthState state) {
        if (state != null) {
            if (state.isAuthenticated()) {
                scheduleNavigateNext();
            } else if (isNetworkError(state.getError())) {
                scheduleSkipNavigation();
            } else {
                renderLoading(state.getDeviceKey(), state.getPhoneNumber(), state.isRequestingCode(), state.isVerifying());
                handleError(state.getError());
            }
        }
    }

    private void onVerificationStateChanged(DeviceAuthState state) {
        renderState(state);
        startPostponedEnterTransition();
    }

    /**
     * Acts only when an error is present. The view model's user data is reset after the error is
     * displayed.
     */
    private void handleError(Exception error) {
        if (error != null) {
            showError(error);
            viewModel.resetUserData();
        }
    }

    /**
     * Storage, codec and network errors appear inline on the input layout with the caption hidden.
     * Any other error goes into the caption, which shakes only if a caption error was already
     * visible, that is, on a repeated failure.
     */
    private void showError(Exception error) {
        if (error instanceof StorageException) {
            binding.captionText.setVisibility(View.GONE);
            binding.inputLayout.setError(getString(2131951916));
        } else if (error instanceof CodecException) {
            binding.captionText.setVisibility(View.GONE);
            binding.inputLayout.setError(getString(2131951917));
        } else if (error instanceof NetworkException) {
            binding.captionText.setVisibility(View.GONE);
            binding.inputLayout.setError(getString(2131951882));
        } else {
            var animation = getVisibleErrorMessage() != null;
            binding.captionText.setText(ErrorUtils.getErrorMessage(getContext(), error));
            binding.captionText.setVisibility(View.VISIBLE);
            if (animation) {
                var errorShakeAnimation = AnimationUtils.loadAnimation(getContext(), 2130772024);
                binding.captionText.startAnimation(errorShakeAnimation);
            }
        }
        // Focus is requested at once and again after a post, so the input holds focus after the
        // current layout pass.
        binding.inputEditText.requestFocus();
        ViewUtils.postRequestFocus(binding.inputEditText);
        logging.Logger2.logError(error, "Failed to verify.");
    }

    /**
     * The resend progress is hidden only when it is showing and no code request is running. For
     * example, with progress visible, requestingCode false and a non-null deviceKey, a snackbar
     * appears and progress hides; with requestingCode true, progress stays. While verifying, input
     * is disabled, footer progress shows and the cancel button changes colour.
     */
    private void renderLoading(String deviceKey, String phoneNumber, boolean requestingCode, boolean verifying) {
        if (phoneNumber != null) {
            binding.titleText.setText(getString(2131952497, phoneNumber));
        }
        var progress = binding.progressLayout;
        boolean isInProgress = progress.isProgressVisible();
        if (isInProgress && !requestingCode) {
            if (deviceKey != null) {
                Snackbar.make(binding.containerLayout, 2131952501, Snackbar.LENGTH_LONG).show();
            }
            binding.progressLayout.setProgressVisible(false);
        }
        binding.inputEditText.setEnabled(!verifying);
        binding.footerLayout.setProgressVisible(verifying);
        @ColorRes final int cancelColor = verifying ? 2131099725 : 2131100942;
        binding.cancelButton.setTextColor(ContextCompat.getColor(requireContext(), cancelColor));
    }

    private void navigateSkip() {
        // Hides any error caption before leaving the screen.
        binding.captionText.setVisibility(View.GONE);
        navigator.onSkipped();
    }

    private void navigateNext() {
        binding.captionText.setVisibility(View.GONE);
        navigator.navigate(ViewSet.of(binding.footerLayout, binding.loadingBar));
    }

    /**
     * An interface for navigation required by {@link VerifyCodeFragment}.
     */
    public interface VerifyCodeNavigator extends ToolbarInjector {
        /**
         * Performs the next navigation from {@link VerifyCodeFragment}.
         *
         * @param sharedViews A set of views for which to handle the next navigation.
         */
        void navigate(ViewSet sharedViews);

        /**
         * Called from navigateSkip once the keyboard is hidden, when the state carries one of the
         * exception types checked by isNetworkError.
         */
        void onSkipped();

        /**
         * Called when the toolbar navigation icon is clicked.
         */
        void navigateUp();
    }
}
