/*
 * Performs the first step of device sign-in. It rejects one placeholder number, fetches a Firebase
 * App Check token, generates a new secret pair, signs a fixed string with its private secret, and
 * sends the phone data, the encoded public secret and the signature in a DeviceRequestCodeRequest.
 * The device key and phone number from the response are returned, together with the locally
 * generated pair, in a RequestCodeResult.
 */
package app.auth.device;

import tasks.CancelToken;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.appcheck.AppCheckToken;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.allator.probuild.app.data.SecretPair;
import com.allator.probuild.app.data.server.requests.DeviceRequestCodeRequest;
import com.allator.probuild.app.data.server.responses.DeviceRequestCodeResponse;
import app.injection.AppSettings;
import app.core.Logger2;
import com.allator.probuild.app.model.users.SecureInfo;
import app.network.DeviceRequestCodeCall;
import app.network.http.HttpException;
import com.allator.probuild.app.util.SecretCrypto;
import com.allator.probuild.app.util.StringUtils;
import exceptions.ConfigException;
import app.crypto2.CryptoException;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RequestCodeCallable extends CancelToken {

    private final static Logger logger = LoggerFactory.getLogger(RequestCodeCallable.class);

    private final Context context;
    private final AppSettings client;
    private final String countryCode;
    private final String phoneNumber;

    RequestCodeCallable(Context ctx, AppSettings appSettings, String selectedCountryCode, String phoneNumber) {
        this.context = ctx;
        this.client = appSettings;
        this.countryCode = selectedCountryCode;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Tasks.await blocks until the token task finishes and throws if called on the main thread, so
     * call must run on a worker thread. Any failure is logged and yields null rather than stopping
     * the request. Passing false lets App Check return a cached token instead of forcing a
     * refresh.
     */
    private String fetchAppCheckToken() {
        try {
            AppCheckToken token = Tasks.await(FirebaseAppCheck.getInstance().getAppCheckToken(false));
            return token.getToken();
        } catch (Exception e) {
            Logger2.LoggerFacade.error(String.valueOf(e), e);
            return null;
        }
    }

    @Override
    public RequestCodeResult call() throws HttpException, UnsupportedEncodingException, CryptoException, ConfigException {

        // Checked before any network or crypto work, so this number fails at once with
        // ConfigException.
        if (TextUtils.equals(StringUtils.digitsOnly(this.phoneNumber),"5555555555")) {
            throw new ConfigException("Can't use fake phone number.");
        }

        // Null when the App Check token could not be fetched.
        String appCheckToken = fetchAppCheckToken();

        // Support phone number this install may be impersonating, if any.
        String supportImpersonationNumber = client.getImpersonationSupportPhoneNumber();

        // A new pair is made on every call. Only the public half is encoded into the request; the
        // private half signs the fixed string here and is kept in the result.
        SecretPair secretPair = SecureInfo.generateSecretPair();
        String vector = "plaintext";
        String encryptionCheckSigned = SecretCrypto.signData(secretPair.getPrivateSecret(), vector);

        DeviceRequestCodeRequest request = new DeviceRequestCodeRequest();
        request.setCountryCode(this.countryCode);
        request.setPhoneNumber(this.phoneNumber);

        request.setSubjectPublicKeyInfo(SecretCrypto.encodePublicSecret(secretPair.getPublicSecret()));

        request.setEncryptionCheckSigned(encryptionCheckSigned);

        request.setAppCheckToken(appCheckToken); // Provide the appCheckToken retrieved from the service.
        request.setAppCheckIgnore(false);
        // Send the impersonated support phone number along with the request.
        request.setImpersonationSupportPhoneNumber(TextUtils.isEmpty(supportImpersonationNumber) ? null : supportImpersonationNumber);

        // Ask the server to format the SMS text for Google's SMS format.
        request.setUseGoogleSmsFormat(true);

        DeviceRequestCodeResponse response = (DeviceRequestCodeResponse) new DeviceRequestCodeCall(context, this.client)
                .execute(request);

        logger.info("DeviceRequestCodeResponse: phoneNumber = " + response.getPhoneNumber());

        RequestCodeResult result = new RequestCodeResult();
        result.setSecretPair(secretPair);
        result.setDeviceKey(response.getDeviceKey());
        // The phone number comes from the response rather than from the input, so the view model
        // shows the server's form of it.
        result.setPhoneNumber(response.getPhoneNumber());

        return result;
    }

}
