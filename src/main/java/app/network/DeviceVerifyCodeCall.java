/*
 * Sends a DeviceVerifyCodeRequest as JSON to the verify_secure_code path of the device id given at
 * construction, and returns the parsed DeviceVerifyCodeResponse. No credentials are passed, so the
 * request carries no Token authorization. The connectivity check, traffic tagging and error
 * mapping happen in ServerRequest.execute.
 */
package app.network;

import android.content.Context;

import app.injection.AppSettings;
import app.network.http.HttpException;

import com.allator.probuild.app.data.server.requests.DeviceVerifyCodeRequest;
import com.allator.probuild.app.data.server.responses.DeviceVerifyCodeResponse;

import java.io.UnsupportedEncodingException;

public class DeviceVerifyCodeCall
        extends ServerRequest {
    private final String deviceId;

    public DeviceVerifyCodeCall(Context context, AppSettings appSettings, String string) {
        super(context, appSettings, null);
        // String.format places this id into the path without escaping it.
        this.deviceId = string;
    }

    @Override
    protected Object doRequest(Object object) throws HttpException, UnsupportedEncodingException {
        return this.verifyDeviceCode((DeviceVerifyCodeRequest)object);
    }

    protected DeviceVerifyCodeResponse verifyDeviceCode(DeviceVerifyCodeRequest deviceVerifyCodeRequest) throws HttpException, UnsupportedEncodingException {
        return (DeviceVerifyCodeResponse)this.createRequestBuilder().path(String.format("/api/v1/devices/%s/verify_secure_code", this.deviceId)).asJson().body(deviceVerifyCodeRequest).execute(DeviceVerifyCodeResponse.class);
    }
}
