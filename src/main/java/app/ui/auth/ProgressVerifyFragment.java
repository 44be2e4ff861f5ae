/*
 * Tracks a device login after it is requested and sends the host activity to the next screen when
 * an outcome arrives. It observes three LiveData streams of the activity-scoped
 * UserSessionViewModel: device auth state, login result and team list. The outcome callbacks share
 * the handledChangeScreen flag, so only the first of them reaches the host; the flag is saved
 * across recreation. While started, a receiver takes SMS Retriever broadcasts and feeds the code
 * from the message to viewModel.filterUsers. A long press opens a dialog where the code can be
 * typed instead. When a pending team is known, its name, user and logo are shown; the logo is
 * tried from Glide's cache first, then from the network.
 */
package app.ui.auth;

import app.databinding.ProgressFormBinding2;
import app.dialog.ValueInputDialogFragment;
import app.auth.device.DeviceAuthState;
import app.database.Analytics;
import app.injection.AppSettings;
import logging.Logger2;
import app.team.TeamListState;
import app.ui.injection.ToolbarInjector;
import app.ui.injection.ViewSet;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.allator.probuild.R;
import com.allator.probuild.app.data.server.responses.TeamUser;
import com.allator.probuild.app.data.users.UserLogInResult;
import com.allator.probuild.app.model.users.UserSessionViewModel;
import com.allator.probuild.app.util.ApiRequestFactory;
import com.allator.probuild.app.util.FragmentUtils;
import com.allator.probuild.app.util.UiUtils;
import com.allator.probuild.app.util.DrawableTintUtils;
import com.allator.probuild.app.util.ViewUtils;
import app.ui.util.ScrollChangeListener;

import javax.inject.Inject;

/**
 * A screen that shows the progress of verifying the user's login.
 *
 */
public class ProgressVerifyFragment extends HiltNavFragmentBase implements ValueInputDialogFragment.TextInputListener {

    /**
     * Supplies the base URL for the team logo request.
     */
    @Inject
    AppSettings appSettings;
    private UserSessionViewModel viewModel;
    /**
     * When null, the postponed enter transition resumes as soon as an auth state arrives.
     * Otherwise it waits for the logo load or for showPendingTeam(null).
     */
    private String transitionName;
    /**
     * Never reset, so the logo request is issued at most once per fragment instance, even if the
     * view is recreated.
     */
    private boolean logoLoaded;
    /**
     * True once a host navigation callback has fired. It blocks further outcome callbacks, and it
     * makes a recreated view call restoreState.
     */
    private boolean handledChangeScreen;
    /**
     * Mirrors isAuthenticated of the latest auth state. While true, SMS auto-fill is skipped; only
     * while true does onBusinessListChanged act.
     */
    private boolean verifying;
    private ProgressFormBinding2 binding;
    private ProgressVerifyListener listener;

