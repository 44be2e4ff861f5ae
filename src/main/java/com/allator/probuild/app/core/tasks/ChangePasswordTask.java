package com.allator.probuild.app.core.tasks;

import android.content.Context;

import com.allator.probuild.app.core.errors.PasswordEncryptionException;
import com.allator.probuild.app.data.server.requests.AccountChangePasswordRequest;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.util.SecretCrypto;

import java.io.UnsupportedEncodingException;

import app.auth.UserCredentials;
import app.crypto2.CryptoException;
import app.injection.AppSettings;
import app.injection.ApplicationComponent;
import app.injection.BaseApplication;
import app.network.ServerRequest;
import app.network.http.HttpException;
import lib.async.task.Task;

/**
 * Changes a signed-in account's password (the task's one parameter): the account's private secret, encrypted with
 * a key derived from the new password and the account's salt, goes to the backend encrypted with the server's
 * public secret, as a login keeps a password-protected secret there, under the account's device credentials.
 */
public class ChangePasswordTask extends Task<String, Void, Void> {

    private final Context context;
    private final User account;

    public ChangePasswordTask(Context context, User account) {
        this.context = context;
        this.account = account;
    }

    @Override
    protected Void run(String password) throws Exception {
        AppSettings settings = ((ApplicationComponent) ((BaseApplication) context.getApplicationContext())
                .generatedComponent()).getDataStore();
        AccountChangePasswordRequest request = new AccountChangePasswordRequest();
        request.setPassword(password);
        try {
            String key = SecretCrypto.deriveAesKey(password, account.getPasswordSalt());
            String protectedSecret = SecretCrypto.encryptAesWithSecret(key, account.getSecureInfo().getUserPrivateSecret());
            request.setPrivateSecret(SecretCrypto.encryptWithPublicSecret(settings.getServerSecret().getPublicSecret(), protectedSecret));
        } catch (CryptoException e) {
            throw new PasswordEncryptionException(e);
        }
        new ServerRequest(context, settings, new UserCredentials(account)) {
            @Override
            protected Object doRequest(Object body) throws HttpException, UnsupportedEncodingException {
                return createRequestBuilder().path(String.format("/api/v1/users/%s/change_password", account.getUserKey()))
                        .asJson().body(body).execute(Object.class);
            }
        }.execute(request);
        return null;
    }
}
