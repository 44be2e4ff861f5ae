/*
 * Builds a User when run as a CancelToken task. Identity fields come from DeviceState and
 * TeamUser, and the tokens and secret pairs go into the User's SecureInfo from DeviceState and
 * ServerLoginState.
 */
package com.allator.probuild.app.model.users;

import android.content.Context;

import com.allator.probuild.app.data.server.responses.TeamUser;
import com.allator.probuild.app.data.users.DeviceState;
import com.allator.probuild.app.data.users.ServerLoginState;

import app.crypto2.CryptoException;
import tasks.CancelToken;

public final class UserLoader extends CancelToken {

    private final DeviceState deviceState;
    private final TeamUser teamUser;
    private final ServerLoginState serverLoginState;
    private final Context context;

    public UserLoader(Context context, DeviceState deviceState, TeamUser teamUser, ServerLoginState serverLoginState) {
        this.context = context;
        this.deviceState = deviceState;
        this.teamUser = teamUser;
        this.serverLoginState = serverLoginState;
    }

    @Override
    public User call() throws CryptoException {
        User user = new User();
        user.setGlobalUserKey(deviceState.getGlobalUserKey());
        user.setPhoneNumber(deviceState.getPhoneNumber());
        user.setDeviceKey(deviceState.getDeviceKey());
        user.setTeamKey(teamUser.getTeamKey());
        user.setUserKey(teamUser.getUserKey());
        user.setPasswordSalt(teamUser.getPasswordSalt());
        user.setPasswordRequired(teamUser.isPasswordRequired());
        user.setPasswordSetup(teamUser.isPasswordRequired());

        // setupSecureInfo must run before the secret setters, because they write into the
        // SecureInfo it returns. The Context is used only here.
        final SecureInfo secureInfo = user.setupSecureInfo(context);
        secureInfo.setServerToken(deviceState.getDeviceToken());
        // The public and private halves come from the same device secret pair.
        secureInfo.setDevicePublicSecret(deviceState.getDeviceSecretPair().getPublicSecret());
        secureInfo.setDevicePrivateSecret(deviceState.getDeviceSecretPair().getPrivateSecret());
        secureInfo.setTeamSecret(serverLoginState.getTeamSecret());
        secureInfo.setFirebaseToken(serverLoginState.getFirebaseToken());
        // All three user secrets come from the login state's user secret, including the password
        // variant.
        secureInfo.setUserPublicSecret(serverLoginState.getUserSecret().getUserPublicSecret());
        secureInfo.setUserPrivateSecret(serverLoginState.getUserSecret().getUserPrivateSecret());
        secureInfo.setUserPrivateWithPasswordSecret(serverLoginState.getUserSecret().getUserPrivateWithPasswordSecret());
        return user;
    }



}
