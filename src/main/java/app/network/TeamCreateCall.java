/*
 * Sends a TeamCreateRequest as JSON to the create path of the team id given at construction,
 * authenticated with the supplied credentials, and returns the parsed TeamCreateResponse. A
 * team_exists error body reaches the caller as a TeamExistsException thrown from
 * ServerRequest.execute.
 */
package app.network;

import android.content.Context;

import app.auth.Credentials;
import app.injection.AppSettings;
import app.network.http.HttpException;

import com.allator.probuild.app.data.server.requests.TeamCreateRequest;
import com.allator.probuild.app.data.server.responses.TeamCreateResponse;

import java.io.UnsupportedEncodingException;

public class TeamCreateCall
        extends ServerRequest {
    private final String teamId;

    public TeamCreateCall(Context context, AppSettings appSettings, Credentials credentials, String string) {
        super(context, appSettings, credentials);
        // String.format places this id into the path without escaping it.
        this.teamId = string;
    }

    @Override
    protected Object doRequest(Object object) throws HttpException, UnsupportedEncodingException {
        return this.createTeam((TeamCreateRequest)object);
    }

    protected TeamCreateResponse createTeam(TeamCreateRequest teamCreateRequest) throws HttpException, UnsupportedEncodingException {
        return (TeamCreateResponse)this.createRequestBuilder().path(String.format("/api/v1/teams/%s/create", this.teamId)).asJson().body(teamCreateRequest).execute(TeamCreateResponse.class);
    }
}
