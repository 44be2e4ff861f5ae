/*
 * Base class for one-shot server calls: each subclass implements doRequest, and callers go through
 * execute. execute first fails with NoConnectionException when no network is connected. It then
 * tags the thread's traffic while doRequest runs. On an HttpException it tries to turn the
 * server's error body into a specific exception before rethrowing the original.
 * createRequestBuilder gives subclasses a builder preset with the server URL from settings,
 * timeouts, a Gson converter and, when credentials are present, Token authentication.
 */
package app.network;

import android.content.Context;
import android.net.TrafficStats;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.allator.probuild.app.data.server.ServiceError;
import com.allator.probuild.app.util.JsonUtils;
import com.allator.probuild.app.util.NetworkUtils;

import java.io.UnsupportedEncodingException;

import app.auth.Credentials;
import app.injection.AppSettings;
import app.network.http.GsonConverter;
import app.network.http.HttpException;
import app.network.http.HttpRequest;
import exceptions.AccountDeletedException;
import exceptions.AccountExistsException;
import exceptions.ChatNotFoundException;
import exceptions.ClockSkewException;
import exceptions.DeviceForbiddenException;
import exceptions.InvalidAccessCodeException;
import exceptions.InvalidDataException;
import exceptions.InvalidPhoneException;
import exceptions.NoConnectionException;
import exceptions.NotFoundException;
import exceptions.NotInvitedException;
import exceptions.SmsOverloadException;
import exceptions.TeamExistsException;
import lombok.SneakyThrows;

public abstract class ServerRequest {
    private final Context context;
    private final AppSettings settings;
    private final Credentials credentials;

    public ServerRequest(Context context, AppSettings settings, Credentials credentials) {
        // Only the application context is kept, so a request object never holds on to an Activity
        // context.
        this.context = context.getApplicationContext();
        this.settings = settings;
        this.credentials = credentials;
    }

    /**
     * Lombok's SneakyThrows lets the checked exception escape without a throws clause.
     */
    @SneakyThrows
    private void ensureNetworkAvailable() {
        if (!NetworkUtils.isNetworkConnected()) {
            throw new NoConnectionException();
        }
    }

    // Turns the server's error code into a typed exception; bodies that are not a service error are ignored.
    @SneakyThrows
    private void handleServiceError(HttpException httpException) {
        try {
            // A body that parses to null returns quietly. A JSON parse error is caught below and
            // also returns, so in both cases execute goes on to rethrow the plain HttpException.
            ServiceError serviceError = JsonUtils.fromJsonString(httpException.getBody(), ServiceError.class);
            if (serviceError == null) return;
            if (TextUtils.equals("invalid_phone", serviceError.getError())) throw new InvalidPhoneException(httpException);
            if (TextUtils.equals("invalid_access_code", serviceError.getError())) throw new InvalidAccessCodeException(httpException);
            if (TextUtils.equals("invalid_data", serviceError.getError())) throw new InvalidDataException(httpException);
            if (TextUtils.equals("device_forbidden", serviceError.getError())) throw new DeviceForbiddenException(httpException);
            if (TextUtils.equals("team_exists", serviceError.getError())) throw new TeamExistsException(httpException);
            if (TextUtils.equals("account_exists", serviceError.getError())) throw new AccountExistsException(httpException);
            if (TextUtils.equals("chat_not_found", serviceError.getError())) throw new ChatNotFoundException(httpException);
            if (TextUtils.equals("not_found", serviceError.getError())) throw new NotFoundException(httpException);
            if (TextUtils.equals("account_deleted", serviceError.getError())) throw new AccountDeletedException(httpException);
            if (TextUtils.equals("sms_overload", serviceError.getError())) throw new SmsOverloadException(httpException);
            if (TextUtils.equals("clock_skew", serviceError.getError())) throw new ClockSkewException(httpException);
            // Codes are compared in order as exact strings. An unknown or null code returns, so a
            // body naming an unlisted code leaves execute to rethrow the original HttpException.
            if (!TextUtils.equals("not_invited", serviceError.getError())) return;
            throw new NotInvitedException(httpException);
        } catch (JsonParseException jsonParseException) {
            return;
        }
    }

    protected HttpRequest.Builder createRequestBuilder() {
        // A new builder is made on every call, so the server URL is read from settings each time a
        // request is sent.
        HttpRequest.Builder builder = new HttpRequest.Builder().baseUrl(this.settings.getServerUrl()).connectTimeout(5000).readTimeout(60000).converter(new GsonConverter());
        // Without credentials the builder carries no auth scheme; the device and attribution calls
        // are sent this way.
        if (credentials != null) {
            builder.authScheme("Token").username(credentials.getUsername()).password(credentials.getPassword());
        }
        return builder;
    }

    public final Object execute() throws HttpException, UnsupportedEncodingException {
        return this.execute(null);
    }

    public final Object execute(Object object) throws HttpException, UnsupportedEncodingException {
        // The check runs before tagging, so a missing connection throws before traffic stats are
        // touched or doRequest is called.
        this.ensureNetworkAvailable();
        try {
            // Tags this thread's socket traffic for network statistics. The finally block clears
            // the tag whether doRequest returns or throws.
            TrafficStats.setThreadStatsTag(65280);
            return this.doRequest(object);
        } catch (HttpException httpException) {
            // Throws a typed exception when the body names a known error code; the original
            // HttpException is rethrown only if this returns normally.
            this.handleServiceError(httpException);
            throw httpException;
        } finally {
            TrafficStats.clearThreadStatsTag();
        }
    }

    /**
     * Receives the argument given to execute, or null from the no-argument execute, and returns
     * the parsed response object.
     */
    protected abstract Object doRequest(Object object) throws HttpException, UnsupportedEncodingException;
}
