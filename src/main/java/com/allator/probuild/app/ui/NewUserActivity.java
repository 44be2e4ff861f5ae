/*
 * Runs the sign-in and sign-up flow in one frame, swapping auth fragments as each one reports
 * through its host or navigator callback. onCreate reads the requested team key and phone number,
 * records referral attribution, and picks a first fragment from the session state. Later steps
 * replace the frame and push named back-stack entries, so other callbacks can pop back to a given
 * step by name. The replace helpers differ in whether they add a back-stack entry and whether they
 * carry shared-element transitions from a ViewSet. Exits start MainActivity, and some of them also
 * log a completion event.
 */
package com.allator.probuild.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.ui.auth.AuthOptionsFragment;
import app.ui.auth.BusinessListFragment;
import app.ui.auth.BusinessSignUpFragment;
import app.ui.auth.CreatePasswordFragment;
import app.ui.auth.LoginFragment;
import app.ui.auth.LogoFragment;
import app.ui.auth.PhoneNumberFragment;
import app.ui.auth.ProgressVerifyFragment;
import app.ui.auth.VerifyCodeFragment;

import com.allator.probuild.R;
import com.allator.probuild.app.controller.viewmodels.InstallReferrerViewModel;
import com.allator.probuild.app.data.attribution.InstallReferrer;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.model.users.UserSessionViewModel;
import com.allator.probuild.app.util.FragmentUtils;
import com.allator.probuild.app.util.JsonUtils;
import com.allator.probuild.app.util.ViewUtils;

import app.database.Analytics;
import app.database.UserSessionManager;

import app.databinding.SingleFrameBinding;

import app.ui.injection.ViewSet;
import logging.Logger2;

import app.team.TeamListState;
import app.team.TeamMember;

public class NewUserActivity extends NewUserActivityBase implements LogoFragment.LogoNavigator, AuthOptionsFragment.AuthOptionsNavigator, PhoneNumberFragment.PhoneNumberHost, VerifyCodeFragment.VerifyCodeNavigator, ProgressVerifyFragment.ProgressVerifyListener, BusinessListFragment.BusinessListListener, BusinessSignUpFragment.BusinessSignUpHost, LoginFragment.LoginHost, CreatePasswordFragment.CreatePasswordHost {

    /**
     * Set in onCreate and used by selectMatchingAccount and onBusinessListLoaded for the
     * skip-login flag and for logging in.
     */
    private UserSessionViewModel userViewModel;
    /**
     * Not assigned in this class; it must be set before onCreate calls createInitialFragment.
     */
    UserSessionManager userSession;

    private SingleFrameBinding binding;
    /**
     * Taken from the intent; it steers both the first fragment and which account gets selected.
     */
    private String requestedTeamKey;
    private String requestedPhoneNumber;

    private Fragment createInitialFragment() {

        Fragment fragment;
        // Checks run in order: a signed-in user with a requested team goes to verification, a
        // signed-in user without one goes to the business list, otherwise a requested phone number
        // prefills phone entry, and with none of these the logo screen is shown.
        if (userSession.getCurrentUser() != null && requestedTeamKey != null) {
            fragment = ProgressVerifyFragment.newInstance();
        } else if (userSession.getCurrentUser() != null) {
            fragment = BusinessListFragment.newInstance();
        } else if (requestedPhoneNumber != null) {
            fragment = PhoneNumberFragment.newInstance(requestedPhoneNumber);
        } else {
            // The white background is set only on the logo path; navigateToAuthOptions later
            // switches it to the dark accent colour.
            binding.frame.setBackgroundColor(ContextCompat.getColor(getApplication(), R.color.white));
            fragment = LogoFragment.newInstance();
        }

        return fragment;
    }

    private TeamMember selectMatchingAccount(TeamListState state) {
        // The skip-login flag turns off automatic account selection entirely.
        if (userViewModel.isSkipLoginPrompt()) {
            return null;
        }

        if (requestedTeamKey != null) { // Specifically requested account
            return state.findByTeamKey(requestedTeamKey);
        } else if (state.getMembers() != null && state.getMembers().size() == 1) { // Default - single account
            return state.getMembers().get(0);
        } else {
            return null;
        }
    }

    private void replaceFragmentWithBackStack (Fragment fragment, String state) {
        FragmentManager fm = getSupportFragmentManager();
        // The tag is the fragment's class name, and reordering is allowed so that a pop followed
        // by a replace in the same callback can run as one optimized change.
        fm.beginTransaction().setReorderingAllowed(true).replace(R.id.frame, fragment, fragment.getClass().getName()).addToBackStack(state).commit();
    }

