/*
 * Fetches the active user list for the user id given at construction, using the supplied
 * credentials and no request body, and returns the parsed UserActiveListResponse.
 */
package app.network;

import android.content.Context;

import app.auth.Credentials;
import app.injection.AppSettings;
import app.network.http.HttpException;

import com.allator.probuild.app.data.server.responses.UserActiveListResponse;

import java.io.UnsupportedEncodingException;

public class UserActiveListCall
        extends ServerRequest {
    private final String userId;

    public UserActiveListCall(Context context, AppSettings appSettings, Credentials credentials, String string) {
        super(context, appSettings, credentials);
        this.userId = string;
    }

    @Override
    protected Object doRequest(Object object) throws HttpException, UnsupportedEncodingException {
        // The argument is cast to Void, so only null is accepted; the no-argument execute passes
        // exactly that.
        return this.getActiveUsers((Void)object);
    }

    protected UserActiveListResponse getActiveUsers(Void void_) throws HttpException, UnsupportedEncodingException {
        return (UserActiveListResponse)this.createRequestBuilder().path(String.format("/api/v1/users/%s/active_list", this.userId)).asJson().withoutBody().execute(UserActiveListResponse.class);
    }
}
