// Stand-in for the Google Maps renderer (a device-side Play services module that Robolectric lacks; GUIDE decision 12).
// play-services-maps' own GoogleMap, Marker, Polyline, Projection, CameraUpdateFactory and BitmapDescriptorFactory
// run unchanged over it: it answers their delegate interfaces with a plain map that draws nothing. It keeps a camera
// (target and zoom over a Web Mercator projection of the map view's size), the markers and polylines added with
// their options, and calls the app's listeners as the renderer would: map loaded at once, camera idle after each
// move, marker clicks through click(). Only the members that the app and maps-utils call; the others answer
// defaults. LocalServices hands it to SupportMapFragment.getMapAsync for the start and the tests, and puts its
// creator where the map library keeps the loaded module's (install).
package localdevice;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzcc;
import com.google.android.gms.maps.internal.zzf;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public final class MapsRendererStandIn {
    private static final Map<GoogleMap, MapsRendererStandIn> MAPS = new HashMap<>();
    private static int nextId;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Object> listeners = new HashMap<>();
    /** The markers on the map, by id: their options as added, then as changed. */
    private final Map<String, MarkerOptions> markers = new HashMap<>();
    private final Map<String, Object> markerTags = new HashMap<>();
    private final Map<String, Object> markerDelegates = new HashMap<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;
    private int paddingTop;
    private int paddingBottom;

    /** The view the map is drawn in (its fragment's), whose size the projection takes once it is laid out. */
    private final Supplier<View> view;

    private MapsRendererStandIn(Supplier<View> view) {
        this.view = view;
    }

    private int width() {
        View shown = view.get();
        return shown != null && shown.getWidth() > 0 ? shown.getWidth() : 1080;
    }

    private int height() {
        View shown = view.get();
        return shown != null && shown.getHeight() > 0 ? shown.getHeight() : 1920;
    }

    /** What MapsInitializer sets up once the renderer is loaded: the camera-update and bitmap factories. */
    public static synchronized void initialize() {
        CameraUpdateFactory.zza(cameraUpdates());
        BitmapDescriptorFactory.zza(bitmaps());
    }

    private static ICameraUpdateFactoryDelegate cameraUpdates() {
        return proxy(ICameraUpdateFactoryDelegate.class, (method, args) -> ObjectWrapper.wrap(new Object[]{method.getName(), args}));
    }

    private static com.google.android.gms.internal.maps.zzk bitmaps() {
        return proxy(com.google.android.gms.internal.maps.zzk.class,
                (method, args) -> ObjectWrapper.wrap(args != null && args.length > 0 ? args[0] : method.getName()));
    }

    /**
     * The renderer module's creator, which the map library loads from Play services once their availability check
     * passes (MapsInitializer, SupportMapFragment): it hands out the factories above and, for a map fragment, a
     * delegate whose view is a plain frame (the map draws nothing; getMapAsync hands out a map of this renderer).
     * The library keeps the loaded creator in zzcc's field, where it is put.
     */
    public static synchronized void install() {
        zzf creator = proxy(zzf.class, (method, args) -> {
            switch (method.getName()) {
                case "zzd": return 1; // the legacy renderer, which has no native code to load early
                case "zze": return cameraUpdates();
                case "zzj": return bitmaps();
                case "zzf": return proxy(IMapFragmentDelegate.class, (call, params) -> call.getName().equals("onCreateView")
                        ? ObjectWrapper.wrap(new FrameLayout(((LayoutInflater) ObjectWrapper.unwrap((IObjectWrapper) params[0])).getContext()))
                        : defaultOf(call.getReturnType()));
                default: return defaultOf(method.getReturnType());
            }
        });
        try {
            Field loaded = zzcc.class.getDeclaredField("zzc");
            loaded.setAccessible(true);
            loaded.set(null, creator);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new map on this renderer, as getMapAsync hands it to the app. */
    public static synchronized GoogleMap createMap(Supplier<View> view) {
        initialize();
        MapsRendererStandIn renderer = new MapsRendererStandIn(view);
        GoogleMap map = new GoogleMap(proxy(IGoogleMapDelegate.class, renderer::onMap));
        MAPS.put(map, renderer);
        return map;
    }

    /** The positions and titles of the markers shown on a map of this renderer. */
    public static synchronized List<MarkerOptions> markers(GoogleMap map) {
        MapsRendererStandIn renderer = MAPS.get(map);
        List<MarkerOptions> out = new ArrayList<>();
        if (renderer != null) {
            for (MarkerOptions options : renderer.markers.values()) {
                if (options.isVisible()) out.add(options);
            }
        }
        return out;
    }

    /** A tap on the marker with this position, as the renderer reports it to the map's marker click listener. */
    public static boolean click(GoogleMap map, LatLng position) {
        MapsRendererStandIn renderer = MAPS.get(map);
        Object listener = renderer.listeners.get("setOnMarkerClickListener");
        for (Map.Entry<String, MarkerOptions> entry : renderer.markers.entrySet()) {
            if (entry.getValue().getPosition().equals(position) && listener != null) {
                return (Boolean) call(listener, "zzb", renderer.markerDelegates.get(entry.getKey()));
            }
        }
        return false;
    }

    private Object onMap(Method method, Object[] args) {
        String name = method.getName();
        switch (name) {
            case "getCameraPosition":
                return new CameraPosition(target, zoom, 0, 0);
            case "getMaxZoomLevel":
                return 21f;
            case "getMinZoomLevel":
                return 2f;
            case "getProjection":
                return proxy(IProjectionDelegate.class, this::onProjection);
            case "getUiSettings":
                return proxy(IUiSettingsDelegate.class, (m, a) -> defaultOf(m.getReturnType()));
            case "setPadding":
                paddingTop = (Integer) args[1];
                paddingBottom = (Integer) args[3];
                return null;
            case "moveCamera":
            case "animateCamera":
                move((Object[]) ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                return null;
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                move((Object[]) ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                Object callback = args[args.length - 1];
                if (callback != null) main.post(() -> call(callback, "zzb"));
                return null;
            case "addMarker":
                return addMarker((MarkerOptions) args[0]);
            case "addPolyline":
                return addPolyline((PolylineOptions) args[0]);
            case "clear":
                markers.clear();
                return null;
            case "setOnMapLoadedCallback":
                // The tiles of a map that draws nothing are loaded at once.
                if (args[0] != null) main.post(() -> call(args[0], "zzb"));
                return null;
            default:
                if (name.startsWith("setOn") && args != null && args.length == 1) {
                    listeners.put(name, args[0]);
                }
                return defaultOf(method.getReturnType());
        }
    }

    private Object addMarker(MarkerOptions options) {
        String id = "m" + (nextId++);
        markers.put(id, options);
        Object delegate = proxy(com.google.android.gms.internal.maps.zzaj.class, (method, args) -> {
            MarkerOptions current = markers.get(id);
            switch (method.getName()) {
                case "zzj": return current != null ? current.getPosition() : options.getPosition();
                case "zzk": return id;
                case "zzl": return options.getSnippet();
                case "zzm": return options.getTitle();
                case "zzi": return ObjectWrapper.wrap(markerTags.get(id));
                case "zzz": markerTags.put(id, ObjectWrapper.unwrap((IObjectWrapper) args[0])); return null;
                case "zzw": if (current != null) current.position((LatLng) args[0]); return null;
                case "zzA": options.title((String) args[0]); return null;
                case "zzy": options.snippet((String) args[0]); return null;
                case "zzB": options.visible((Boolean) args[0]); return null;
                case "zzp": options.alpha((Float) args[0]); return null;
                case "zzI": return options.isVisible();
                case "zzd": return options.getAlpha();
                case "zzo": markers.remove(id); markerTags.remove(id); markerDelegates.remove(id); return null;
                case "zzg": return id.hashCode();
                case "zzE": return args[0] != null && id.equals(call(args[0], "zzk"));
                default: return defaultOf(method.getReturnType());
            }
        });
        markerDelegates.put(id, delegate);
        return delegate;
    }

    private Object addPolyline(PolylineOptions options) {
        String id = "p" + (nextId++);
        List<LatLng> points = new ArrayList<>(options.getPoints());
        Object[] tag = new Object[1];
        return proxy(com.google.android.gms.internal.maps.zzar.class, (method, args) -> {
            switch (method.getName()) {
                case "zzl": return id;
                case "zzn": return new ArrayList<>(points);
                case "zzw": points.clear(); points.addAll((List<LatLng>) args[0]); return null;
                case "zzi": return ObjectWrapper.wrap(tag[0]);
                case "zzz": tag[0] = ObjectWrapper.unwrap((IObjectWrapper) args[0]); return null;
                case "zzh": return id.hashCode();
                case "zzD": return args[0] != null && id.equals(call(args[0], "zzl"));
                default: return defaultOf(method.getReturnType());
            }
        });
    }

    /** Applies a camera update made by the factory above, then tells the map's idle listener. */
    private void move(Object[] update) {
        String kind = (String) update[0];
        Object[] a = (Object[]) update[1];
        switch (kind) {
            case "newCameraPosition":
                target = ((CameraPosition) a[0]).target;
                zoom = ((CameraPosition) a[0]).zoom;
                break;
            case "newLatLng":
                target = (LatLng) a[0];
                break;
            case "newLatLngZoom":
                target = (LatLng) a[0];
                zoom = (Float) a[1];
                break;
            case "newLatLngBounds":
                fit((LatLngBounds) a[0], width(), height() - paddingTop - paddingBottom, (Integer) a[1]);
                break;
            case "newLatLngBoundsWithSize":
                fit((LatLngBounds) a[0], (Integer) a[1], (Integer) a[2], (Integer) a[3]);
                break;
            case "scrollBy":
                double[] center = world(target, zoom);
                target = latLng(center[0] + (Float) a[0], center[1] + (Float) a[1], zoom);
                break;
            case "zoomIn":
                zoom = clamp(zoom + 1);
                break;
            case "zoomOut":
                zoom = clamp(zoom - 1);
                break;
            case "zoomTo":
                zoom = clamp((Float) a[0]);
                break;
            default:
                zoom = clamp(zoom + (Float) a[0]);
        }
        Object idle = listeners.get("setOnCameraIdleListener");
        if (idle != null) main.post(() -> call(idle, "zzb"));
    }

    private void fit(LatLngBounds bounds, int width, int height, int padding) {
        target = bounds.getCenter();
        double[] ne = world(bounds.northeast, 0);
        double[] sw = world(bounds.southwest, 0);
        double spanX = Math.max(Math.abs(ne[0] - sw[0]), 1e-9);
        double spanY = Math.max(Math.abs(sw[1] - ne[1]), 1e-9);
        double fitX = Math.log(Math.max(width - 2 * padding, 1) / spanX) / Math.log(2);
        double fitY = Math.log(Math.max(height - 2 * padding, 1) / spanY) / Math.log(2);
        zoom = clamp((float) Math.min(fitX, fitY));
    }

    private Object onProjection(Method method, Object[] args) {
        switch (method.getName()) {
            case "toScreenLocation":
            case "toScreenLocationWithAltitude":
                double[] point = world((LatLng) args[0], zoom);
                double[] center = world(target, zoom);
                return ObjectWrapper.wrap(new Point((int) Math.round(point[0] - center[0] + width() / 2.0),
                        (int) Math.round(point[1] - center[1] + height() / 2.0)));
            case "fromScreenLocation":
                Point screen = (Point) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                return fromScreen(screen.x, screen.y);
            case "getVisibleRegion":
                LatLng nearLeft = fromScreen(0, height());
                LatLng nearRight = fromScreen(width(), height());
                LatLng farLeft = fromScreen(0, 0);
                LatLng farRight = fromScreen(width(), 0);
                return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
            default:
                return defaultOf(method.getReturnType());
        }
    }

    private LatLng fromScreen(double x, double y) {
        double[] center = world(target, zoom);
        return latLng(center[0] + x - width() / 2.0, center[1] + y - height() / 2.0, zoom);
    }

    /** Web Mercator pixels of a 256-pixel world tile scaled by the zoom. */
    private static double[] world(LatLng latLng, float zoom) {
        double size = 256 * Math.pow(2, zoom);
        double sin = Math.min(Math.max(Math.sin(Math.toRadians(latLng.latitude)), -0.9999), 0.9999);
        return new double[]{(latLng.longitude + 180) / 360 * size,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    private static LatLng latLng(double x, double y, float zoom) {
        double size = 256 * Math.pow(2, zoom);
        double longitude = x / size * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(latitude, longitude);
    }

    private static float clamp(float zoom) {
        return Math.min(Math.max(zoom, 2f), 21f);
    }

    private static Object call(Object target, String name, Object... args) {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    // The app's listeners reach the renderer wrapped in the library's package-private binder classes.
                    method.setAccessible(true);
                    return method.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    private static Object defaultOf(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == long.class) return 0L;
        return null;
    }

    private interface Answer {
        Object answer(Method method, Object[] args) throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "asBinder": return null;
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                case "toString": return type.getSimpleName() + "@stand-in";
                default: return answer.answer(method, args);
            }
        });
    }
}
