/*
 * Sends an AttributionCreateRequest as a JSON body to the create path of the attribution id given
 * at construction, without credentials. The reply is parsed as a plain Response and then dropped,
 * so callers learn of success or failure only through exceptions from ServerRequest.execute.
 */
package app.network;

import android.content.Context;

import app.injection.AppSettings;
import app.network.http.HttpException;

import com.allator.probuild.app.data.server.requests.AttributionCreateRequest;
import com.allator.probuild.app.data.server.responses.Response;

import java.io.UnsupportedEncodingException;

public class AttributionCreateCall
        extends ServerRequest {
    private final String attributionId;

    public AttributionCreateCall(Context context, AppSettings appSettings, String string) {
        super(context, appSettings, null);
        // String.format places this value into the request path without escaping it.
        this.attributionId = string;
    }

    @Override
    protected Object doRequest(Object object) throws HttpException, UnsupportedEncodingException {
        return this.createAttribution((AttributionCreateRequest)object);
    }

    protected Void createAttribution(AttributionCreateRequest attributionCreateRequest) throws HttpException, UnsupportedEncodingException {
        this.createRequestBuilder().path(String.format("/api/v1/attribution/%s/create", this.attributionId)).asJson().body(attributionCreateRequest).execute(Response.class);
        return null;
    }
}
