/*
 * Sends a UserLoginRequest as JSON to the login path of the user id given at construction and
 * returns the parsed UserLoginResponse. When the constructor's credentials are not null, the base
 * builder adds them as Token authentication.
 */
package app.network;

import android.content.Context;

import app.auth.Credentials;
import app.injection.AppSettings;
import app.network.http.HttpException;

import com.allator.probuild.app.data.server.requests.UserLoginRequest;
import com.allator.probuild.app.data.server.responses.UserLoginResponse;

import java.io.UnsupportedEncodingException;

public class UserLoginCall
        extends ServerRequest {
    private final String userId;

    public UserLoginCall(Context context, AppSettings appSettings, Credentials credentials, String string) {
        super(context, appSettings, credentials);
        this.userId = string;
    }

    @Override
    protected Object doRequest(Object object) throws HttpException, UnsupportedEncodingException {
        // An argument that is not a UserLoginRequest fails here with a ClassCastException before
        // any request is built.
        return this.loginUser((UserLoginRequest)object);
    }

    protected UserLoginResponse loginUser(UserLoginRequest userLoginRequest) throws HttpException, UnsupportedEncodingException {
        return (UserLoginResponse)this.createRequestBuilder().path(String.format("/api/v1/users/%s/login", this.userId)).asJson().body(userLoginRequest).execute(UserLoginResponse.class);
    }
}
