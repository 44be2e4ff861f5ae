/*
 * Drives the phone-verification screen shown while the user waits for an SMS code. It shares an
 * activity-scoped AuthViewModel and reacts to three observed streams. Verification states switch
 * between verify and log-in modes and update the sent-code text. Log-in results lead to success,
 * error or the pending team's details. Login states hand off to the host navigator. Codes reach
 * the view model from a Play services SMS broadcast or from a manual dialog, and a single
 * screenCallHandled flag lets at most one navigation call through per saved-state lifetime.
 */
package com.allator.probuild.app.ui.fragments.newuser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import butterknife.OnLongClick;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.allator.probuild.R;
import com.allator.probuild.app.data.server.responses.TeamUser;
import com.allator.probuild.app.data.users.UserLogInResult;
import com.allator.probuild.app.model.users.AuthViewModel;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.util.DrawableTintHelper;
import com.allator.probuild.app.util.FragmentUtils;
import com.allator.probuild.app.util.LogoUrls;
import com.allator.probuild.app.util.TransitionUtils;
import com.allator.probuild.app.util.ViewUtils;

import transition.Transition;

import navigation.BaseNavigator;
import navigation.SharedElements;

import dialogs.SecureCodeDialog;

import core.AppConfig;
import core.GlideRequests;

import target.ImageTarget;

import verification.VerificationState;
import login.LoginState;

import analytics.Analytics;

import logging.Logger;

import scrolling.ScrollListener;

import options.ImageOptions;

public class ProgressVerifyFragment extends Fragment implements SecureCodeDialog.Callback {

    /**
     * Bundle key that carries screenCallHandled across recreation, so a restored fragment does not
     * navigate a second time.
     */
    private static final String STATE_HANDLED_CHANGE_SCREEN_CALL = "STATE_HANDLED_CHANGE_SCREEN_CALL";
    private static final String EXTRA_TRANSITION_NAME = "EXTRA_TRANSITION_NAME";

    /**
     * Code length passed to SecureCodeDialog as its last argument when the title is long-pressed.
     */
    private static final int NUM_CHARS_SMS_CODE = 5;

    /**
     * Registered in onStart and unregistered in onStop, so codes are only picked up while the
     * fragment is started.
     */
    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                if (extras == null) return;

                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                // Team users sign in without an SMS code, so incoming messages are ignored once a
                // verification state has marked the user as a team user.
                if (status == null || isTeamUser) return;

