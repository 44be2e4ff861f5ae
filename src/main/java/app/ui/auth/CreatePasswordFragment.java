/*
 * Screen where the user enters a new password twice. Both fields must be filled and their trimmed
 * values must match before the password is handed to the activity-scoped UserSessionViewModel. The
 * result comes back through the view model's login-state LiveData: while it is pending the inputs
 * are disabled, an error is shown (with a shake when it replaces an earlier error) and the user
 * data is reset, and a logged-in result navigates forward exactly once per view. A separate
 * auth-state observer finishes the flow when the device is no longer authenticated. The hosting
 * activity must implement CreatePasswordHost, which performs all navigation.
 */
package app.ui.auth;

import app.databinding.FormCoordinatorBinding;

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

import app.ui.injection.ToolbarInjector;
import app.ui.injection.ViewSet;

import logging.Logger2;

import validation.RequiredFieldValidator;

import app.ui.util.ScrollChangeListener;

/** The fragment responsible for creating a password. */
public class CreatePasswordFragment extends Fragment implements TextView.OnEditorActionListener {

  /**
   * Set in onCreateView. It is read by every UI method, so those methods must run only while the
   * view exists.
   */
  private FormCoordinatorBinding binding;
  /**
   * The attached activity, cast in onAttach.
   */
  private CreatePasswordHost host;
  /**
   * Shared with the activity, so login and auth state survive this fragment's recreation.
   */
  private UserSessionViewModel viewModel;

  /** Indicates whether the flow already proceeded. */
  private boolean proceeded;

  /** Finishes the flow. */
  private void finishFlow() {
    // Delegates to the host.
    host.finish();
  }

  /** Proceeds after logging in. */
  private void proceedAfterLogin() {
    // Guards against navigating twice if the login state reports logged-in again.
    if (!proceeded) {
      // Hide the keyboard before proceeding.
      ViewUtils.hideKeyboardThenRun(binding.primaryInput, this::onProceed);
      // Set right after scheduling, so any later result is ignored even before the keyboard has
      // finished hiding.
      proceeded = true;
    }
  }

  /**
   * Returns the String contained in the text view displaying the error message text, {@code null}
   * if it is not shown.
   */
  private String getErrorText() {
    // Hidden means no error. This result drives both the shake decision and saved state.
    return binding.thirdLabel.getVisibility() == View.VISIBLE ? binding.thirdLabel.getText().toString() : null;
  }

  /** Hides the error and moves to the next step. */
  private void onProceed() {
    binding.thirdLabel.setVisibility(View.GONE);
    // These views carry the transition names set in onCreateView, so they take part in the
    // shared-element transition.
    host.navigateToNext(ViewSet.of(binding.progressLayout, binding.progressBar));
  }

  /** Called when navigation icon in action bar is clicked. */
  private void onNavigationClick(View view) {
    host.navigateBack();
  }

  /** Called when the submit button is clicked. */
  private void onSubmitClick(View view) {
    submitPassword();
  }

  public static CreatePasswordFragment newInstance() {
    return new CreatePasswordFragment();
  }

