/*
 * Sends a DeviceRequestCodeRequest as JSON to the fixed request_secure_code path and returns the
 * parsed DeviceRequestCodeResponse. The constructor passes null credentials, so no auth scheme is
 * added. The connectivity check and error mapping come from ServerRequest.execute.
 */
package app.network;

import android.content.Context;

import app.injection.AppSettings;
import app.network.http.HttpException;

import com.allator.probuild.app.data.server.requests.DeviceRequestCodeRequest;
import com.allator.probuild.app.data.server.responses.DeviceRequestCodeResponse;

import java.io.UnsupportedEncodingException;

public class DeviceRequestCodeCall
        extends ServerRequest {
    public DeviceRequestCodeCall(Context context, AppSettings appSettings) {
        super(context, appSettings, null);
    }

    @Override
    protected Object doRequest(Object object) throws HttpException, UnsupportedEncodingException {
        // execute passes its argument in as an Object, so anything other than a
        // DeviceRequestCodeRequest fails here with a ClassCastException.
        return this.requestDeviceCode((DeviceRequestCodeRequest)object);
    }

    protected DeviceRequestCodeResponse requestDeviceCode(DeviceRequestCodeRequest deviceRequestCodeRequest) throws HttpException, UnsupportedEncodingException {
        return (DeviceRequestCodeResponse)this.createRequestBuilder().path("/api/v1/devices/request_secure_code").asJson().body(deviceRequestCodeRequest).execute(DeviceRequestCodeResponse.class);
    }
}
