/*
 * Drives team creation and user login, and publishes the progress to observers as a LiveData of
 * UserLogInResult snapshots. createUserOnServer runs a CreateTeamTask. On success, proceedLogin
 * either parks the returned user until a password arrives or starts the login chain at once.
 * startLogin runs UserLoginCallable, signs in to Firebase with the returned custom token, then
 * hands the pending device state, team user and server state to the repository. The fields are the
 * shared state across these steps, and every change ends in publishState, which copies them into a
 * new snapshot.
 */
package com.allator.probuild.app.model.users;

import tasks.CancellableTask;

import app.auth.Credentials;
import app.database.UserSessionManager;
import app.events.CreateTeamTask;
import app.injection.AppSettings;

import androidx.lifecycle.LiveData;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.allator.probuild.app.data.server.requests.UserLogin;
import com.allator.probuild.app.data.server.responses.TeamUser;
import com.allator.probuild.app.data.users.DeviceState;
import com.allator.probuild.app.data.users.ServerLoginState;
import com.allator.probuild.app.data.users.UserLogInResult;
import com.allator.probuild.app.util.PushIdGenerator;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"unchecked"})
class LoginController extends LiveData<UserLogInResult> {
    private static final Logger log = LoggerFactory.getLogger(LoginController.class);
    private final UserSessionManager repository;
    // Sent with every team creation request and replaced in cancelLogin, so a create started after
    // a cancel carries a new key.
    private String sessionKey = PushIdGenerator.generatePushId();

    // Tracks the team creation task; its running state feeds the create-network flag in
    // publishState.
    private CancellableTask loginCall;
    // Tracks the login chain; while it runs, setPendingLogin refuses changes and the login-network
    // flag is set.
    private CancellableTask loginTask;

    private DeviceState pendingDeviceState;
    private TeamUser pendingTeamUser;
    private ServerLoginState serverLoginState;
    private boolean loggedIn;
    private Exception exception;

    LoginController(UserSessionManager repository) {
        this.repository = repository;
        // Publishes an initial snapshot with everything null or false, so observers get a value
        // right away; setValue requires the main thread, so the controller must be built there.
        this.publishState();
    }

    void createUserOnServer(Context context, AppSettings settings, Credentials credentials, DeviceState deviceState, String teamName, String firstName, String lastName, boolean passwordRequired) {
        // Only one create request at a time.
        CancellableTask task = loginCall;
        // A create task that is still running makes this call a no-op; a finished one is simply
        // replaced.
        if (task != null && !task.isComplete())  {
            return;
        }
        // On success the result is cast to TeamUser and passed on with the same device state and
        // credentials.
        this.loginCall = CancellableTask.wrap(new CreateTeamTask(context, settings, credentials, teamName, firstName, lastName, passwordRequired, sessionKey))
                .addOnSuccessListener(user -> this.proceedLogin(deviceState, context, settings, credentials, (TeamUser) user))
                .addOnFailureListener(this::failLogin);
        this.publishState();
    }

    // Clears pending and server state after a create failure and keeps the exception for
    // observers; the login task is left alone.
    private void failLogin(Exception exception) {
        this.loggedIn = false;
        this.pendingDeviceState = null;
        this.pendingTeamUser = null;
        this.serverLoginState = null;
        this.exception = exception;
        this.publishState();
    }

    private void proceedLogin(DeviceState deviceState, Context context, AppSettings settings, Credentials credentials, TeamUser teamUser) {
        // A password-required user is only parked as pending, and login waits for a later
        // startLogin with a password. Any other user, including null, starts login with no
        // password, where UserLoginCallable rejects a null user with a ProtocolException.
        if (teamUser!=null && teamUser.isPasswordRequired()) {
            this.setPendingLogin(deviceState, teamUser);
        } else {
            this.startLogin(context, settings, credentials, deviceState, teamUser, null);
        }
    }

    void startLogin(Context context, AppSettings settings, Credentials credentials, DeviceState deviceState, TeamUser teamUser, String password) {
        // Returns false while a login chain is running, so a second call is ignored rather than
        // starting a parallel chain; on success it also stores the pending fields that
        // completeFirebaseAuth reads later.
        if (setPendingLogin(deviceState, teamUser)) {
            // Step order: the callable yields a ServerLoginState, signInWithToken stores it and
            // signs in with its token, and completeFirebaseAuth logs the user into the repository.
            // The extra login list is built now, from the repository's users at this moment.
            this.loginTask = CancellableTask.wrap(new UserLoginCallable(context, settings, credentials, deviceState, teamUser, password, this.buildLoginList()))
                    .chain(this::signInWithToken)
                    .chain(this::completeFirebaseAuth)
                    .addOnSuccessListener(user -> this.onLoginSucceeded((User) user))
                    .addOnFailureListener(this::onLoginFailed);
            this.publishState();
        }
    }