                int statusCode = status.getStatusCode();
                if (statusCode == CommonStatusCodes.SUCCESS) {
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    // Only the first line of the message is inspected. The code is the text after
                    // its last space, so "Your code is 12345\nxyz" gives "12345". A first line
                    // with no space gives null, and onAutoVerificationCode then does nothing.
                    String[] sections = message != null ? message.split("\n") : new String[0];
                    String code;
                    if (sections.length > 0 && sections[0].contains(" ")) {
                        String codeText = sections[0];
                        int index = codeText.lastIndexOf(" ");
                        code = codeText.substring(index + 1);
                    } else {
                        code = null;
                    }
                    onAutoVerificationCode(code);
                }
            }
        }
    };

    /**
     * Must be implemented by the host activity, since onAttach casts the context to it.
     */
    public interface FragmentNavigator extends BaseNavigator {
        /**
         * The returned boolean is stored as screenCallHandled, so returning false leaves later
         * navigation attempts open.
         */
        boolean startNavigation(LoginState loginState, SharedElements sharedElements);
        void openProgress(SharedElements sharedElements);
        void showSuccess();
        void showRetry();
        void showError();
        void openCodeEntry(SharedElements sharedElements);
    }

    @BindView(R.id.app_bar_layout) AppBarLayout appBarLayout;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.coordinator_layout) CoordinatorLayout coordinatorLayout;
    @BindView(R.id.scroll_view) NestedScrollView scrollView;
    @BindView(R.id.verify_title) TextView verifyTitle;
    @BindView(R.id.log_in_title) TextView logInTitle;
    @BindView(R.id.verify_description) TextView verifyDescription;
    @BindView(R.id.log_in_description) TextView logInDescription;
    @BindView(R.id.progress_bar) ProgressBar progressBar;
    @BindView(R.id.action_button) Button actionButton;
    @BindView(R.id.business_layout) ViewGroup businessLayout;
    @BindView(R.id.business_layout_background) View businessLayoutBackground;
    @BindView(R.id.business_logo) ImageView businessLogoImage;
    @BindView(R.id.business_name) TextView businessNameText;
    @BindView(R.id.user_name) TextView userNameText;
    @BindView(R.id.enter_code_button) Button enterCodeButton;
    @BindView(R.id.resend_sms_button_layout) ProgressBarLayout resendSMSButtonLayout;

    private FragmentNavigator navigator;
    private AuthViewModel viewModel;
    /**
     * Shared-element name for businessLayout; null means no shared element, and the enter
     * transition is then started as soon as a verification state arrives.
     */
    private String transitionName;
    /**
     * Set by the first navigation call and checked by each navigate method, so observers that fire
     * repeatedly cannot navigate more than once.
     */
    private boolean screenCallHandled;
    /**
     * Set as soon as a logo request is issued, whether or not it succeeds, so later pending-team
     * results do not reload the logo.
     */
    private boolean logoLoaded;
    /**
     * Copied from each verification state; read by the SMS receiver and by handleLoginState.
     */
    private boolean isTeamUser;

    public ProgressVerifyFragment() {}

    public static ProgressVerifyFragment newInstance() {
        return newInstanceWithTransition(null);
    }

    /**
     * A null name is stored as-is and later applied to businessLayout, which then has no
     * shared-element name.
     */
    public static ProgressVerifyFragment newInstanceWithTransition(String transitionName) {
        Bundle args = new Bundle();
        args.putString(EXTRA_TRANSITION_NAME, transitionName);

        ProgressVerifyFragment fragment = new ProgressVerifyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement FragmentNavigator.
        navigator = (FragmentNavigator) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoping to the activity gives this fragment the same AuthViewModel instance as other
        // fragments in that activity, so state from earlier steps is visible here.
        viewModel = new ViewModelProvider(requireActivity()).get(AuthViewModel.class);

        Bundle args = FragmentUtils.getArgs(this);
        transitionName = args.getString(EXTRA_TRANSITION_NAME);
        screenCallHandled = savedInstanceState != null && savedInstanceState.getBoolean(STATE_HANDLED_CHANGE_SCREEN_CALL);

        setEnterTransition(TransitionUtils.createTransition(getContext(), R.transition.progress_enter, R.integer.transition_default_duration));
        setExitTransition(TransitionUtils.createTransition(getContext(), R.transition.progress_exit, R.integer.transition_default_duration));
        setReturnTransition(TransitionUtils.createTransition(getContext(), R.transition.progress_return, R.integer.transition_default_duration));
        setReenterTransition(TransitionUtils.createTransition(getContext(), R.transition.progress_reenter, R.integer.transition_default_duration));
        setSharedElementEnterTransition(TransitionUtils.createTransition(getContext(), R.transition.progress_shared_element_enter, R.integer.transition_default_duration));
        setSharedElementReturnTransition(TransitionUtils.createTransition(getContext(), R.transition.progress_shared_element_return, R.integer.transition_default_duration));

        // Held until a verification state arrives with no transitionName, the logo load ends, or
        // business info is hidden. This lets shared elements settle before the enter animation.
        postponeEnterTransition();
        Logger.info("Created progress verify fragment.");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_progress_verify, container, false);

        ButterKnife.bind(this, view);

        // These fixed names pair progressBar and actionButton with views of the same names on the
        // screens they are handed to through SharedElements.
        ViewCompat.setTransitionName(progressBar, "TRANSITION_NAME_PROGRESS_BAR");
        ViewCompat.setTransitionName(actionButton, "TRANSITION_NAME_ACTION_BUTTON");
        ViewCompat.setTransitionName(businessLayout, transitionName);

        return view;
    }

    @OnClick(R.id.enter_code_button)
    void onEnterCodeButtonSelected() {
        navigator.openCodeEntry(SharedElements.of(progressBar, actionButton));
    }

    @OnClick(R.id.resend_sms_button)
    void onResendSmsButtonSelected() {
        // The resend is requested; the spinner is shown only if it was accepted. showCodeSentState
        // hides it again.
        if (viewModel.resendSms()) {
            resendSMSButtonLayout.setProgressVisible(true);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_HANDLED_CHANGE_SCREEN_CALL, screenCallHandled);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Register listener to receive sms messages with auth code if available
        ContextCompat.registerReceiver(requireContext(), smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION), SmsRetriever.SEND_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregister SMS broadcast receiver (required onStart registerReceiver call for retrieving code)
        requireContext().unregisterReceiver(smsReceiver);
    }

    @OnLongClick(R.id.verify_title)
    boolean onTitleLongPressed() {
        // Opens a manual code-entry dialog with request code 0 and a length of NUM_CHARS_SMS_CODE.
        // Its result comes back through onCodeEntered because this fragment is set as the target.
        SecureCodeDialog dialog = SecureCodeDialog.newInstance(
                0,
                getString(R.string.edit_text_secure_code_hint),
                null,
                NUM_CHARS_SMS_CODE);
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), SecureCodeDialog.class.getName());

        // Returning false leaves the long click unconsumed.
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        DrawableTintHelper.tint(view.getContext(), toolbar.getNavigationIcon(), R.color.secondary_text);

        scrollView.setOnScrollChangeListener(new ScrollListener(appBarLayout));

        // A navigation call already went out before recreation, so this restored screen is
        // abandoned rather than shown again.
        if (screenCallHandled) {
            abandonSignIn();
        }

        // Observers are tied to the view lifecycle, so they stop with the view and are re-added on
        // each onViewCreated without piling up.
        viewModel.verificationStates().observe(getViewLifecycleOwner(), (state) ->
                handleVerificationState((VerificationState) state));
        viewModel.loginResults().observe(getViewLifecycleOwner(), (result) ->
                handleLogInResult((UserLogInResult) result));
        viewModel.loginStates().observe(getViewLifecycleOwner(), (state) ->
                handleLoginState((LoginState) state));

        // Starts one listening window for an incoming SMS. The result arrives through smsReceiver.
        startSmsRetriever2();

        ViewUtils.applyScrollBehavior(scrollView);
    }

    private void abandonSignIn() {
        navigator.abandon();
    }

    private void showLoadingState() {
        if (!screenCallHandled) {
            navigator.openProgress(SharedElements.of(progressBar, actionButton));
            screenCallHandled = true;
        }
    }

    private void navigateToHome() {
        if (!screenCallHandled) {
            navigator.showSuccess();
            screenCallHandled = true;
        }
    }

    private void navigateToError() {
        if (!screenCallHandled) {
            navigator.showError();
            screenCallHandled = true;
        }
    }

    private void navigateToRetry() {
        if (!screenCallHandled) {
            navigator.showRetry();
            screenCallHandled = true;
        }
    }

    private void navigateWithState(LoginState loginState) {
        if (!screenCallHandled) {
            // Unlike the other navigate methods, the flag follows the navigator's answer instead
            // of being forced to true.
            screenCallHandled = navigator.startNavigation(loginState, SharedElements.of(progressBar, actionButton));
        }
    }

    private void submitCode(String code) {
        viewModel.verifyCode(code);
    }

    private void onNavigationClick(View view) {
        navigator.navigateUp();
    }

    /**
     * Only logs; a failed start leaves automatic retrieval off, and the code can still be entered
     * by hand.
     */
    private static void logSmsListenerResult(Task<Void> task) {
        if (task.isSuccessful()) {
            Logger.info("SmsRetriever listening for incoming SMS.");
        } else if (task.getException() != null) {
            Logger.error(task.getException(), "SmsRetriever listening failed.");
        }
    }

    private void startSmsRetriever2() {
        SmsRetriever.getClient(requireActivity())
                .startSmsRetriever()
                .addOnCompleteListener(requireActivity(), ProgressVerifyFragment::logSmsListenerResult);
    }

    private void loadBusinessLogo(String teamKey) {
        if (logoLoaded) {
            return; // Skip reloading the logo if already loaded
        }

        String baseUrl = AppConfig.getInstance().getBaseUrl();
        // With teamKey "abc" this gives baseUrl + "/api/v1/teams/abc/logo". The auth token is
        // passed alongside to LogoUrls.create.
        String logoUrl = baseUrl + String.format("/api/v1/teams/%s/logo", teamKey);
        GlideRequests.with(requireContext())
                .load(LogoUrls.create(logoUrl, viewModel.getAuthToken()))
                .skipMemoryCache(true)
                .placeholder(R.drawable.logo_fallback)
                .error(R.drawable.logo_fallback)
                .intoTarget(new ImageTarget<ImageView, Drawable>(businessLogoImage) {
                    @Override
                    protected void onLoadCleared(@Nullable Drawable placeholder) {
                        // Do nothing
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                        businessLogoImage.setImageDrawable(resource);
                        // Both the success and failure paths release the postponed enter
                        // transition, so a slow or broken logo cannot hold the screen back for
                        // good.
                        startPostponedEnterTransition();
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        businessLogoImage.setImageDrawable(errorDrawable);
                        startPostponedEnterTransition();

                        // Posted to run after this callback returns, then issues a second request
                        // with no custom target and no skipMemoryCache call.
                        businessLogoImage.post(() -> retryWithFallback(logoUrl));
                    }

                    private void retryWithFallback(String logoUrl) {
                        loadFallbackLogo(logoUrl);
                    }
                });
        logoLoaded = true;
    }

    /**
     * Loads the logo again straight into the logo image view after a failed load.
     */
    private void loadFallbackLogo(String logoUrl) {
        // The posted retry may run after the fragment has detached, so a null context skips the
        // load.
        if (getContext() != null) {
            GlideRequests.with(getContext())
                    .load(LogoUrls.create(logoUrl, viewModel.getAuthToken()))
                    .placeholder(R.drawable.logo_fallback)
                    .error(R.drawable.logo_fallback)
                    .apply(ImageOptions.centerCrop())
                    .into(businessLogoImage);
        }
    }

    private void handleLoginState(LoginState loginState) {
        if (loginState != null && isTeamUser) {
            // Wait for result of log in attempt with an updated session token before we navigate
            UserLogInResult userLogInResult = (UserLogInResult) viewModel.loginResults().getValue();
            // True when a log-in result exists and has no pending team user left to show.
            boolean hasPendingLogInResult = userLogInResult != null && userLogInResult.getPendingTeamUser() == null;
            boolean hasUpdatedSessionToken = loginState.getSessionToken() != null;

            // A loading result takes precedence and hands off to the progress screen. Otherwise
            // navigation waits until both a finished log-in result and a new session token are
            // present.
            if (loginState.getLoadingResult() != null) {
                showLoadingState();
            } else if (hasPendingLogInResult && hasUpdatedSessionToken) {
                navigateWithState(loginState);
            }
        }
    }

    private void handleVerificationState(VerificationState verificationState) {
        // Update view with code sent and info about user if already logged in
        if (verificationState != null) {
            // Recorded before any branch so the SMS receiver and handleLoginState see the current
            // mode even when this state carries an error.
            isTeamUser = verificationState.isTeamUser();

            if (verificationState.getError() != null) {
                navigateToRetry();
            } else {
                // Called before the view is updated, while the local verificationState still holds
                // the values read below.
                viewModel.resetVerification();

                showCodeSentState(verificationState.getSentMessage(), verificationState.getPhoneHint(), verificationState.isCodeResent());
                showLogInMode(verificationState.isTeamUser());
            }

            // Without a shared element transition name there is nothing to wait for
            if (transitionName == null) {
                startPostponedEnterTransition();
            }
        }
    }

    private void onAutoVerificationCode(String autoVerificationCode) {
        // Log in now given we have automatically retrieved the verification code.
        if (autoVerificationCode != null) {
            viewModel.clearVerificationError();
            viewModel.verifyCode(autoVerificationCode);
            Analytics.logEvent("auth_auto_verification_code");
        }
    }

    private void handleLogInResult(UserLogInResult userLogInResult) {
        if (userLogInResult != null) {
            // Checked in order: logged in, then failure, then the pending team user, which may be
            // null and so hides the business panel.
            if (userLogInResult.isLoggedIn()) {
                navigateToHome();
            } else if (userLogInResult.getException() != null) {
                navigateToError();
            } else {
                // Otherwise show the pending team user's business details.
                showBusinessInfo(userLogInResult.getPendingTeamUser());
            }
        }
    }

    private void showBusinessInfo(TeamUser pendingTeamUser) {
        if (pendingTeamUser != null) {
            businessNameText.setText(pendingTeamUser.getTeamName());
            userNameText.setText(pendingTeamUser.getUserName());

            businessLayout.setVisibility(View.VISIBLE);
            businessLayout.animate().alpha(1f);
            // Cancels any running fade on the background and drops the fade-out's listener, so its
            // end callback does not carry over into this fade-in.
            businessLayoutBackground.animate().cancel();
            businessLayoutBackground.setVisibility(View.VISIBLE);
            businessLayoutBackground.animate().alpha(1f).setListener(null);

            // Load the business logo of the pending team
            loadBusinessLogo(pendingTeamUser.getTeamKey());
        } else {
            businessLayout.animate().alpha(0f);
            // The views are set to GONE only once the fade-out finishes, so they stay visible
            // while fading.
            businessLayoutBackground.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    businessLayout.setVisibility(View.GONE);
                    businessLayoutBackground.setVisibility(View.GONE);
                }
            });
            // No logo will be loaded in this branch, so the postponed transition is released here
            // instead.
            startPostponedEnterTransition();
        }
    }

    private void showLogInMode(boolean teamUser) {
        if (teamUser) {
            logInTitle.animate().alpha(1f);
            logInDescription.animate().alpha(1f);
            verifyTitle.animate().alpha(0f);
            verifyDescription.animate().alpha(0f);
            // Team users need no code, so both code buttons fade out and slide down by their own
            // height. The other branch slides them back to 0.
            resendSMSButtonLayout.animate().alpha(0f).translationY(resendSMSButtonLayout.getHeight());
            enterCodeButton.animate().alpha(0f).translationY(enterCodeButton.getHeight());
        } else {
            logInTitle.animate().alpha(0f);
            logInDescription.animate().alpha(0f);
            verifyTitle.animate().alpha(1f);
            verifyDescription.animate().alpha(1f);
            resendSMSButtonLayout.animate().alpha(1f).translationY(0f);
            enterCodeButton.animate().alpha(1f).translationY(0f);
        }
    }

    private void showCodeSentState(String message, String descriptionHint, boolean codeResent) {
        if (descriptionHint != null) {
            // Uses descriptionHint as the format argument of the description string.
            verifyDescription.setText(getString(R.string.text_verify_request_code_description, descriptionHint));
        }

        // Only a resend started from the button shows the spinner. It is hidden here unless
        // codeResent is set, and a non-null message also shows a confirmation snackbar.
        if (resendSMSButtonLayout.isProgressVisible() && !codeResent) {
            if (message != null) {
                Snackbar.make(coordinatorLayout, R.string.text_verify_device_sms_sent, Snackbar.LENGTH_LONG).show();
            }
            resendSMSButtonLayout.setProgressVisible(false);
        }
    }

    @Override
    public void onCodeEntered(int requestCode, String code) {
        // Submits the entered code after a 2000 ms delay, posted on verifyTitle so it runs on the
        // main thread.
        verifyTitle.postDelayed(() -> submitCode(code), 2000);
    }
}
