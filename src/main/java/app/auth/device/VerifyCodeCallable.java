/*
 * Performs the second sign-in step. Using the device key from the code request, it sends the
 * user's code and the app's attribution key in a DeviceVerifyCodeRequest and returns the server's
 * user key and device token as a VerifyCodeResult.
 */
package app.auth.device;

import tasks.CancelToken;

import android.content.Context;

import com.allator.probuild.app.data.server.requests.DeviceVerifyCodeRequest;
import com.allator.probuild.app.data.server.responses.DeviceVerifyCodeResponse;
import app.injection.AppSettings;
import app.network.DeviceVerifyCodeCall;
import app.network.http.HttpException;
import exceptions.ValidationException;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VerifyCodeCallable extends CancelToken {

    private final static Logger logger = LoggerFactory.getLogger(VerifyCodeCallable.class);

    private final Context context;
    private final AppSettings client;
    private final String deviceKey;
    private final String secureCode;

    VerifyCodeCallable(Context ctx, AppSettings appSettings, String deviceKey, String secureCode) {
        this.context = ctx;
        this.client = appSettings;
        this.deviceKey = deviceKey;
        this.secureCode = secureCode;
    }

    @Override
    public VerifyCodeResult call() throws HttpException, UnsupportedEncodingException, ValidationException {

        // The key comes from DeviceAuthViewModel's in-memory field, which is null until a code
        // request has succeeded, so this guard stops a verify from being sent without one.
        if (this.deviceKey == null) {
            throw new ValidationException("Failed to retrieve device key on request.");
        }

        DeviceVerifyCodeRequest request = new DeviceVerifyCodeRequest();
        request.setAttributionKey(client.getAttributionKey());
        request.setSecureCode(this.secureCode);

        // The device key is passed to the call object, not the request body, which carries only
        // the attribution key and the code.
        DeviceVerifyCodeResponse response = (DeviceVerifyCodeResponse) new DeviceVerifyCodeCall(context, this.client, this.deviceKey)
                .execute(request);

        logger.info("DeviceVerifyCodeResponse: globalUserKey = " + response.getUserKey());

        final VerifyCodeResult result = new VerifyCodeResult();
        result.setUserKey(response.getUserKey());
        result.setDeviceToken(response.getDeviceToken());

        return result;
    }

}