    // Returns one key-only UserLogin per repository user, or an empty list when there are none.
    private List buildLoginList() {
        // Users known to the repository are sent along with the login request.
        List<UserLogin> loginList = new ArrayList<>();
        for (User cachedUser : (List<User>) repository.getUsers()) {
            UserLogin userLogin = new UserLogin();
            userLogin.setTeamKey(cachedUser.getTeamKey());
            userLogin.setUserKey(cachedUser.getUserKey());
            loginList.add(userLogin);
        }
        return loginList;
    }

    private Task signInWithToken(Task<ServerLoginState> task) {
        // Stored and published before sign-in, because completeFirebaseAuth needs it for the
        // repository login.
        this.serverLoginState = task.getResult();
        this.publishState();
        return FirebaseAuth.getInstance().signInWithCustomToken(this.serverLoginState.getFirebaseToken());
    }

    private Task completeFirebaseAuth(Task<AuthResult> task) {
        AuthResult result = task.getResult();
        // The UID is only logged when present; the repository login goes ahead either way.
        if (result!=null && result.getUser()!=null) {
            log.info("FirebaseAuth completed with UID=" + task.getResult().getUser().getUid());
        }
        return this.repository.loginUser(this.pendingDeviceState, this.pendingTeamUser, this.serverLoginState);
    }

    private void onLoginSucceeded(User response) {
        log.info("Log in completed with globalUserKey=" + response.getGlobalUserKey() + " & phoneNumber=" + response.getPhoneNumber());
        // Success clears all pending state and any earlier error.
        this.loggedIn = true;
        this.pendingDeviceState = null;
        this.pendingTeamUser = null;
        this.serverLoginState = null;
        this.exception = null;
        this.publishState();
    }

    private void onLoginFailed(Exception e) {
        // Pending device state is cleared only by failures, success or cancel, so its absence
        // selects the generic message.
        if (this.pendingDeviceState!=null) {
            log.error("Log in error with globalUserKey=" + this.pendingDeviceState.getGlobalUserKey() + " & phoneNumber=" + this.pendingDeviceState.getPhoneNumber(), e);
        } else {
            log.error("Log in error on first callable.", e);
        }
        this.loggedIn = false;
        this.pendingDeviceState = null;
        this.pendingTeamUser = null;
        this.serverLoginState = null;
        this.exception = e;
        this.publishState();
    }

    private void publishState() {
        UserLogInResult result = new UserLogInResult();
        result.setPendingDeviceState(this.pendingDeviceState);
        result.setPendingTeamUser(this.pendingTeamUser);
        result.setServerLoginState(this.serverLoginState);
        result.setLoggedIn(this.loggedIn);
        result.setException(this.exception);
        // Each network flag is true only while its task exists, is not complete and is not
        // cancelled.
        result.setLoginNetworkInProgress(this.loginTask!=null && !this.loginTask.isComplete() && !this.loginTask.isCanceled());
        result.setCreateNetworkInProgress(this.loginCall !=null && !this.loginCall.isComplete() && !this.loginCall.isCanceled());
        this.setValue(result);
    }

    // Cancels and drops both tasks, so neither network flag stays set and the next create is not
    // blocked. It then takes a new session key.
    void cancelLogin() {
        this.resetPending();
        if (this.loginTask !=null) {
            this.loginTask.cancel();
            this.loginTask =null;
        }
        if (this.loginCall !=null) {
            this.loginCall.cancel();
            this.loginCall =null;
        }
        this.sessionKey = PushIdGenerator.generatePushId();
        this.publishState();
    }

    private void resetPending() {
        this.pendingDeviceState = null;
        this.pendingTeamUser = null;
        this.serverLoginState = null;
        this.loggedIn = false;
        this.exception = null;
    }

    // Removes only the error; pending login state is kept.
    void clearError() {
        this.exception = null;
        this.publishState();
    }

    // Also called directly when a password must be asked for before any login task is started.
    boolean setPendingLogin(DeviceState deviceState, TeamUser teamUser) {
        CancellableTask task = this.loginTask;
        if (task!=null && !task.isComplete() && !task.isCanceled()) {
            log.info("Can't update login pending state, login currently in progress.");
            return false;
        }
        this.pendingDeviceState = deviceState;
        this.pendingTeamUser = teamUser;
        this.publishState();
        return true;
    }
}
