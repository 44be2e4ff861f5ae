package app.ui.auth;

import app.databinding.DetailFormBinding;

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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.allator.probuild.R;
import app.auth.device.DeviceAuthState;
import com.allator.probuild.app.data.users.UserLogInResult;
import com.allator.probuild.app.model.users.UserSessionViewModel;
import com.allator.probuild.app.util.DrawableTintUtils;
import com.allator.probuild.app.util.ErrorUtils;
import com.allator.probuild.app.util.UiUtils;
import com.allator.probuild.app.util.ViewUtils;

import app.crypto2.CryptoException;

import app.ui.injection.ToolbarInjector;
import app.ui.injection.ViewSet;

import logging.Logger2;

import validation.RequiredFieldValidator;

import app.ui.util.ScrollChangeListener;

/** The fragment responsible for requesting a password. */
public class LoginFragment extends Fragment implements TextView.OnEditorActionListener {

  private DetailFormBinding binding;
  private LoginHost host;
  private UserSessionViewModel viewModel;

  /** Indicates whether the flow already proceeded. */
  private boolean proceeded;

  /** Finishes the flow. */
  private void finishFlow() {
    host.finish();
  }

  /** Proceeds after logging in. */
  private void proceedAfterLogin() {
    // Guards against navigating twice when the logged-in result is delivered again; reset in
    // onViewCreated for each new view.
    if (!proceeded) {
      // Hide the keyboard before proceeding.
      ViewUtils.hideKeyboardThenRun(binding.primaryInput, this::onProceed);
      proceeded = true;
    }
  }

  /**
   * Returns the String contained in the text view displaying the error message text, {@code null}
   * if it is not shown.
   */
  private String getErrorText() {
    // Null when hidden; an empty but visible message returns an empty string.
    return binding.thirdLabel.getVisibility() == View.VISIBLE ? binding.thirdLabel.getText().toString() : null;
  }

  /** Hides the error and moves to the next step. */
  private void onProceed() {
    binding.thirdLabel.setVisibility(View.GONE);
    // Shares the submit button and progress bar with the next screen through the host.
    host.navigateToMain(ViewSet.of(binding.progressLayout, binding.progressBar));
  }

  /** Called when navigation icon in action bar is clicked. */
  private void onNavigationClick(View view) {
    host.navigateBack();
  }

  /** Called when the submit button is clicked. */
  private void onSubmitClick(View view) {
    submitLogin();
  }

  public static LoginFragment newInstance() {
    return new LoginFragment();
  }

  /** Finishes the flow if the state is no longer authenticated. */
  private void handleAuthResult(DeviceAuthState state) {
    // Null states are ignored; only a non-authenticated state finishes the flow.
    if (state != null && !state.isAuthenticated()) {
      finishFlow();
    }
  }

  /** Proceeds when logged in, otherwise shows the progress and any error. */
  private void handleLoginResult(UserLogInResult logInResult) {
    if (logInResult != null) {
      if (logInResult.isLoggedIn()) {
        proceedAfterLogin();
      } else {
        // The input is locked only while the network call is in progress.
        setLoading(logInResult.isLoginNetworkInProgress());
        handleError(logInResult.getException());
      }
    }
  }

  /** Show an error during the login process. */
  private void showLoginError(Exception exception) {
    // A CryptoException is shown as a field error on the password, with the general error text
    // hidden.
    if (exception instanceof CryptoException) {
      binding.thirdLabel.setVisibility(View.GONE);
      binding.primaryInputLayout.setError(getString(R.string.error_login_password_invalid));
    } else {
      // Must be read before the text becomes visible, or the first error would also shake.
      boolean alreadyError = getErrorText() != null;
      binding.thirdLabel.setText(ErrorUtils.getErrorMessage(getContext(), exception));
      binding.thirdLabel.setVisibility(View.VISIBLE);

      // If the text view already contains an error and we are updating it, play a shake animation.
      if (alreadyError) {
        Animation shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        binding.thirdLabel.startAnimation(shakeAnimation);
      }
    }

    // Focus returns to the password field for every error type.
    binding.primaryInput.requestFocus();
    ViewUtils.postRequestFocus(binding.primaryInput);
    Logger2.logError(exception, "Failed to create password.");
  }

