package app.referrer;

import android.content.Context;

import com.allator.probuild.app.data.SecretPair;
import com.allator.probuild.app.data.attribution.Attribution;
import com.allator.probuild.app.data.attribution.InstallReferrer;
import com.allator.probuild.app.data.server.requests.AttributionCreateRequest;
import com.allator.probuild.app.model.users.SecureInfo;
import com.allator.probuild.app.util.DateTimeUtils;
import com.allator.probuild.app.util.PushIdGenerator;
import com.allator.probuild.app.util.SecretCrypto;

import java.util.Date;
import java.util.HashMap;

import app.injection.AppSettings;
import app.network.AttributionCreateCall;
import tasks.CancelToken;

/**
 * Uploads one install referrer as an attribution (run off the main thread, wrapped in a
 * CancellableTask by AttributionUploadWorker). A referral link's team makes it a referral
 * attribution, anything else a store one; the referrer's data and times go in its data map. Like
 * the device code request, it carries a fresh public key and a signature over the fixed check
 * string.
 */
public final class ReferrerUploadRequest extends CancelToken {

    private final Context context;
    private final AppSettings settings;
    private final InstallReferrer referrer;

    public ReferrerUploadRequest(Context context, AppSettings settings, InstallReferrer referrer) {
        this.context = context;
        this.settings = settings;
        this.referrer = referrer;
    }

    @Override
    public Object call() throws Exception {
        HashMap<String, Object> data = new HashMap<>(referrer.getReferrerData());
        if (referrer.getReferrerClickTimestampSeconds() != null) {
            data.put("referrerClickTimestampSeconds", referrer.getReferrerClickTimestampSeconds());
        }
        if (referrer.getInstallBeginTimestampSeconds() != null) {
            data.put("installBeginTimestampSeconds", referrer.getInstallBeginTimestampSeconds());
        }
        if (referrer.getReferralTeamKey() != null) {
            data.put("referralTeamKey", referrer.getReferralTeamKey());
        }
        if (referrer.getReferralUserKey() != null) {
            data.put("referralUserKey", referrer.getReferralUserKey());
        }
        String type = referrer.getReferralTeamKey() != null
                ? Attribution.Companion.getTYPE_REFERRAL()
                : Attribution.Companion.getTYPE_GOOGLE();

        AttributionCreateRequest request = new AttributionCreateRequest();
        request.setAttribution(new Attribution(type, DateTimeUtils.formatIso8601(new Date()), data));
        SecretPair secretPair = SecureInfo.generateSecretPair();
        request.setEncryptionCheck(SecretCrypto.signData(secretPair.getPrivateSecret(), "plaintext"));
        request.setPublicSecret(SecretCrypto.encodePublicSecret(secretPair.getPublicSecret()));

        String attributionKey = settings.getAttributionKey();
        if (attributionKey == null) {
            attributionKey = PushIdGenerator.generatePushId();
        }
        return new AttributionCreateCall(context, settings, attributionKey).execute(request);
    }
}
