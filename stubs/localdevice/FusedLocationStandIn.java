// Stand-in for Play services' fused location provider (a device service that Robolectric lacks; GUIDE decision 12).
// A plain FusedLocationProviderClient over Android's own LocationManager (GPS provider), which Robolectric shadows:
// the last fix, the current fix, and updates relayed to the app's LocationCallback/LocationListener as
// LocationResults. Only the members that the app calls; the others throw. LocalServices hands it out in place of
// LocationServices.getFusedLocationProviderClient.
package localdevice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public final class FusedLocationStandIn {
    private final LocationManager locationManager;
    /** The app's callback or listener, by the LocationManager listener that relays to it. */
    private final Map<Object, LocationListener> relays = new HashMap<>();

    private FusedLocationStandIn(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** A FusedLocationProviderClient answered by this stand-in. */
    public static FusedLocationProviderClient create(Context context) {
        FusedLocationStandIn standIn = new FusedLocationStandIn(context.getApplicationContext());
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getLastLocation":
                        case "getCurrentLocation":
                            // getCurrentLocation answers with the GPS provider's last known fix,
                            // which may be null, where Play services may compute a fresh one;
                            // neither call fuses other providers.
                            return Tasks.forResult(standIn.lastLocation());
                        case "requestLocationUpdates":
                            return standIn.requestUpdates(args);
                        case "removeLocationUpdates":
                            standIn.removeUpdates(args[0]);
                            return Tasks.forResult(null);
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        case "toString":
                            return "FusedLocationStandIn";
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    @SuppressLint("MissingPermission")
    private Location lastLocation() {
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    @SuppressLint("MissingPermission")
    private Object requestUpdates(Object[] args) {
        LocationRequest request = (LocationRequest) args[0];
        Object target = null;
        Looper looper = null;
        Executor executor = null;
        for (Object arg : args) {
            if (arg instanceof LocationCallback || arg instanceof com.google.android.gms.location.LocationListener) target = arg;
            else if (arg instanceof Looper) looper = (Looper) arg;
            else if (arg instanceof Executor) executor = (Executor) arg;
        }
        // Updates sent to a PendingIntent throw here, unlike Play services, which delivers them.
        if (target == null) throw new UnsupportedOperationException("requestLocationUpdates with a PendingIntent");
        removeUpdates(target);
        final Object receiver = target;
        LocationListener relay = location -> {
            if (receiver instanceof LocationCallback) {
                ((LocationCallback) receiver).onLocationResult(LocationResult.create(Collections.singletonList(location)));
            } else {
                ((com.google.android.gms.location.LocationListener) receiver).onLocationChanged(location);
            }
        };
        relays.put(target, relay);
        if (executor != null) {
            // Only the request's interval is passed on, with no minimum distance, so the request's
            // priority and minimum update distance, which Play services honours, are ignored.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getIntervalMillis(), 0f, executor, relay);
        } else {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getIntervalMillis(), 0f, relay,
                    looper != null ? looper : Looper.getMainLooper());
        }
        return Tasks.forResult(null);
    }

    private void removeUpdates(Object target) {
        LocationListener relay = relays.remove(target);
        if (relay != null) locationManager.removeUpdates(relay);
    }
}
