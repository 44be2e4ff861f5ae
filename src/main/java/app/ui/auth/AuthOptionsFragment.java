/*
 * Shows the first authentication choice: a logo, one button leading to business creation and one
 * leading to log-in, and a long press on the logo that opens a support settings screen. The host
 * activity has to implement AuthOptionsNavigator, because onAttach casts the context to it. Each
 * button path first checks that Google Play services is usable. It then stores in the
 * activity-scoped UserSessionViewModel whether the login prompt should be skipped and lets the
 * host navigate. An analytics event is logged whether or not navigation happened.
 */
package app.ui.auth;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.databinding.NestedScrollCardBinding;
import app.dialog.MessageDialogFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.allator.probuild.R;
import com.allator.probuild.app.model.users.UserSessionViewModel;
import com.allator.probuild.app.ui.SettingsSupportActivity;
import com.allator.probuild.app.util.DeferredLayoutRunner;
import com.allator.probuild.app.util.UiUtils;

import app.database.Analytics;

public class AuthOptionsFragment extends Fragment {

    private NestedScrollCardBinding binding;
    private UserSessionViewModel viewModel;
    private AuthOptionsNavigator navigator;

    /**
     * Creates a new instance of the {@link AuthOptionsFragment}.
     *
     * @return A new {@link AuthOptionsFragment} instance.
     */
    public static AuthOptionsFragment newInstance() {
        return new AuthOptionsFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement AuthOptionsNavigator throws ClassCastException here,
        // before any view exists.
        navigator = (AuthOptionsNavigator) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        var activity = requireActivity();
        // Uses the activity as owner, so this fragment shares one UserSessionViewModel with the
        // other fragments of the same activity.
        viewModel = new ViewModelProvider(activity).get(UserSessionViewModel.class);
        setEnterTransition(UiUtils.createTransition(getContext(), 2132148224, R.id.nav_host_fragment));
        setExitTransition(UiUtils.createTransition(getContext(), 2132148225, R.id.nav_host_fragment));
        setReenterTransition(UiUtils.createTransition(getContext(), 2132148226, R.id.nav_host_fragment));
        setSharedElementEnterTransition(UiUtils.createTransition(getContext(), 2132148227, R.id.nav_host_fragment));
        // Holds the enter transition back until onViewCreated releases it, which gives the shared
        // logo time to be laid out.
        postponeEnterTransition();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = NestedScrollCardBinding.inflate(inflater, container, false);
        // Uses the same name as the logo on the logo screen, so the shared-element enter
        // transition can match the two views.
        ViewCompat.setTransitionName(binding.iconImage, "TRANSITION_NAME_LOGO");
        return binding.getRootView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.iconImage.setOnLongClickListener(this::onSupportLongClick);
        binding.primaryButton.setOnClickListener(this::onCreateBusinessClicked);
        binding.secondaryButton.setOnClickListener(this::onLogInClicked);
        // Start the postponed enter transition after a short delay.
        DeferredLayoutRunner.attachWithDelay(view, this::startPostponedEnterTransition, 100);
        // Clears the shared session each time the view is created.
        viewModel.clearSession();
    }

    private boolean onSupportLongClick(View logoView) {
        return openSupport();
    }

    private void onCreateBusinessClicked(View view) {
        onCreateBusiness();
    }

    private void onLogInClicked(View view) {
        onLogIn();
    }

    private boolean openSupport() {
        var activity = getContext();
        var intent = SettingsSupportActivity.newIntent(activity);
        startActivity(intent);
        // Returning false leaves the long click unconsumed, so the view's other long-click
        // handling can still run.
        return false;
    }

    private void onCreateBusiness() {
        // Both conditions must hold. When Play services is unusable, the check has already shown a
        // dialog, and nothing navigates.
        if (checkPlayServices() && navigator != null) {
            // Update view model.
            viewModel.setSkipLoginPrompt(true);
            navigator.navigateToCreateBusiness();
        }
        // Logged even when the Play services check failed or the navigator is null.
        var event = "auth_option_create_business_selected";
        Analytics.logEvent(event);
    }

    private void onLogIn() {
        if (checkPlayServices() && navigator != null) {
            // Update view model.
            viewModel.setSkipLoginPrompt(false);
            navigator.navigateToLogIn();
        }
        var event = "auth_option_log_in_selected";
        Analytics.logEvent(event);
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A null context returns false without any
     * dialog. An error that Play services can resolve shows its own error dialog with request code
     * 1000. Any other error shows a message dialog and logs the same text.
     */
    private boolean checkPlayServices() {
        var context = getContext();
        if (context == null) {
            return false;
        }
        // Check for Google Play Services APK.
        var googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                int requestCode = 1000;
                googleApiAvailability.showErrorDialogFragment(getActivity(), resultCode, requestCode);
            } else {
                var message = getString(2131951937);
                var dialog = MessageDialogFragment.newInstanceWithMessage(message);
                var fragmentManager = getParentFragmentManager();
                dialog.show(fragmentManager, MessageDialogFragment.class.getName());
                logging.Logger2.logError(message);
            }
            return false;
        }
        return true;
    }

    /**
     * An interface for navigation required by {@link AuthOptionsFragment}.
     */
    public interface AuthOptionsNavigator {

        /**
         * Performs navigation from {@link AuthOptionsFragment} when the Create Business button is pressed.
         */
        void navigateToCreateBusiness();

        /**
         * Performs navigation from {@link AuthOptionsFragment} when the Log In button is pressed.
         */
        void navigateToLogIn();
    }
}
