/*
 * Gives the UI one view model over three LiveData sources built on the same repository: the team
 * user list, the login controller and device authentication. Login and create actions each build a
 * DeviceState first and do nothing when it is null. Further calls, some of them under names such
 * as filterUsers, changePassword and refreshUsers, simply forward to the device auth model or the
 * team list. A country code list is built once from Country entries. tryStartLogin limits login
 * attempts to one per second.
 */
package com.allator.probuild.app.model.users;

import app.injection.AppSettings;

import android.app.Application;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.auth.Credentials;
import app.auth.device.DeviceAuthState;
import app.auth.device.DeviceAuthViewModel;
import app.country.Country;
import app.database.UserSessionManager;
import app.team.TeamListState;
import app.team.TeamViewModel;

import com.allator.probuild.R;
import com.allator.probuild.app.data.server.responses.TeamUser;
import com.allator.probuild.app.data.users.DeviceState;
import com.allator.probuild.app.data.users.UserLogInResult;

import java.util.ArrayList;
import java.util.List;

public class UserSessionViewModel extends ViewModel {

    private final Application application;
    private final AppSettings taskRunner;
    private final TeamViewModel userListLoader;
    private final LoginController loginController;
    private final DeviceAuthViewModel userRepository;
    /**
     * Filled once in the constructor and never changed afterwards.
     */
    private final MutableLiveData<List<CountryCode>> countryCodes = new MutableLiveData<>();

    // UI-local flags
    private boolean skipLoginPrompt;
    /**
     * Zero means no attempt yet, so the first tryStartLogin is never throttled.
     */
    private long lastAttemptMillis;

    public UserSessionViewModel(Application application, AppSettings taskRunner, UserSessionManager repository) {
        this.application = application;
        this.taskRunner = taskRunner;
        this.userListLoader = new TeamViewModel(repository);
        this.loginController = new LoginController(repository);
        this.userRepository = new DeviceAuthViewModel(repository);
        this.loadCountryCodes();
    }

    private void loadCountryCodes() {
        List<Country> countries = Country.getEntries();
        List<CountryCode> countryCodes = new ArrayList<>();
        for (Country country : countries) {
            countryCodes.add(new CountryCode(country.getCountryName(), country.getIsoCode(), country.getDialCode()));
        }
        // postValue hands the list to the main thread, so observers receive it asynchronously.
        this.countryCodes.postValue(countryCodes);
    }

    public void filterUsers(String code) {
        // Passes the entered code to device verification.
        userRepository.verifyCode(application, taskRunner, code);
    }

    public void refreshUsers() {
        // Cancels a running device verification.
        userRepository.cancelVerify();
    }

    public void createUser(String teamName, String firstName, String lastName, boolean passwordRequired) {
        DeviceState deviceState = userRepository.buildDeviceState();
        // A null device state means no create request is sent and no state is published.
        if (deviceState != null) {
            loginController.createUserOnServer(application, taskRunner, userRepository.createAuthorization(), deviceState, teamName, firstName, lastName, passwordRequired);
        }
    }

    public void onLoginReady() {
        DeviceAuthState userLoadState = userRepository.getValue();
        TeamListState value = userListLoader.getValue();
        boolean verified = userLoadState!=null && userLoadState.isAuthenticated();
        // Loads only when the device is authenticated and the team list state exists but is not
        // loaded yet; a null list state loads nothing.
        boolean notLoaded = value != null && !value.isLoaded();
        if (verified && notLoaded) {
            this.logInWithStoredKey();
        }
    }

    public Credentials getDeviceSecret() {
        return userRepository.createAuthorization();
    }

    public LiveData<TeamListState> getUserList() {
        return userListLoader;
    }

    public LiveData<List<CountryCode>> getCountryCodes() {
        return countryCodes;
    }

    public LiveData<DeviceAuthState> getUsers() {
        return userRepository;
    }

    public LiveData<UserLogInResult> getLoginState() {
        return loginController;
    }

    public boolean isSkipLoginPrompt() {
        return skipLoginPrompt;
    }

    public void loginTeamUser(TeamUser teamUser) {
        DeviceState deviceState = userRepository.buildDeviceState();
        if (deviceState != null) {
            loginController.startLogin(application, taskRunner, userRepository.createAuthorization(), deviceState, teamUser, null);
        }
    }

    public void completePasswordLogin(String password) {
        DeviceState deviceState = userRepository.buildDeviceState();
        // Needs a pending team user, parked by proceedLogin or requestPasswordForUser; the
        // password then reaches UserLoginCallable for key derivation.
        if (deviceState != null && loginController.getValue()!=null && loginController.getValue().getPendingTeamUser()!=null) {
            loginController.startLogin(application, taskRunner, userRepository.createAuthorization(), deviceState, loginController.getValue().getPendingTeamUser(), password);
        }
    }

    @Override
    protected void onCleared() {
        // Releases the team list loader when the view model is destroyed.
        userListLoader.release();
    }

    public void logInWithStoredKey() {
        // Loads the team list for the global user key of a freshly built device state.
        userListLoader.loadUsers(application, taskRunner, userRepository.createAuthorization(), userRepository.buildDeviceState().getGlobalUserKey());
    }

    public void changePassword(String countryCode, String phoneNumber) {
        userRepository.requestCode(application, taskRunner, countryCode, phoneNumber);
    }

    public boolean tryStartLogin() {
        // For example, last attempt at 10000 ms and now 10600 ms gives 600 < 1000, so a toast is
        // shown, false is returned and the timestamp is kept; at 11000 ms it proceeds.
        if (lastAttemptMillis != 0 && (System.currentTimeMillis() - lastAttemptMillis) < 1000L) {
            Toast.makeText(application, R.string.toast_one_second_login, Toast.LENGTH_SHORT).show();
            return false;
        }
        lastAttemptMillis = System.currentTimeMillis();
        // Requests a code for the country code and phone number held in settings.
        this.changePassword(taskRunner.getCountryCode(), taskRunner.getPhoneNumber());
        return true;
    }

    public void clearSession() {
        // Unlike clearUsersAndSelection, this also clears the device auth error.
        userRepository.reset();
        userRepository.clearError();
        userListLoader.refresh();
    }

    public void cancelPending() {
        userListLoader.clearError();
    }

    public void resetUserData() {
        userRepository.clearError();
        userListLoader.refresh();
    }

    public void clearLoginError() {
        loginController.clearError();
    }

    public void clearLoginState() {
        // Cancels both login tasks, drops the pending state and renews the session key.
        loginController.cancelLogin();
    }

    public void clearUsersAndSelection() {
        userRepository.reset();
        userListLoader.refresh();
    }

    public void requestPasswordForUser(TeamUser name) {
        DeviceState deviceState = userRepository.buildDeviceState();
        if (deviceState != null) {
            // Parks the user without starting a login; this is ignored while a login chain is
            // running.
            loginController.setPendingLogin(deviceState, name);
        }
    }

    public void setSkipLoginPrompt(boolean shown) {
        this.skipLoginPrompt = shown;
    }
}