  /** Finishes the flow if the state is no longer authenticated. */
  private void handleAuthResult(DeviceAuthState state) {
    // A null state is ignored. Only an explicit unauthenticated state ends the flow.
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
        // Any non-logged-in result updates the loading state first, so a failed request re-enables
        // the inputs before its error appears.
        setLoading(logInResult.isLoginNetworkInProgress());
        handleError(logInResult.getException());
      }
    }
  }

  /** Show an error during the create process. */
  private void showCreatePasswordError(Exception exception) {
    // Captured before the text changes, so the shake plays only when an error was already visible.
    boolean alreadyError = getErrorText() != null;
    binding.thirdLabel.setText(ErrorUtils.getErrorMessage(getContext(), exception));
    binding.thirdLabel.setVisibility(View.VISIBLE);

    // If the text view already contains an error and we are updating it, play a shake animation.
    if (alreadyError) {
      Animation shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
      binding.thirdLabel.startAnimation(shakeAnimation);
    }

    binding.primaryInput.requestFocus();
    // Focus is requested immediately and again after a post, in case the immediate request does
    // not stick.
    ViewUtils.postRequestFocus(binding.primaryInput);
    // The exception is logged with a fixed message.
    Logger2.logError(exception, "Failed to create password.");
  }

  /** Shows that the passwords do not match. */
  private void showPasswordMismatch() {
    binding.thirdLabel.setText(R.string.error_login_password_mismatch);
    binding.thirdLabel.setVisibility(View.VISIBLE);

    binding.primaryInput.requestFocus();
    ViewUtils.postRequestFocus(binding.primaryInput);
    Logger2.logWarning("Failed to match passwords.");
  }

  private boolean submitPassword() {
    // Runs the required-field validators on both layouts and treats a true result as all valid.
    boolean valid = ErrorUtils.focusFirstInvalid(binding.primaryInputLayout, binding.secondaryInputLayout);
    if (valid) {
      // Both values are trimmed before comparing, so "abc " and "abc" count as a match and "abc"
      // is submitted.
      String pass2 =  binding.secondaryInput.getText().toString().trim();
      String pass1 = binding.primaryInput.getText().toString().trim();
      if (TextUtils.equals(pass2, pass1)) {
        // No result is returned here. The outcome arrives asynchronously through the login-state
        // observer.
        viewModel.completePasswordLogin(pass2);
        return true;
      } else {
        // A mismatch shows a message but, unlike a server error, does not reset user data or
        // shake.
        showPasswordMismatch();
        return false;
      }
    }
    return false;
  }

  /** Shows the error, if any, and resets the user data. */
  private void handleError(Exception error) {
    if (error != null) {
      showCreatePasswordError(error);
      // User data is reset after every reported error, so a retry starts fresh.
      viewModel.resetUserData();
    }
  }

  private void setLoading(boolean isLoading) {
    // Both inputs are locked while a request runs, and the button text turns disabled-colored.
    binding.secondaryInput.setEnabled(!isLoading);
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
    // Throws ClassCastException if the activity does not implement CreatePasswordHost.
    host = (CreatePasswordHost) context;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Scoped to the activity rather than the fragment, so other screens in the same activity see
    // the same session.
    viewModel = new ViewModelProvider(requireActivity()).get(UserSessionViewModel.class);
    // All transitions target the scroll view, so the form slides along the x axis when entering,
    // returning and reentering.
    setEnterTransition(UiUtils.createTransition(getContext(), R.transition.shared_x_slide_end, R.id.scroll_view));
    setReenterTransition(UiUtils.createTransition(getContext(), R.transition.shared_x_slide_start, R.id.scroll_view));
    setReturnTransition(UiUtils.createTransition(getContext(), R.transition.shared_x_slide_start, R.id.scroll_view));
    setSharedElementEnterTransition(UiUtils.createTransition(getContext(), R.transition.shared_axis_x_forward, R.id.scroll_view));
    setSharedElementReturnTransition(UiUtils.createTransition(getContext(), R.transition.shared_axis_x_back, R.id.scroll_view));
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = FormCoordinatorBinding.inflate(inflater, container, false);
    // Gives these views transition names so the shared-element transitions can match them.
    ViewCompat.setTransitionName(binding.progressBar, "TRANSITION_NAME_PROGRESS_BAR");
    ViewCompat.setTransitionName(binding.progressLayout, "TRANSITION_NAME_ACTION_BUTTON");
    return binding.getRoot();
  }

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    // Handles both a hardware Enter key and the keyboard's Done action.
    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
      // Returns false once a submission starts, leaving default handling in place. When validation
      // fails it returns true, consuming the action so the keyboard stays.
      return !submitPassword();
    }
    return false;
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    // Can run when no view exists, and getErrorText would then fail on the null binding.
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

    // Both fields use the same required-field message.
    binding.primaryInputLayout.addValidator(new RequiredFieldValidator(R.string.error_login_password_is_required));
    binding.secondaryInputLayout.addValidator(new RequiredFieldValidator(R.string.error_login_password_is_required));
    // Only the first field submits from the keyboard.
    binding.primaryInput.setOnEditorActionListener(this);

    if (savedInstanceState == null) {
      // On first creation focus is posted, so it applies once layout has run.
      ViewUtils.postRequestFocus(binding.primaryInputLayout);
    } else {
      // Restore warning message
      binding.thirdLabel.setText(savedInstanceState.getString("STATE_ERROR_MESSAGE"));
      // A saved null restores as empty text, which keeps the label hidden.
      binding.thirdLabel.setVisibility(binding.thirdLabel.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }
    // Focus goes to the first field in both branches.
    binding.primaryInputLayout.requestFocus();

    // Buttons
    binding.actionButton.setOnClickListener(this::onSubmitClick);

    // Process authentication result
    viewModel.getUsers().observe(getViewLifecycleOwner(), this::handleAuthResult);
    // Tied to the view lifecycle, so observers stop with the view and reattach on recreation. The
    // latest value is redelivered on reattach, which the proceeded guard keeps from navigating
    // twice.
    viewModel.getLoginState().observe(getViewLifecycleOwner(), this::handleLoginResult);
    // Animates visibility changes inside the form, such as the error label appearing.
    ViewUtils.enableLayoutTransitions(binding.contentLayout);
  }

  /** Host of the fragment that handles its navigation. */
  public interface CreatePasswordHost extends ToolbarInjector {
    /** Moves to the next step with the views shared in the transition. */
    void navigateToNext(ViewSet viewSet);
  }
}