    /**
     * Registered in onStart and unregistered in onStop, so codes arrive only while the fragment is
     * started.
     */
    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(@NonNull Context context, @NonNull Intent intent) {
            // Broadcasts with other actions, or without extras, are dropped.
            if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || intent.getExtras() == null) {
                return;
            }
            Status status = (Status) intent.getExtras().get(SmsRetriever.EXTRA_STATUS);
            if (status == null || verifying) {
                return;
            }
            // Any status code other than SUCCESS is ignored.
            if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                String message = (String) intent.getExtras().get(SmsRetriever.EXTRA_SMS_MESSAGE);
                String[] segments = message != null ? message.split("\n") : new String[] {};
                // The code is the last word of the first line of the message
                String code = segments.length > 0 && segments[0].contains(" ") ? segments[0].substring(segments[0].lastIndexOf(" ") + 1) : null;
                // For example, a first line of "Your code 48213" yields "48213". A first line with
                // no space gives null, and nothing is submitted.
                fillVerificationCode(code);
            }
        }
    };

    /**
     * A null code is ignored. Otherwise users are refreshed first, then filtered by the code, and
     * the auto-fill analytics event is logged.
     */
    private void fillVerificationCode(String code) {
        if (code != null) {
            viewModel.refreshUsers();
            viewModel.filterUsers(code);
            Analytics.logEvent("auth_auto_verification_code");
        }
    }

    /**
     * A logged-in result wins over an exception. With neither, the pending team user is shown, or
     * hidden when it is null.
     */
    private void handleLogInResult(UserLogInResult result) {
        if (result != null) {
            if (result.isLoggedIn()) {
                onLoggedIn();
            } else if (result.getException() != null) {
                onLoginError();
            } else {
                showPendingTeam(result.getPendingTeamUser());
            }
        }
    }

    /**
     * The outcome is only logged. The completion listener is bound to the activity, so it is
     * dropped once the activity stops.
     */
    private void startSmsRetriever() {
        SmsRetriever.getClient(requireActivity())
                .startSmsRetriever()
                .addOnCompleteListener(requireActivity(), ProgressVerifyFragment::logSmsRetrieverResult);
    }

    private void showPendingTeam(TeamUser pendingTeamUser) {
        if (pendingTeamUser != null) {
            binding.titleText.setText(pendingTeamUser.getTeamName());
            binding.labelText.setText(pendingTeamUser.getUserName());
            binding.contentLayout.setVisibility(View.VISIBLE);
            binding.contentLayout.animate().alpha(1F);
            binding.dividerView.animate().cancel();
            binding.dividerView.setVisibility(View.VISIBLE);
            // ViewPropertyAnimator keeps its last listener for later animations. Clearing it stops
            // the GONE handler from the hide branch from running at the end of this fade-in.
            binding.dividerView.animate().alpha(1F).setListener(null);
            loadTeamLogo(pendingTeamUser.getTeamKey());
        } else {
            // The views become GONE only after both fades finish. No logo will load, so the
            // postponed transition is resumed here.
            binding.contentLayout.animate().alpha(0F);
            binding.dividerView.animate().alpha(0F)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(@NonNull Animator animation) {
                            binding.contentLayout.setVisibility(View.GONE);
                            binding.dividerView.setVisibility(View.GONE);
                        }
                    });
            startPostponedEnterTransition();
        }
    }

    /**
     * The parameter hides the field of the same name. While true, the progress layout and
     * secondary button fade out and slide down by their own height; for example, a 120 px button
     * moves to translationY 120. When false they slide back to 0.
     */
    private void toggleLoading(boolean verifying) {
        if (verifying) {
            binding.valueText.animate().alpha(1F);
            binding.subtitleText.animate().alpha(1F);
            binding.footerText.animate().alpha(0F);
            binding.captionText.animate().alpha(0F);
            binding.progressLayout.animate().alpha(0F).translationY(0F + binding.progressLayout.getHeight());
            binding.secondaryButton.animate().alpha(0F).translationY(0F + binding.secondaryButton.getHeight());
        } else {
            binding.valueText.animate().alpha(0F);
            binding.subtitleText.animate().alpha(0F);
            binding.footerText.animate().alpha(1F);
            binding.captionText.animate().alpha(1F);
            binding.progressLayout.animate().alpha(1F).translationY(0F);
            binding.secondaryButton.animate().alpha(1F).translationY(0F);
        }
    }

    /**
     * handleVerifyState passes the device key as the first argument. The snackbar and the hiding
     * happen only while the progress indicator is visible and verification is not running. The
     * indicator is then hidden, so this fires once per showProgress.
     */
    private void showVerifyStatus(String error, String phoneNumber, boolean verifying) {
        if (phoneNumber != null) {
            binding.captionText.setText(getString(R.string.label_not_you, phoneNumber));
        }
        if (binding.progressLayout.isProgressVisible() && !verifying) {
            if (error != null) {
                Snackbar.make(binding.containerLayout, R.string.text_verify_device_sms_sent, Snackbar.LENGTH_LONG).show();
            }
            binding.progressLayout.setProgressVisible(false);
        }
    }

    /**
     * Used when a recreated view finds a navigation callback already handled; it only calls the
     * host's finish().
     */
    private void restoreState() {
        listener.finish();
    }

    private void continueWithTeam() {
        // This guard, repeated in the three methods below, lets only the first outcome reach the
        // host.
        if (!handledChangeScreen) {
            listener.onContinueWithTeam(ViewSet.of(binding.loadingBar, binding.actionButton));
            handledChangeScreen = true;
        }
    }

    private void onLoggedIn() {
        if (!handledChangeScreen) {
            listener.onLoggedIn();
            handledChangeScreen = true;
        }
    }

    private void onLoginError() {
        if (!handledChangeScreen) {
            listener.onLoginError();
            handledChangeScreen = true;
        }
    }

    private void onPendingAction() {
        if (!handledChangeScreen) {
            listener.onPendingAction();
            handledChangeScreen = true;
        }
    }

    private void handleBusinessState(TeamListState state) {
        if (!handledChangeScreen) {
            // The flag takes the host's return value, so a host returning false leaves later list
            // emissions free to try again.
            handledChangeScreen = listener.onBusinessListLoaded(state, ViewSet.of(binding.loadingBar, binding.actionButton));
        }
    }

    /**
     * Follows the same path as SMS auto-fill, but without the refreshUsers call first.
     */
    private void submitCode(String value) {
        viewModel.filterUsers(value);
    }

    private void onBackClicked(View view) {
        listener.navigateBack();
    }

    private void onResendClicked(View view) {
        requestLogin();
    }

    private void onChangeTeamClicked(View view) {
        // Has an effect only when the view model reports isSkipLoginPrompt.
        showProgress();
    }

    private boolean onTeamLongClicked(View view) {
        // Returns showHelpDialog's false, so the long click is reported as not consumed.
        return showHelpDialog();
    }

    /**
     * Static, so the method reference captures no fragment. A failed task with a null exception is
     * logged nowhere.
     */
    private static void logSmsRetrieverResult(Task<Void> task) {
        if (task.isSuccessful()) {
            Logger2.info("SmsRetriever listening for incoming SMS.");
        } else if (task.getException() != null) {
            Logger2.error(task.getException(), "SmsRetriever listening failed.");
        }
    }

    private void loadTeamLogo(String teamKey) {
        if (!logoLoaded) {
            String baseUrl = appSettings.getBaseUrl();
            // The URL is the configured base URL followed by /api/v1/teams/, the team key, and
            // /logo.
            String iconUrl = baseUrl + String.format("/api/v1/teams/%s/logo", teamKey);
            Glide.with(requireContext())
                    .load(ApiRequestFactory.buildRequest(iconUrl, viewModel.getDeviceSecret()))
                    .onlyRetrieveFromCache(true)
                    .placeholder(R.drawable.image_team_placeholder)
                    .error(R.drawable.image_team_placeholder)
                    .into(new ImageViewTarget<Drawable>(binding.iconImage) {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            showDrawable(resource, transition);
                        }

                        @Override
                        protected void setResource(@Nullable Drawable resource) {
                            // Do nothing
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            binding.iconImage.setImageDrawable(errorDrawable);
                            startPostponedEnterTransition();
                            // Shows the placeholder and resumes the transition immediately. The
                            // network load is posted so it starts after this Glide callback
                            // returns.
                            binding.iconImage.post(() -> loadLogo(iconUrl));
                        }

                        public void showDrawable(Drawable drawable, Transition<? super Drawable> transition) {
                            binding.iconImage.setImageDrawable(drawable);
                            startPostponedEnterTransition();
                        }
                    });
            // Set as soon as the request is issued, not when it completes.
            logoLoaded = true;
        }
    }

    private void loadLogo(String iconUrl) {
        // The posted load may run after the fragment is detached, when getContext is null; in that
        // case it is skipped.
        if (getContext() != null) {
            Glide.with(getContext())
                    .load(ApiRequestFactory.buildRequest(iconUrl, viewModel.getDeviceSecret()))
                    .placeholder(R.drawable.image_team_placeholder)
                    .error(R.drawable.image_team_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(binding.iconImage);
        }
    }

    public static ProgressVerifyFragment newInstance() {
        return newInstance(null);
    }

    /**
     * A null transition name is stored as is and read back as null in onCreate.
     */
    public static ProgressVerifyFragment newInstance(String transitionName) {
        ProgressVerifyFragment fragment = new ProgressVerifyFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_TRANSITION_NAME", transitionName);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean showHelpDialog() {
        ValueInputDialogFragment dialog = ValueInputDialogFragment.newInstance(
                0, getString(R.string.label_business_code), null, 5);
        // The target fragment lets the dialog's onValueEntered callback reach this fragment.
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), ValueInputDialogFragment.class.getName());
        return false;
    }

    private void onBusinessListChanged(TeamListState state) {
        // Acts only on non-null states while the device is authenticated. A list error continues
        // with the team. Otherwise the host is asked only if a login result exists with no pending
        // team user and the result list is non-null; a null login result does nothing.
        if (state != null && verifying) {
            UserLogInResult result = (UserLogInResult) viewModel.getLoginState().getValue();
            boolean noPendingUser = result != null && result.getPendingTeamUser() == null;
            boolean hasSelection = state.getResultList() != null;
            if (state.getError() != null) {
                continueWithTeam();
            } else if (noPendingUser && hasSelection) {
                handleBusinessState(state);
            }
        }
    }

    private void handleVerifyState(DeviceAuthState state) {
        if (state != null) {
            // Updated first, so the SMS receiver and the list observer see the current value.
            verifying = state.isAuthenticated();
            if (state.getError() != null) {
                // An error skips the status and loading updates.
                onPendingAction();
            } else {
                viewModel.onLoginReady();
                showVerifyStatus(state.getDeviceKey(), state.getPhoneNumber(), state.isVerifying());
                toggleLoading(state.isAuthenticated());
            }
            // With a transition name, resuming is left to the logo load or showPendingTeam(null).
            if (transitionName == null) {
                startPostponedEnterTransition();
            }
        }
    }

    /**
     * Called when a fragment is attached to a context.
     *
     * @param context The context for this fragment.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement ProgressVerifyListener.
        listener = (ProgressVerifyListener) context;
    }

    /**
     * Called when a fragment gets created.
     *
     * @param savedInstanceState A bundle of any saved state.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(UserSessionViewModel.class);
        Bundle args = FragmentUtils.getArgumentsOrEmpty(this);
        transitionName = args.getString("EXTRA_TRANSITION_NAME");
        // Restoring the flag stops a recreated fragment from sending the host a second time.
        handledChangeScreen = savedInstanceState != null
                && savedInstanceState.getBoolean("STATE_HANDLED_CHANGE_SCREEN_CALL");
        setEnterTransition(UiUtils.createTransition(getContext(), R.transition.slide_and_fade_forward,
                R.transition.transition_style_continue_container));
        setExitTransition(UiUtils.createTransition(getContext(), R.transition.slide_and_fade_back,
                R.transition.transition_style_continue_container));
        setReturnTransition(UiUtils.createTransition(getContext(), R.transition.slide_and_fade_close,
                R.transition.transition_style_continue_container));
        setReenterTransition(UiUtils.createTransition(getContext(), R.transition.slide_and_fade_open,
                R.transition.transition_style_continue_container));
        setSharedElementEnterTransition(UiUtils.createTransition(getContext(), R.transition.transition_set_background_foreground,
                R.transition.transition_style_continue_container));
        setSharedElementReturnTransition(UiUtils.createTransition(getContext(), R.transition.transition_set_foreground_background,
                R.transition.transition_style_continue_container));
        // Resumed by handleVerifyState, the logo callbacks, or showPendingTeam(null), whichever
        // comes first for the case at hand.
        postponeEnterTransition();
        Logger2.info("Created progress verify fragment.");
    }

    /**
     * Called when a fragment should create it's view.
     *
     * @param inflater  The layout inflater for this fragment.
     * @param container The container for this fragment's view.
     * @param savedInstanceState A bundle of any saved state.
     * @return The root of the view tree.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ProgressFormBinding2.inflate(inflater, container, false);
        ViewCompat.setTransitionName(binding.loadingBar, "TRANSITION_NAME_PROGRESS_BAR");
        ViewCompat.setTransitionName(binding.actionButton, "TRANSITION_NAME_ACTION_BUTTON");
        // Receives the caller's transition name, which may be null.
        ViewCompat.setTransitionName(binding.contentLayout, transitionName);
        return binding.getRoot();
    }

    /**
     * Called when the the state should be saved.
     *
     * @param outState A bundle to save any state into.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("STATE_HANDLED_CHANGE_SCREEN_CALL", handledChangeScreen);
    }

    /**
     * Called when the activity is starting.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Only senders holding SmsRetriever.SEND_PERMISSION can deliver to it. It is exported
        // because the broadcast comes from outside the app.
        ContextCompat.registerReceiver(requireContext(), smsReceiver, new IntentFilter(
                SmsRetriever.SMS_RETRIEVED_ACTION), SmsRetriever.SEND_PERMISSION, null,
                ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * Called when the the activity is stopping.
     */
    @Override
    public void onStop() {
        super.onStop();
        requireContext().unregisterReceiver(smsReceiver);
    }

    /**
     * Called when the view of this fragment was created.
     *
     * @param view The fragment's root view.
     * @param savedInstanceState A bundle of any saved state.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.headerBinding.toolbar.setNavigationOnClickListener(this::onBackClicked);
        DrawableTintUtils.tintDrawable(view.getContext(), binding.headerBinding.toolbar.getNavigationIcon(), R.color.appHighlight);
        binding.scrollContent.setOnScrollChangeListener(new ScrollChangeListener(binding.headerBinding.scrollContainer));
        // Runs before the listeners and observers below are wired.
        if (handledChangeScreen) {
            restoreState();
        }
        binding.secondaryButton.setOnClickListener(this::onResendClicked);
        binding.cancelButton.setOnClickListener(this::onChangeTeamClicked);
        binding.footerText.setOnLongClickListener(this::onTeamLongClicked);
        // Each stream is tied to the view lifecycle and registered again with each new view.
        viewModel.getUsers().observe(getViewLifecycleOwner(), v -> handleVerifyState((DeviceAuthState) v));
        viewModel.getLoginState().observe(getViewLifecycleOwner(), v -> handleLogInResult((UserLogInResult) v));
        viewModel.getUserList().observe(getViewLifecycleOwner(), v -> onBusinessListChanged((TeamListState) v));
        // Started again on every view creation.
        startSmsRetriever();
        ViewUtils.enableLayoutTransitions(binding.scrollContent);
    }

    @Override
    public void onValueEntered(int key, String value) {
        // The code is submitted 2000 ms after entry; the key is ignored.
        binding.footerText.postDelayed(() -> submitCode(value), 2000);
    }

    void requestLogin() {
        // Not guarded by handledChangeScreen, so it can be sent any number of times.
        listener.onRequestLogin(ViewSet.of(binding.loadingBar, binding.actionButton));
    }

    void showProgress() {
        if (viewModel.isSkipLoginPrompt()) {
            binding.progressLayout.setProgressVisible(true);
        }
    }

    /**
     * Contract for the host activity. navigateBack() and finish() come through ToolbarInjector.
     */
    public interface ProgressVerifyListener extends ToolbarInjector {

        void onPendingAction();

        void onLoginError();

        void onContinueWithTeam(ViewSet viewSet);

        boolean onBusinessListLoaded(TeamListState state, ViewSet viewSet);

        void onRequestLogin(ViewSet viewSet);

        void onLoggedIn();
    }
}
