// Stand-in for the Play Store's billing service (a device service that Robolectric lacks; GUIDE decision 12).
// The real Play Billing library binds it (com.android.vending.billing.InAppBillingService.BIND) and finds it in
// this binder as its local interface. The store lists the two pro plans that the app asks for, with their prices;
// it answers unpaid: the team holds no purchase, a purchase flow is refused (BILLING_UNAVAILABLE, with a debug
// message) and nothing is acknowledged. LocalServices registers it. The interface's names are those of the
// locked library version (billing 7.1.1).
package localdevice;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.internal.play_billing.zzaa;
import com.google.android.gms.internal.play_billing.zzac;
import com.google.android.gms.internal.play_billing.zzae;
import com.google.android.gms.internal.play_billing.zzag;
import com.google.android.gms.internal.play_billing.zzai;
import com.google.android.gms.internal.play_billing.zzak;
import com.google.android.gms.internal.play_billing.zzan;
import com.google.android.gms.internal.play_billing.zzap;
import com.google.android.gms.internal.play_billing.zzy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PlayBillingStandIn implements zzan {
    public static final String PACKAGE = "com.android.vending";
    public static final Intent BIND_INTENT = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(PACKAGE);
    public static final ComponentName COMPONENT = new ComponentName(PACKAGE, "com.android.vending.billing.InAppBillingService");
    public static final String REFUSED = "The Play Store stand-in sells nothing: the purchase is not made.";

    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ERROR = 6;

    /** The store's subscriptions: product id, plan name, billing period, price in micros. */
    private final Map<String, Object[]> catalogue = new LinkedHashMap<>();
    private final Binder binder = new Binder();

    public PlayBillingStandIn() {
        catalogue.put("pro.monthly.25", new Object[] {"Pro monthly", "P1M", 25_000_000L});
        catalogue.put("pro.yearly.25", new Object[] {"Pro yearly", "P1Y", 250_000_000L});
        binder.attachInterface(this, "com.android.vending.billing.IInAppBillingService");
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    private static Bundle response(int code, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        bundle.putString("DEBUG_MESSAGE", message);
        return bundle;
    }

    private String details(String productId, Object[] plan) throws JSONException {
        long micros = (Long) plan[2];
        JSONObject phase = new JSONObject()
                .put("formattedPrice", String.format(java.util.Locale.US, "$%.2f", micros / 1_000_000.0))
                .put("priceAmountMicros", micros).put("priceCurrencyCode", "USD")
                .put("billingPeriod", plan[1]).put("recurrenceMode", 1).put("billingCycleCount", 0);
        JSONObject offer = new JSONObject()
                .put("basePlanId", productId.replace('.', '-')).put("offerIdToken", "offer-" + productId)
                .put("offerTags", new JSONArray()).put("pricingPhases", new JSONArray().put(phase));
        return new JSONObject().put("productId", productId).put("type", "subs").put("title", plan[0])
                .put("name", plan[0]).put("description", plan[0]).put("packageName", PACKAGE)
                .put("subscriptionOfferDetails", new JSONArray().put(offer)).toString();
    }

    // Billing is supported at every API version (subscriptions and in-app), with or without extra params.
    @Override
    public int zza(int apiVersion, String packageName, String type) {
        return OK;
    }

    @Override
    public int zzy(int apiVersion, String packageName, String type) {
        return OK;
    }

    @Override
    public int zzc(int apiVersion, String packageName, String type, Bundle extraParams) {
        return OK;
    }

    // Product details: those of the asked ids that the store sells.
    @Override
    public Bundle zzl(int apiVersion, String packageName, String type, Bundle items, Bundle extraParams) {
        ArrayList<String> list = new ArrayList<>();
        ArrayList<String> ids = items.getStringArrayList("ITEM_ID_LIST");
        try {
            for (String id : ids == null ? new ArrayList<String>() : ids) {
                Object[] plan = catalogue.get(id);
                if (plan != null) list.add(details(id, plan));
            }
        } catch (JSONException e) {
            return response(ERROR, e.getMessage());
        }
        Bundle bundle = response(OK, "");
        bundle.putStringArrayList("DETAILS_LIST", list);
        return bundle;
    }

    @Override
    public Bundle zzk(int apiVersion, String packageName, String type, Bundle items) {
        return zzl(apiVersion, packageName, type, items, new Bundle());
    }

    // Owned items: none, the team has bought nothing.
    private static Bundle noPurchases() {
        Bundle bundle = response(OK, "");
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        return bundle;
    }

    @Override
    public Bundle zzi(int apiVersion, String packageName, String type, String continuationToken) {
        return noPurchases();
    }

    @Override
    public Bundle zzj(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return noPurchases();
    }

    // Buy intents: refused, so no purchase flow starts and nothing is paid.
    @Override
    public Bundle zzf(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return response(BILLING_UNAVAILABLE, REFUSED);
    }

    @Override
    public Bundle zzg(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return response(BILLING_UNAVAILABLE, REFUSED);
    }

    @Override
    public Bundle zzh(int apiVersion, String packageName, String sku, String type, Bundle extraParams) {
        return response(BILLING_UNAVAILABLE, REFUSED);
    }

    // Acknowledge and consume: there is no purchase to act on.
    @Override
    public Bundle zzd(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) {
        return response(ERROR, "No such purchase.");
    }

    @Override
    public Bundle zze(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) {
        return response(ERROR, "No such purchase.");
    }

    // The library's newer calls (billing config, alternative billing, in-app messages) get no answer.
    @Override
    public void zzm(int apiVersion, String packageName, Bundle params, zzy listener) {
    }

    @Override
    public void zzn(int apiVersion, String packageName, Bundle params, zzaa listener) {
    }

    @Override
    public void zzo(int apiVersion, String packageName, Bundle params, zzac listener) {
    }

    @Override
    public void zzp(int apiVersion, String packageName, Bundle params, zzae listener) {
    }

    @Override
    public void zzq(int apiVersion, String packageName, Bundle params, zzag listener) {
    }

    @Override
    public void zzr(int apiVersion, String packageName, Bundle params, zzai listener) {
    }

    @Override
    public void zzs(int apiVersion, String packageName, Bundle params, zzak listener) {
    }

    @Override
    public void zzt(int apiVersion, String packageName, Bundle params, zzap listener) {
    }
}
