/*
 * Runs the device sign-in calls end to end under Robolectric against a backend started in the test
 * process. The test installs an AppContext instance and points the preferences at the backend's
 * URL before any call is made. It then requests a code and reuses the returned device key for both
 * verifications, first the refused code and then the accepted one.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import androidx.preference.PreferenceManager;
import app.injection.AppSettings;
import com.allator.probuild.app.AppContext;
import com.allator.probuild.app.data.server.ServiceError;
import com.allator.probuild.app.data.server.requests.DeviceRequestCodeRequest;
import com.allator.probuild.app.data.server.requests.DeviceVerifyCodeRequest;
import com.allator.probuild.app.data.server.responses.DeviceRequestCodeResponse;
import com.allator.probuild.app.data.server.responses.DeviceVerifyCodeResponse;
import com.allator.probuild.app.util.JsonUtils;
import exceptions.InvalidAccessCodeException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import localbackend.LocalBackend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sign-in through the app's own call classes: with the "serverLocal" setting on, the device-code
 * request and its verification go to the local backend; a wrong code comes back as the typed
 * exception, the issued one as the device's token.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSignInCallTest {

    /**
     * The calls ask NetworkUtils for connectivity, which reads AppContext's instance. Its onCreate
     * starts Firebase and Places, so here an AppContext is only attached to the test application's
     * context and set as the instance.
     */
    private static void installAppContext(Application application) throws Exception {
        AppContext appContext = new AppContext();
        // attachBaseContext is protected on ContextWrapper, so it is reached by reflection;
        // without a base context the AppContext has nothing to delegate its Context calls to.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(appContext, application);
        // The set call passes null as the receiver, which works only because the field is static.
        Field instance = AppContext.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, appContext);
    }

    @Test
    public void requestAndVerifyCodeThroughTheCallClasses() throws Exception {
        // start returns the base URL that the preferences below point the calls at.
        String baseUrl = LocalBackend.start();
        Application application = RuntimeEnvironment.getApplication();
        installAppContext(application);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
        // commit writes synchronously, unlike apply, so the AppSettings built on the next line
        // already sees both values.
        preferences.edit().putBoolean("serverLocal", true).putString("serverLocalUrl", baseUrl).commit();
        AppSettings settings = new AppSettings(application, preferences);
        // Confirms that the settings resolve to the local backend before any request goes out.
        assertEquals(baseUrl, settings.getServerUrl());

        DeviceRequestCodeRequest request = new DeviceRequestCodeRequest();
        request.setCountryCode("US");
        request.setPhoneNumber("+12025550147");
        // execute is not typed to this response, hence the cast.
        DeviceRequestCodeResponse device = (DeviceRequestCodeResponse)
                new DeviceRequestCodeCall(application, settings).execute(request);
        assertNotNull(device.getDeviceKey());

        DeviceVerifyCodeRequest wrong = new DeviceVerifyCodeRequest();
        // Any code other than the one the backend accepts; 123456 is accepted further down.
        wrong.setSecureCode("000000");
        try {
            new DeviceVerifyCodeCall(application, settings, device.getDeviceKey()).execute(wrong);
            // Reached only if execute returns normally, which fails the test.
            fail("a wrong code must be refused");
        } catch (InvalidAccessCodeException e) {
            assertEquals(400, e.getCode());
            // The exception keeps the raw response body, and that body parses as a ServiceError
            // naming the reason.
            ServiceError error = (ServiceError) JsonUtils.fromJsonString(e.getBody(), ServiceError.class);
            assertEquals("invalid_access_code", error.getError());
        }

        DeviceVerifyCodeRequest right = new DeviceVerifyCodeRequest();
        right.setSecureCode("123456");
        // The same device key ties this verification to the earlier code request.
        DeviceVerifyCodeResponse verified = (DeviceVerifyCodeResponse)
                new DeviceVerifyCodeCall(application, settings, device.getDeviceKey()).execute(right);
        // A verified device gets both a token and the key of its user.
        assertNotNull(verified.getDeviceToken());
        assertNotNull(verified.getUserKey());
    }
}