  /**
   * Returns true once a login request has been sent; false when focusFirstInvalid reports the
   * field invalid.
   */
  private boolean submitLogin() {
    boolean valid = ErrorUtils.focusFirstInvalid(binding.primaryInputLayout);
    if (valid) {
      // Surrounding spaces are removed before the password is sent.
      String pass =  binding.primaryInput.getText().toString().trim();
      viewModel.completePasswordLogin(pass);
      return true;
    }
    return false;
  }

  /** Shows the error, if any, and resets the user data. */
  private void handleError(Exception error) {
    if (error != null) {
      showLoginError(error);
      // User data is reset after the error has been displayed.
      viewModel.resetUserData();
    }
  }

  private void setLoading(boolean isLoading) {
    binding.primaryInput.setEnabled(!isLoading);

    binding.progressLayout.setProgressVisible(isLoading);
    binding.actionButton.setTextColor(
        ContextCompat.getColor(
            requireContext(), isLoading ? R.color.color_text_disabled : R.color.color_text_primary));
  }

  // Lifecycle

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The activity must implement LoginHost, otherwise this cast throws ClassCastException.
    host = (LoginHost) context;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Activity-scoped, so the same model outlives recreation of this fragment.
    viewModel = new ViewModelProvider(requireActivity()).get(UserSessionViewModel.class);
    setEnterTransition(UiUtils.createTransition(getContext(), R.transition.shared_x_slide_end, R.id.scroll_view));
    setReenterTransition(UiUtils.createTransition(getContext(), R.transition.shared_x_slide_start, R.id.scroll_view));
    setReturnTransition(UiUtils.createTransition(getContext(), R.transition.shared_x_slide_start, R.id.scroll_view));
    setSharedElementEnterTransition(UiUtils.createTransition(getContext(), R.transition.shared_axis_x_forward, R.id.scroll_view));
    setSharedElementReturnTransition(UiUtils.createTransition(getContext(), R.transition.shared_axis_x_back, R.id.scroll_view));
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = DetailFormBinding.inflate(inflater, container, false);
    // These names match the ones in CreatePasswordFragment, which the shared-element transitions
    // rely on.
    ViewCompat.setTransitionName(binding.progressBar, "TRANSITION_NAME_PROGRESS_BAR");
    ViewCompat.setTransitionName(binding.progressLayout, "TRANSITION_NAME_ACTION_BUTTON");
    return binding.getRoot();
  }

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    // Enter or Done submits; true consumes the action only when no request was started.
    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
      return !submitLogin();
    }
    return false;
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    // Null is saved when no error is visible, so the restored text is empty and stays hidden.
    if (binding != null) {
      outState.putString("STATE_ERROR_MESSAGE", getErrorText());
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Title
    binding.header.toolbar.setNavigationOnClickListener(this::onNavigationClick);
    DrawableTintUtils.tintDrawable(view.getContext(), binding.header.toolbar.getNavigationIcon(), R.color.colorPrimary);

    // Scroll
    binding.scrollView.setOnScrollChangeListener(new ScrollChangeListener(binding.header.appBar));

    // Password
    proceeded = false;

    // An empty password fails validation before any request is made.
    binding.primaryInputLayout.addValidator(new RequiredFieldValidator(R.string.error_login_password_is_required));
    binding.primaryInput.setOnEditorActionListener(this);

    if (savedInstanceState == null) {
      ViewUtils.postRequestFocus(binding.primaryInput);
    } else {
      // Restore warning message
      binding.thirdLabel.setText(savedInstanceState.getString("STATE_ERROR_MESSAGE"));
      binding.thirdLabel.setVisibility(binding.thirdLabel.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }
    // Focus is requested whether or not state was restored.
    binding.primaryInput.requestFocus();

    // Buttons
    binding.actionButton.setOnClickListener(this::onSubmitClick);

    // Process authentication result
    viewModel.getUsers().observe(getViewLifecycleOwner(), this::handleAuthResult);
    viewModel.getLoginState().observe(getViewLifecycleOwner(), this::handleLoginResult);
    ViewUtils.enableLayoutTransitions(binding.contentLayout);
  }

  /** Host of the fragment that handles its navigation. */
  public interface LoginHost extends ToolbarInjector {
    /** Moves to the next step with the views shared in the transition. */
    void navigateToMain(ViewSet viewSet);
  }
}
