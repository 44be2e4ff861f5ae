package app.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.allator.probuild.app.data.server.ServiceError;
import com.allator.probuild.app.data.server.requests.DeviceRequestCodeRequest;
import com.allator.probuild.app.data.server.requests.DeviceVerifyCodeRequest;
import com.allator.probuild.app.data.server.responses.DeviceRequestCodeResponse;
import com.allator.probuild.app.data.server.responses.DeviceVerifyCodeResponse;
import com.allator.probuild.app.util.JsonUtils;
import localbackend.LocalBackend;
import org.junit.Test;

/** The sign-in code the local backend issues leads on; a wrong one comes back as its error code. */
public class LocalSignInCodeTest {

    private static HttpRequest.Builder call(String baseUrl, String path) {
        return new HttpRequest.Builder().baseUrl(baseUrl).connectTimeout(5000).readTimeout(60000)
                .converter(new GsonConverter()).path(path).asJson();
    }

    @Test
    public void issuedCodeVerifiesAndWrongCodeIsRefused() throws Exception {
        String baseUrl = LocalBackend.start();
        DeviceRequestCodeRequest request = new DeviceRequestCodeRequest();
        request.setCountryCode("US");
        request.setPhoneNumber("+12025550147");
        DeviceRequestCodeResponse device = (DeviceRequestCodeResponse) call(baseUrl, "/api/v1/devices/request_secure_code")
                .body(request).execute(DeviceRequestCodeResponse.class);
        String verifyPath = String.format("/api/v1/devices/%s/verify_secure_code", device.getDeviceKey());

        DeviceVerifyCodeRequest wrong = new DeviceVerifyCodeRequest();
        wrong.setSecureCode("000000");
        try {
            call(baseUrl, verifyPath).body(wrong).execute(DeviceVerifyCodeResponse.class);
            fail("a wrong code must be refused");
        } catch (HttpException e) {
            assertEquals(400, e.getCode());
            ServiceError error = (ServiceError) JsonUtils.fromJsonString(e.getBody(), ServiceError.class);
            assertEquals("invalid_access_code", error.getError());
        }

        DeviceVerifyCodeRequest right = new DeviceVerifyCodeRequest();
        right.setSecureCode("123456");
        DeviceVerifyCodeResponse verified = (DeviceVerifyCodeResponse) call(baseUrl, verifyPath)
                .body(right).execute(DeviceVerifyCodeResponse.class);
        assertNotNull(verified.getDeviceToken());
        assertNotNull(verified.getUserKey());
    }
}