    private void replaceFragmentWithBackStackAndElements (Fragment fragment, String state, ViewSet views) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).replace(R.id.frame, fragment, fragment.getClass().getName());
        transaction.addToBackStack(state);
        // A null view list means no shared elements, and views without a transition name are
        // skipped because addSharedElement needs one.
        if (views.getViews() != null) {
            for (View view : views.getViews()) {
                String transitionName = ViewCompat.getTransitionName(view);
                if (transitionName != null) {
                    transaction.addSharedElement(view, transitionName);
                }
            }
        }
        transaction.commit();
    }

    private void replaceFragmentWithElements (Fragment fragment, ViewSet views) {
        // No back-stack entry is added here, so back does not return to the fragment being
        // replaced.
        String stateName = fragment.getClass().getName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().setReorderingAllowed(true).replace(R.id.frame, fragment, stateName);
        if (views.getViews() != null) {
            for (View view : views.getViews()) {
                String transitionName = ViewCompat.getTransitionName(view);
                if (transitionName != null) {
                    transaction.addSharedElement(view, transitionName);
                }
            }
        }
        // commitAllowingStateLoss does not throw if the state is already saved, but the change can
        // be lost when the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Logs only a non-null referrer, serialized to JSON.
     */
    private static void logInstallReferrer(InstallReferrer referrer) {
        if (referrer != null) {
            Logger2.info("Install Referrer: %s", JsonUtils.toJson(referrer));
        }
    }

    /**
     * No extras and no task flags, unlike createIntentWithExtras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, NewUserActivity.class);
    }

    public static Intent createDefaultIntent(Context context) {
        // Every extra is null, but the new-task and clear-task flags still apply.
        return createIntentWithExtras(context, null, null, null, null);
    }

    public static Intent createIntentWithExtras(Context context, String requestedTeamKey, String requestedPhoneNumber, String referrerTeamKey, String referrerUserKey) {
        Intent intent = new Intent(context, NewUserActivity.class);
        // NEW_TASK together with CLEAR_TASK starts this activity in a fresh task and removes the
        // activities already there.
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("EXTRA_REQUESTED_TEAM_KEY", requestedTeamKey);
        intent.putExtra("EXTRA_REQUESTED_PHONE_NUMBER", requestedPhoneNumber);
        intent.putExtra("EXTRA_REFERRAL_TEAM_KEY", referrerTeamKey);
        intent.putExtra("EXTRA_REFERRAL_USER_KEY", referrerUserKey);
        return intent;
    }

    @Override
    public void navigateToPasswordLogin (ViewSet viewSet) {
        // POP_BACK_STACK_INCLUSIVE removes the create-business entry itself and everything above
        // it, so back from the login screen skips the sign-up form.
        getSupportFragmentManager().popBackStack("BACK_STACK_CREATE_BUSINESS", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        replaceFragmentWithBackStackAndElements(LoginFragment.newInstance(), "BACK_STACK_PASSWORD_LOG_IN", viewSet);
    }

    @Override
    public void onContinueWithTeam(ViewSet viewSet) {
        // Reuse an existing business selection entry, otherwise push a new one
        if (FragmentUtils.hasFragmentWithName(getSupportFragmentManager(), "BACK_STACK_SELECT_BUSINESS")) {
            // Flag 0 pops only the entries above the named one and keeps it, so the existing
            // business list comes back unchanged.
            getSupportFragmentManager().popBackStack("BACK_STACK_SELECT_BUSINESS", 0);
        } else if (FragmentUtils.hasFragmentWithName(getSupportFragmentManager(), "BACK_STACK_INPUT_PHONE_NUMBER")) {
            getSupportFragmentManager().popBackStack("BACK_STACK_INPUT_PHONE_NUMBER", 0);
            // The stack is popped to phone entry and a new business list is pushed on top of it.
            replaceFragmentWithBackStackAndElements(BusinessListFragment.newInstance(), "BACK_STACK_SELECT_BUSINESS", viewSet);
        } else {
            replaceFragmentWithBackStackAndElements(BusinessListFragment.newInstance(), "BACK_STACK_SELECT_BUSINESS", viewSet);
        }
    }

    @Override
    public void onPendingAction() {
        // Returns to code entry when that step is on the stack; otherwise it falls back to phone
        // entry.
        if (FragmentUtils.hasFragmentWithName(getSupportFragmentManager(), "BACK_STACK_INPUT_SECURE_CODE")) {
            getSupportFragmentManager().popBackStack("BACK_STACK_INPUT_SECURE_CODE", 0);
        } else {
            getSupportFragmentManager().popBackStack("BACK_STACK_INPUT_PHONE_NUMBER", 0);
        }
    }

    @Override
    public void onCreateTeam (ViewSet viewSet) {
        replaceFragmentWithBackStackAndElements(BusinessSignUpFragment.newInstance(), "BACK_STACK_CREATE_BUSINESS", viewSet);
    }

    @Override
    public void navigateToAuthOptions (ViewSet viewSet) {
        // The background changes before the swap, and this replace adds no back-stack entry.
        binding.frame.setBackgroundColor(ContextCompat.getColor(getApplication(), R.color.colorAccentDark));
        replaceFragmentWithElements(AuthOptionsFragment.newInstance(), viewSet);
    }

    @Override
    public void onReset() {
        // Starts MainActivity without finishing this activity and without logging completion.
        startActivity(MainActivity.createIntent(this));
    }

    @Override
    public void navigateNext (ViewSet viewSet) {
        replaceFragmentWithBackStackAndElements(ProgressVerifyFragment.newInstance(), "BACK_STACK_VERIFYING_DEVICE", viewSet);
    }

    @Override
    public void onLoginError() {
        // Return to the business selection, or rebuild it on top of the phone number entry
        if (FragmentUtils.hasFragmentWithName(getSupportFragmentManager(), "BACK_STACK_SELECT_BUSINESS")) {
            getSupportFragmentManager().popBackStack("BACK_STACK_SELECT_BUSINESS", 0);
        } else {
            getSupportFragmentManager().popBackStack("BACK_STACK_INPUT_PHONE_NUMBER", 0);
            replaceFragmentWithBackStack(BusinessListFragment.newInstance(), "BACK_STACK_SELECT_BUSINESS");
        }
    }

    @Override
    public void navigateBack() {
        // The activity finishes only when the back stack was already empty; otherwise one step is
        // popped.
        if (handleBackNavigation()) finish();
    }

    @Override
    public void onLoggedIn() {
        startActivity(MainActivity.createIntent(this));
        Analytics.logEvent3("auth_completed_successfully");
    }

    @Override
    public void onOpenTeamSelect (ViewSet viewSet) {
        replaceFragmentWithBackStackAndElements(LoginFragment.newInstance(), "BACK_STACK_PASSWORD_LOG_IN", viewSet);
    }

    @Override
    public void onNoUserSelected () {
        // Pushes verification without shared elements.
        replaceFragmentWithBackStack(ProgressVerifyFragment.newInstance(), "BACK_STACK_LOGGING_IN");
    }

    @Override
    public void navigateToCreateBusiness() {
        replaceFragmentWithBackStack(PhoneNumberFragment.newInstance(), "BACK_STACK_INPUT_PHONE_NUMBER");
    }

    @Override
    public void navigateToPasswordSetup(ViewSet viewSet) {
        getSupportFragmentManager().popBackStack("BACK_STACK_CREATE_BUSINESS", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        replaceFragmentWithBackStackAndElements(CreatePasswordFragment.newInstance(), "BACK_STACK_PASSWORD_CREATE", viewSet);
    }

    @Override
    public void navigateToTeamSetup(ViewSet viewSet) {
        // The ViewSet label is passed to the verification fragment.
        replaceFragmentWithBackStackAndElements(ProgressVerifyFragment.newInstance(viewSet.getLabel()), "BACK_STACK_LOGGING_IN", viewSet);
    }

    @Override
    public void navigateToMain(ViewSet viewSet) {
        startActivity(MainActivity.createIntent(this));
        Analytics.logEvent3("auth_completed_successfully");
    }

    @Override
    public void navigate(ViewSet viewSet) {
        replaceFragmentWithBackStackAndElements(ProgressVerifyFragment.newInstance(), "BACK_STACK_VERIFYING_DEVICE", viewSet);
    }

    @Override
    public void onUserSelected(User selectedUser) {
        // The session holds the chosen user before MainActivity is started.
        userSession.switchUser(selectedUser);
        startActivity(MainActivity.createIntent(this));
    }

    @Override
    public void onBackPressed() {
        // The default back action runs only when there was nothing left to pop.
        if (handleBackNavigation()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = SingleFrameBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViewModelProvider provider = new ViewModelProvider(this);
        userViewModel = provider.get(UserSessionViewModel.class);

        requestedTeamKey = getIntent().getStringExtra("EXTRA_REQUESTED_TEAM_KEY");
        requestedPhoneNumber = getIntent().getStringExtra("EXTRA_REQUESTED_PHONE_NUMBER");

        String teamKey = getIntent().getStringExtra("EXTRA_REFERRAL_TEAM_KEY");
        String userKey = getIntent().getStringExtra("EXTRA_REFERRAL_USER_KEY");

        // Attribution is saved only when both referral keys are present; any referrer the LiveData
        // emits is logged while this activity is started.
        InstallReferrerViewModel viewModel = provider.get(InstallReferrerViewModel.class);
        if (teamKey != null && userKey != null) {
            viewModel.saveAttribution(teamKey, userKey);
        }
        viewModel.getReferrerLive().observe(this, referrer -> NewUserActivity.logInstallReferrer((InstallReferrer) referrer));

        // The first fragment is added without a back-stack entry, so it is the base that
        // handleBackNavigation never pops.
        if (savedInstanceState == null) {
            Fragment fragment = createInitialFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.frame, fragment)
                    .commit();
        }
    }

    @Override
    public void onSkipped() {
        // Returns to the phone-number entry and keeps it on the stack.
        getSupportFragmentManager().popBackStack("BACK_STACK_INPUT_PHONE_NUMBER", 0);
    }

    @Override
    public void onRequestLogin(ViewSet viewSet) {
        getSupportFragmentManager().popBackStack("BACK_STACK_INPUT_PHONE_NUMBER", 0);
        // Phone entry is kept and code entry is pushed above it, so back returns to the phone
        // number.
        replaceFragmentWithBackStackAndElements(VerifyCodeFragment.newInstance(), "BACK_STACK_INPUT_SECURE_CODE", viewSet);
    }

    @Override
    public void onOpenTeamDetails(ViewSet viewSet) {
        replaceFragmentWithBackStackAndElements(CreatePasswordFragment.newInstance(), "BACK_STACK_PASSWORD_CREATE", viewSet);
    }

    @Override
    public void navigateUp () {
        getSupportFragmentManager().popBackStack("BACK_STACK_INPUT_PHONE_NUMBER", 0);
    }

    @Override
    public boolean onBusinessListLoaded (TeamListState state, ViewSet viewSet) {
        // Returns false when a login starts and the current screen stays, and true when it has
        // navigated elsewhere. For example, with the skip flag on and zero members it pushes
        // sign-up. With a requested team key but no match, it swaps in the business list without a
        // new entry. Otherwise it pushes the list.
        TeamMember member = selectMatchingAccount(state);

        if (member != null) {
            userViewModel.loginTeamUser(member.getTeamUser());
            return false;
        } else {
            if (userViewModel.isSkipLoginPrompt() && state.getMemberCount() == 0) {
                replaceFragmentWithBackStackAndElements(BusinessSignUpFragment.newInstance(), "BACK_STACK_CREATE_BUSINESS", viewSet);
                return true;
            }

            if (requestedTeamKey != null) {
                // Replace the current entry with the business list
                getSupportFragmentManager().popBackStack();
                replaceFragmentWithElements(BusinessListFragment.newInstance(), viewSet);
                return true;
            } else {
                replaceFragmentWithBackStackAndElements(BusinessListFragment.newInstance(), "BACK_STACK_SELECT_BUSINESS", viewSet);
                return true;
            }
        }
    }

    @Override
    public void navigateToLogIn() {
        replaceFragmentWithBackStack(PhoneNumberFragment.newInstance(), "BACK_STACK_INPUT_PHONE_NUMBER");
    }

    @Override
    public void navigateToNext (ViewSet viewSet) {
        startActivity(MainActivity.createIntent(this));
        Analytics.logEvent3("auth_completed_successfully");
    }

    /**
     * Pops one back stack entry if there is any and hides the keyboard.
     *
     * @return true if the back stack was empty, false if an entry was popped
     */
    private boolean handleBackNavigation() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            hideKeyboard();
            return false;
        } else {
            hideKeyboard();
            return true;
        }
    }

    private void hideKeyboard() {
        View v = getCurrentFocus();
        // Only an EditText with focus has its keyboard hidden; any other focused view is left
        // alone.
        if (v instanceof EditText) {
            ViewUtils.hideKeyboard(v);
        }
    }
}
