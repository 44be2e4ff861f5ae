/*
 * Fetches the active users from the server for one query, using the given context, settings and
 * credentials. It logs the whole response as JSON and returns the response's user list.
 * TeamViewModel wraps it in a CancellableTask to run it.
 */
package app.team;

import app.auth.Credentials;
import app.network.http.HttpException;
import app.injection.AppSettings;
import app.network.UserActiveListCall;

import android.content.Context;

import com.allator.probuild.app.data.server.responses.UserActiveListResponse;
import com.allator.probuild.app.util.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tasks.CancelToken;

public final class TeamListLoader extends CancelToken {
    private static final Logger LOG = LoggerFactory.getLogger(TeamListLoader.class);
    private final Context context;
    private final AppSettings settings;
    private final String query;
    private final Credentials credentials;


    public TeamListLoader(Context context, AppSettings settings, Credentials credentials, String query) {
        this.context = context;
        this.settings = settings;
        this.credentials = credentials;
        this.query = query;
    }

    /**
     * Waits for execute() to return before reading the users. An HttpException or
     * UnsupportedEncodingException passes straight to the caller, and the list is returned as the
     * response holds it.
     */
    @Override
    public List call() throws HttpException, UnsupportedEncodingException {
        UserActiveListResponse usersResponse = (UserActiveListResponse) new UserActiveListCall(context, settings, credentials, query).execute();
        LOG.info("UserActiveListResponse: " + JsonUtils.toJson(usersResponse));
        return usersResponse.getUsers();
    }

}
