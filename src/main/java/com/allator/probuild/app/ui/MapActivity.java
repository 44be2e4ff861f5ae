/*
 * Shows a Google Map of clustered items and overlays above an optional content pane, which holds a
 * timesheet detail, a project preview or nothing, depending on the launch extras. onCreate builds
 * the MapController and waits for the first layout, and setupContent attaches the map fragment.
 * onMapReady creates the overlay and cluster managers and wires the camera and marker listeners,
 * and onMapLoaded starts the controller. Camera work waits until isMapReady, which needs the map
 * object, a measured layout and loaded tiles. The shared state is mapVisibility, which positions
 * the top frame and button row; zoomChanged, which stops automatic fitting after a deliberate
 * camera move; and fitPending, which defers a fit until the camera is idle. Location updates run
 * from onStart to onStop and feed lastLocation for the my-location button.
 */
package com.allator.probuild.app.ui;

import com.allator.probuild.R;
import app.maps.cluster.ClusterItemManager;
import app.maps.cluster.MapClusterItem;
import app.maps.cluster.MapController;
import app.maps.cluster.MarkerItem;
import app.maps.cluster.OverlayManager;
import app.maps.cluster.PolylineItem;
import app.maps.cluster.MapOverlay;
import app.maps.cluster.UserMapItem;
import app.projects.ui.ProjectPreviewFragment;
import app.ui.injection.BooleanProvider;
import app.dialog.ClusterItemPickerDialogFragment;
import app.dialog.UserProfileFragment;
import app.fragments.TimesheetDetailFragment;
import app.injection.AppSettings;
import app.database.Analytics;
import app.database.UserSessionManager;
import app.database2.DatabasePaths;
import app.databinding.ActionFabBinding;
import com.allator.probuild.app.model.map.ClusterItemValue;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.model.users.UserAvatarLoader;
import com.allator.probuild.app.model.users.UserListItem;
import com.allator.probuild.app.util.DateTimeUtils;
import com.allator.probuild.app.util.DrawableTintUtils;
import com.allator.probuild.app.util.LocationUtils;
import com.allator.probuild.app.util.PermissionUtil;
import com.allator.probuild.app.util.ViewUtils;
import com.allator.probuild.barestorage.BareStorageManager;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers itself as the listener for the map, the cluster manager, the overlay manager, the
 * picker dialog, the back stack and its own MapController, so most public methods here are
 * callbacks.
 */
public class MapActivity
        extends MapActivityBase
        implements
            app.ui.injection.MapController, FragmentManager.OnBackStackChangedListener, View.OnClickListener,
            GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnMapLoadedCallback,
            OnMapReadyCallback, LocationListener, OverlayManager.ManagerListener,
            ClusterManager.OnClusterItemClickListener<MapClusterItem>, ClusterManager.OnClusterClickListener<MapClusterItem>,
            ClusterItemPickerDialogFragment.ClusterItemListener,
            MapController.MapItemListener
{
    /**
     * Used only to log the accuracy and time of each location fix.
     */
    private static final Logger logger = LoggerFactory.getLogger(MapActivity.class);

    private ActionFabBinding binding;

    @Inject
    AppSettings projectRepository;

    @Inject
    UserSessionManager userSession;

    /**
     * Injected and passed through to MapController; this class does not use it directly.
     */
    @Inject
    BareStorageManager localStorage;

    /**
     * Pixel size from map_top_padding, kept as a float so that computeTopOffset's division by 8
     * keeps fractions; computeBoundsAboveSheet also uses it as the height of the visible strip.
     */
    private float topPadding;
    /**
     * Bottom padding for the final newLatLngBounds in fitMapToItems, and the amount subtracted
     * when computeBoundsAboveSheet shifts corners down.
     */
    private int bottomPadding;
    /**
     * Applied once as the map's top padding in onMapReady.
     */
    private int mapTopInset;
    /**
     * Set whenever visibility changes and consumed by the next onCameraIdle, which fits to the
     * items and clears it.
     */
    private boolean fitPending;
    /**
     * Becomes true after the first global layout of topFrame; before that its width and height are
     * not measured, so bounds-based camera updates must wait.
     */
    private boolean layoutReady;
    /**
     * Set in onMapLoaded; together with googleMap and layoutReady it makes isMapReady true.
     */
    private boolean mapLoaded;
    /**
     * Expected range is about -1 to 1: at -1 or below the top frame is invisible and raised,
     * between -1 and 0 it fades in, from 0 up it is fully shown while the button row slides down
     * by up to its height. Saved across recreation.
     */
    private float mapVisibility;
    /**
     * True once the initial world view has been applied; saved so that a recreated activity does
     * not reset the camera.
     */
    private boolean zoomInitialized;
    /**
     * True after a gesture or any targeted camera animation; while true, refreshMapState skips
     * auto-fitting. Only the secondary FAB clears it.
     */
    private boolean zoomChanged;
    /**
     * One-way flag set when the my-location layer is turned on; centerOnUser refuses to move until
     * it is set.
     */
    private boolean locationEnabled;
    /**
     * Set only in plain map mode; holds the key of the item to center on once it shows up, and is
     * cleared after a successful center.
     */
    private String pendingUserKey;
    /**
     * Most recent fix from the location callback; null until the first update arrives.
     */
    private Location lastLocation;

    private FusedLocationProviderClient locationClient;
    /**
     * Null until onMapReady; most camera helpers check it directly or through isMapReady.
     */
    private GoogleMap googleMap;
    /**
     * Both managers are created in onMapReady, so item and overlay callbacks arriving earlier are
     * ignored by their null checks.
     */
    private OverlayManager overlayManager;
    private ClusterItemManager clusterController;
    private MapController mapController;
    /**
     * The running visibility animation, if any; replaced and cancelled by each
     * animateMapVisibility call.
     */
    private ValueAnimator visibilityAnimator;

    /**
     * Carries no extras, so setupContent takes the plain-map branch with a null pending user key.
     */
    public static Intent newIntent(Context context)
    {
        return new Intent(context, MapActivity.class);
    }

    /**
     * The projectKey extra selects ProjectPreviewFragment in setupContent and hides the inner app
     * bar in onCreate.
     */
    public static Intent newProjectIntent(Context context, String projectKey, String postKey, LatLng mapCenter)
    {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("bareteam.extra.projectKey", projectKey);
        intent.putExtra("bareteam.extra.postKey", postKey);
        intent.putExtra("bareteam.extra.mapCenter", mapCenter);

        return intent;
    }

    /**
     * The timesheet branch in setupContent needs both the definition key and the timesheet key; if
     * either is null it falls through to the project or plain-map branch.
     */
    public static Intent newTimesheetIntent(
            Context context,
            String userKey,
            String timesheetDocumentDefinitionKey,
            String timesheetKey,
            boolean newTimesheet,
            LatLng mapCenter,
            float mapZoom)
    {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("bareteam.extra.userKey", userKey);
        intent.putExtra("bareteam.extra.timesheetDocumentDefinitionKey", timesheetDocumentDefinitionKey);
        intent.putExtra("bareteam.extra.timesheetKey", timesheetKey);
        intent.putExtra("bareteam.extra.timesheetNew", newTimesheet);
        intent.putExtra("bareteam.extra.mapCenter", mapCenter);
        intent.putExtra("bareteam.extra.mapZoom", mapZoom);

        return intent;
    }

    /**
     * Without timesheet or project keys, userKey becomes pendingUserKey and the map centers on
     * that item once the controller adds it.
     */
    public static Intent newUserIntent(Context context, String userKey, LatLng mapCenter)
    {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("bareteam.extra.userKey", userKey);
        intent.putExtra("bareteam.extra.mapCenter", mapCenter);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle("");
        binding = ActionFabBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.includedLayout.toolbar);

        // Tints both toolbar icons to white_1.
        DrawableTintUtils.tintDrawable(
                this,
                binding.includedLayout.toolbar.getNavigationIcon(),
                R.color.white_1);

        DrawableTintUtils.tintDrawable(
                this,
                binding.includedLayout.toolbar.getOverflowIcon(),
                R.color.white_1);

        User currentUser = userSession.getCurrentUser();
        DatabasePaths databasePaths = DatabasePaths.forDocuments(currentUser);
        String projectKey = getIntent().getStringExtra("bareteam.extra.projectKey");
        // The activity is passed twice, as the first and the sixth argument; it implements both
        // the app.ui.injection.MapController and MapController.MapItemListener interfaces.
        this.mapController = new MapController(
                this,
                this.projectRepository,
                this.localStorage,
                currentUser,
                databasePaths,
                this,
                projectKey);

        // Dimensions are read before any layout or map callback can need them.
        this.topPadding = getResources().getDimensionPixelSize(R.dimen.map_top_padding);
        this.bottomPadding = getResources().getDimensionPixelSize(R.dimen.map_bottom_padding);
        this.mapTopInset = getResources().getDimensionPixelSize(R.dimen.map_top_inset);

        this.locationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());

        // One-shot listener: it removes itself first so it runs once. Whichever of this and
        // onMapReady comes second finds both googleMap and layoutReady set, and does the first
        // real applyVisibility and moveToWorldView.
        binding.topFrame.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        binding.topFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        layoutReady = true;

                        binding.buttonRow.setVisibility(View.VISIBLE);
                        // Fades the button row in from transparent when it first appears.
                        binding.buttonRow.setAlpha(0f);
                        binding.buttonRow.animate().alpha(1f);

                        applyVisibility(mapVisibility);
                        moveToWorldView();
                    }
                });

        // The layout listener reads this field when it fires, so the restored value, or 1 on a
        // fresh start, is what gets applied first.
        this.mapVisibility = savedInstanceState != null
                ? savedInstanceState.getFloat("bareteam.state.mapVisibility")
                : 1f;

        // In project mode the inner app bar is hidden.
        binding.includedLayout.innerAppBar.setVisibility(projectKey != null
                ? View.GONE
                : View.VISIBLE);
        // Both FABs start hidden; setupContent shows them in plain mode and
        // updateOverlayVisibility manages them after restore or back navigation.
        binding.secondaryFab.hide();
        binding.secondaryFab.setOnClickListener(this);

        binding.primaryFab.hide();
        binding.primaryFab.setOnClickListener(this);
        DrawableTintUtils.tintDrawable(
                this,
                binding.secondaryFab.getDrawable(),
                R.color.background_b);

        DrawableTintUtils.tintDrawable(
                this,
                binding.primaryFab.getDrawable(),
                R.color.white_a);

        setupContent(savedInstanceState);
    }

    /**
     * Hides the keyboard, then pops one back-stack entry, or finishes the activity when the stack
     * is empty.
     */
    @Override
    public void close()
    {
        ViewUtils.hideKeyboard(getCurrentFocus());

        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
        {
            finish();
        }
        else
        {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Passes the updated account straight to the controller.
     */
    @Override
    protected void onUserAccountUpdated(UserListItem user)
    {
        this.mapController.updateDuty(user);
    }

    /**
     * Goes through onBackPressed so that a content fragment implementing BooleanProvider can
     * consume the event first.
     */
    @Override
    public void navigateBack()
    {
        onBackPressed();
    }

    /**
     * mapVisibility is read back in onCreate, and the two zoom flags in onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putBoolean("bareteam.state.mapZoomInitialized", this.zoomInitialized);
        savedInstanceState.putBoolean("bareteam.state.mapZoomChanged", this.zoomChanged);
        savedInstanceState.putFloat("bareteam.state.mapVisibility", this.mapVisibility);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        this.zoomInitialized = savedInstanceState.getBoolean("bareteam.state.mapZoomInitialized");
        this.zoomChanged = savedInstanceState.getBoolean("bareteam.state.mapZoomChanged");
    }

    /**
     * Location updates start only if fine-location permission is already granted; otherwise the
     * permission flow in onClick starts them.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        registerLocationUpdates();
        // Paired with removeOnBackStackChangedListener(this) in onStop.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    /**
     * Mirrors onStart, so no location updates or back-stack callbacks arrive while the activity is
     * stopped.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        unregisterLocationUpdates();
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    /**
     * Only when the last entry is popped does the map re-expand and the FABs return; intermediate
     * pops change nothing here.
     */
    @Override
    public void onBackStackChanged()
    {
        if (getSupportFragmentManager().getBackStackEntryCount() ==0)
        {
            updateOverlayVisibility();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Releases the controller created in onCreate, after the base class teardown.
        this.mapController.release();
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // The managers are built before googleMap is assigned, so by the time any listener set
        // below can fire, clusterController already exists.
        this.overlayManager = new OverlayManager(googleMap, this);
        this.clusterController = new ClusterItemManager(
                this,
                googleMap,
                this.mapController.getIconCache());
        this.clusterController.setOnClusterItemClickListener(this);
        this.clusterController.setOnClusterClickListener(this);

        this.googleMap = googleMap;
        this.googleMap.setOnMapLoadedCallback(this);
        this.googleMap.setPadding(0, this.mapTopInset, 0, 0);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.setOnCameraMoveStartedListener(this);
        this.googleMap.setOnCameraIdleListener(this);
        // Marker clicks go to the cluster manager, which dispatches them to onClusterClick or
        // onClusterItemClick registered above.
        this.googleMap.setOnMarkerClickListener(this.clusterController);
        // The map half of the layout-versus-map race; both calls no-op until layoutReady is true.
        applyVisibility(this.mapVisibility);
        moveToWorldView();
    }

    @Override
    public void onMapLoaded()
    {
        // The controller starts only after tiles load, and refreshMapState then centers on the
        // pending item or fits to the items.
        this.mapLoaded = true;
        this.mapController.start();
        applyVisibility(this.mapVisibility);
        refreshMapState();
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // The field keeps its old object when LocationUtils considers the new fix the same place;
        // the log line runs for every fix either way.
        Location currentLocation = this.lastLocation;

        if (!LocationUtils.isSameLocation(location, currentLocation))
        {
            this.lastLocation = location;
        }

        logger.info("Map location found with accuracy of " + location.getAccuracy()
                + " from " + DateTimeUtils.formatIso8601(new Date(location.getTime())));
    }

    @Override
    public void zoomToLocation(LatLng latLng, float zoom)
    {
        // Goes through animateCameraTo, which turns off auto-zoom and uses 15 for a non-positive
        // zoom.
        animateCameraTo(latLng, zoom);
    }

    @Override
    public void setPrimaryButtonVisible(boolean enabled)
    {
        if (enabled)
        {
            binding.primaryFab.show();
        }
        else
        {
            binding.primaryFab.hide();
        }
    }

    @Override
    public void setSecondaryButtonVisible(boolean enabled)
    {
        if (enabled)
        {
            binding.secondaryFab.show();
        }
        else
        {
            binding.secondaryFab.hide();
        }
    }

    @Override
    public void expandMap()
    {
        animateMapVisibility(1f);
    }

    /**
     * Applies the new value at once, without animation; the fit waits for the next camera idle
     * through fitPending.
     */
    @Override
    public void setMapVisibility(float visibility)
    {
        this.mapVisibility = visibility;
        this.fitPending = true;
        applyVisibility(visibility);
    }

    @Override
    public void animateMapVisibility(float visibility)
    {
        // The animation starts from the previously requested value, not from the frame an
        // interrupted animation had reached.
        final float lastVisibility = this.mapVisibility;
        this.mapVisibility = visibility;
        this.fitPending = true;

        if (this.visibilityAnimator != null)
        {
            // Cancelling a ValueAnimator also calls its onAnimationEnd, so the old animation's
            // listener still runs fitMapToItems.
            this.visibilityAnimator.cancel();
            this.visibilityAnimator = null;
        }

        // If the map is not ready, only the field changes; onMapLoaded or the layout listener
        // applies it later.
        if (isMapReady())
        {
            this.visibilityAnimator = ValueAnimator.ofFloat(lastVisibility, visibility);
            this.visibilityAnimator.addUpdateListener(this::onVisibilityAnimated);
            this.visibilityAnimator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    fitMapToItems();
                }
            });
            this.visibilityAnimator.start();
        }
    }

    @Override
    public void collapseMap()
    {
        // Closes any open info window on cluster markers before the map collapses to 0.
        if (this.clusterController != null
                && this.clusterController.getClusterMarkerCollection() != null)
        {
            for (Marker marker : this.clusterController.getClusterMarkerCollection().getMarkers())
            {
                marker.hideInfoWindow();
            }
        }

        animateMapVisibility(0f);
    }

    @Override
    public void onCameraMoveStarted(
            int reason)
    {
        // Only user gestures count; programmatic camera moves report other reasons and leave
        // zoomChanged alone.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)
        {
            disableAutoZoom();
        }
    }

    @Override
    public void onCameraIdle()
    {
        // clusterController is always set here, because this listener is registered in onMapReady
        // after the manager is created. The cluster manager is updated before any pending fit is
        // started.
        this.clusterController.onCameraIdle();

        if (this.fitPending)
        {
            fitMapToItems();
            this.fitPending = false;
        }
    }

    /**
     * A changed overlay re-runs the pending-item check and the auto-fit.
     */
    @Override
    public void onOverlayUpdated(MapOverlay overlay)
    {
        refreshMapState();
    }

    @Override
    public void onItemRemoved(MapClusterItem clusterItem)
    {
        // Items reported before onMapReady are dropped here.
        if (this.clusterController != null)
        {
            this.clusterController.removeClusterItem(clusterItem);
            refreshMapState();
        }
    }

    @Override
    public void onItemAdded(MapClusterItem clusterItem)
    {
        if (this.clusterController != null)
        {
            this.clusterController.addClusterItem(clusterItem);
            refreshMapState();
        }
    }

    @Override
    public void onFilterChanged(boolean filtered)
    {
        // Updates the controller's filter, then re-clusters so the visible markers follow it.
        this.mapController.setFilterEnabled(filtered);

        if (this.clusterController != null)
        {
            this.clusterController.cluster();
        }
    }

    @Override
    public MarkerItem addMarker(MarkerOptions options)
    {
        // Returns null when the map is not ready yet or options is null, so callers must handle a
        // null item.
        return this.overlayManager != null && options != null
                ? this.overlayManager.addMarker(options)
                : null;
    }

    @Override
    public PolylineItem addPolyline(PolylineOptions options)
    {
        return this.overlayManager != null && options != null
                ? this.overlayManager.addPolyline(options)
                : null;
    }

    @Override
    public void zoomOut()
    {
        // Fits to all items without clearing zoomChanged, unlike the secondary FAB.
        fitMapToItems();
    }

    @Override
    public void zoomToLocationWithOffset(LatLng center, float zoom, int offsetX, int offsetY)
    {
        animateToPointWithOffset(center, zoom, offsetX, offsetY);
    }

    @Override
    public boolean onClusterItemClick(MapClusterItem clusterItem)
    {
        // Profiles open only for user items that have a loader, and only when a current user with
        // permissions exists; the result is true in every case, so the map's default marker
        // handling never runs.
        if (getCurrentUser() != null
                && userSession.getPermissions(getCurrentUser()) != null)
        {
            if (clusterItem != null)
            {
                if (clusterItem instanceof UserMapItem)
                {
                    UserAvatarLoader userAvatarLoader = ((UserMapItem)clusterItem).getUser();
                    if (userAvatarLoader != null)
                    {
                        UserProfileFragment fragment = UserProfileFragment.newInstance(userAvatarLoader
                                .getUserPublicListItem()
                                .getSession());
                        fragment.show(
                                getSupportFragmentManager(),
                                UserProfileFragment.class.getName());
                    }
                }
            }
        }

        return true;
    }

    @Override
    public boolean onClusterClick(
            Cluster<MapClusterItem> cluster)
    {
        if (isMapReady())
        {
            CameraPosition cameraPosition = this.googleMap.getCameraPosition();
            // At zoom 17 or closer, zooming further would not separate the items, so a picker
            // lists them instead; the index records each item's position in the cluster's
            // iteration order.
            if (cameraPosition.zoom >= 17f)
            {
                ArrayList<ClusterItemValue> items = new ArrayList<>();
                int index = 0;
                for (MapClusterItem clusterItem : cluster.getItems())
                {
                    items.add(new ClusterItemValue(
                            clusterItem.getId(),
                            clusterItem.getTitle(),
                            clusterItem.getSnippet(),
                            clusterItem.getIconType(),
                            clusterItem.getIcon(),
                            index++));
                }

                ClusterItemPickerDialogFragment fragment = ClusterItemPickerDialogFragment.newInstance(items);
                fragment.show(
                        getSupportFragmentManager(),
                        ClusterItemPickerDialogFragment.class.getName());
                // Marks the camera as user-controlled so the next refresh does not pull it away
                // while the dialog is open.
                disableAutoZoom();

                return true;
            }

            // Below zoom 17 the camera zooms to the cluster's bounds instead.
            zoomToCluster(cluster);
        }

        // Also returns true when the map is not ready, so the click is consumed without any camera
        // change.
        return true;
    }

    @Override
    public void onClusterItemPicked(ClusterItemValue item)
    {
        // Looks the item up by id again; when no item matches, a toast naming the title is shown
        // instead.
        MapClusterItem clusterItem = this.clusterController.getItem(item.getId());
        if (clusterItem != null)
        {
            onClusterItemClick(clusterItem);
        }
        else
        {
            Toast.makeText(getBaseContext(), getString(R.string.label_error_show_item_on_map, item.getTitle()), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Code 1001 is the one passed to requestPermissions in onClick. After a grant, the
        // location layer and updates start, but the camera does not center; that needs another
        // tap. A denial does nothing.
        if (requestCode == 1001)
        {
            if (PermissionUtil.allGranted(grantResults))
            {
                enableMyLocation();
                registerLocationUpdates();

                Analytics.setLocationEnabled(LocationUtils.isLocationEnabled(this));
            }
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Asks the fragment in content_frame first; default back handling runs only if it is not a
        // BooleanProvider or returns false.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (!(fragment instanceof BooleanProvider) || !((BooleanProvider)fragment).handleBackPressed())
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v)
    {
        int resourceId = v.getId();
        if (resourceId == R.id.primary_fab)
        {
            // Without permission this only starts the request; the result arrives in
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1001);
            }
            else
            {
                enableMyLocation();

                // centerOnUser fails until the first location fix arrives, so the first tap after
                // enabling may show the empty-location toast.
                if (!centerOnUser())
                {
                    Toast.makeText(this, R.string.empty_my_location, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (resourceId == R.id.secondary_fab)
        {
            // Re-enables auto-zoom, so later item updates keep fitting the map until the next
            // deliberate move.
            enableAutoZoom();

            if (!fitMapToItems())
            {
                Toast.makeText(this, R.string.empty_map, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Does nothing until both layout and map exist. Example with topPadding 160 and a 120 px
     * button row: at -0.5 the top frame has alpha 0.5 and moves up 10 px; at 0.5 it is opaque and
     * in place while the row moves down 60 px.
     */
    private void applyVisibility(float visibility)
    {
        if (this.layoutReady && this.googleMap != null)
        {
            float alpha = computeAlpha(visibility);
            float tilesOffset = computeTopOffset(visibility);
            float bottomOffset = computeBottomOffset(visibility);

            binding.topFrame.setAlpha(alpha);
            binding.topFrame.setTranslationY(tilesOffset);
            // The top frame goes GONE at zero alpha, so it stops taking layout space and touches.
            binding.topFrame.setVisibility(alpha > 0f
                    ? View.VISIBLE
                    : View.GONE);

            binding.buttonRow.setTranslationY(bottomOffset);
        }
    }

    /**
     * Maps visibility to alpha: -1 or below gives 0, -0.25 gives 0.75, and 0 or above gives 1.
     */
    private float computeAlpha(float visibility)
    {
        float alpha = 1f;
        if (visibility <= -1f)
        {
            alpha = 0f;
        }
        else if (visibility < 0f)
        {
            alpha = visibility + 1f;
        }

        return alpha;
    }

    /**
     * Moves the top frame up by at most one eighth of topPadding: with 160, -1 gives -20 and -0.5
     * gives -10, and non-negative values give 0.
     */
    private float computeTopOffset(float visibility)
    {
        float offset = 0f;
        if (visibility <= -1f)
        {
            offset = -(this.topPadding / 8f);
        }
        else if (visibility < 0f)
        {
            offset = this.topPadding / 8f * visibility;
        }

        return offset;
    }

    /**
     * The button row offset grows linearly from 0 at visibility 0 to its full measured height at
     * 1, and is clamped outside that range.
     */
    private float computeBottomOffset(float visibility)
    {
        if (visibility <= 0)
        {
            return 0;
        }
        else if (visibility < 1)
        {
            return visibility * binding.buttonRow.getHeight();
        }
        else
        {
            return binding.buttonRow.getHeight();
        }
    }

    /**
     * Sets zoomChanged before checking readiness, so even a skipped zoom stops auto-fitting.
     */
    private void zoomToCluster(Cluster<MapClusterItem> cluster)
    {
        disableAutoZoom();

        if (isMapReady())
        {
            LatLngBounds.Builder builder = LatLngBounds.builder();

            for (MapClusterItem item : cluster.getItems())
            {
                builder.include(item.getPosition());
            }

            LatLngBounds bounds = builder.build();
            // Padding is 20% of the frame's shorter side; for a 1080x1600 frame that is 216 px.
            int padding = (int)(Math.min(
                    binding.topFrame.getWidth(),
                    binding.topFrame.getHeight()) * .20f);
            this.googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
        }
    }

    /**
     * Returns false when the map is not ready or there are no points; the secondary FAB uses this
     * to show the empty-map toast. zoomChanged is left as it is.
     */
    private boolean fitMapToItems()
    {
        boolean zoomedTo = false;
        if (isMapReady())
        {
            List<LatLng> points = collectMapPoints();

            if (!points.isEmpty())
            {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng point : points)
                {
                    builder.include(point);
                }

                // When the map is collapsed (visibility 0 or below), the bounds are extended so
                // the items land in the strip above the sheet; otherwise they get
                // LocationUtils.expandBounds with 20.
                LatLngBounds bounds = this.mapVisibility <= 0
                        ? computeBoundsAboveSheet(builder.build())
                        : LocationUtils.expandBounds(builder.build(), 20f);

                // Fits into topFrame's measured size, with bottomPadding as padding.
                this.googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                        bounds,
                        binding.topFrame.getWidth(),
                        binding.topFrame.getHeight(),
                        this.bottomPadding));

                zoomedTo = true;
            }
        }

        return zoomedTo;
    }

    private boolean centerOnUser()
    {
        boolean zoomedTo = false;
        // No target, and so a false result, unless the location layer is on and a fix has arrived;
        // animateCameraTo also fails if the map is not ready.
        LatLng border = this.locationEnabled && this.lastLocation != null
                ? new LatLng(this.lastLocation.getLatitude(), this.lastLocation.getLongitude())
                : null;
        zoomedTo = animateCameraTo(border, 20f);

        return zoomedTo;
    }

    private void centerOnItem(MapClusterItem item)
    {
        // A null item leads to no camera move, but animateCameraTo still sets zoomChanged.
        LatLng target = item != null
                ? item.getPosition()
                : null;

        animateCameraTo(target, 20f);
    }

    private void animateToPointWithOffset(LatLng center, float zoom, int offsetX, int offsetY)
    {
        // Auto-zoom is turned off even when center is null or the map is not ready.
        disableAutoZoom();

        if (center != null && isMapReady())
        {
            LatLng location = offsetCenter(center, zoom, offsetX, offsetY);
            this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, zoom));
        }
    }

    private boolean animateCameraTo(LatLng center, float zoom)
    {
        // Auto-zoom is turned off before the checks, so a failed attempt also stops auto-fitting.
        disableAutoZoom();

        boolean animated = false;
        if (center != null && isMapReady())
        {
            // A non-positive zoom is replaced by 15; zoomToLocation(p, 0) animates to p at zoom
            // 15.
            zoom = zoom > 0f
                    ? zoom
                    : 15f;

            this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, zoom));
            animated = true;
        }

        return animated;
    }

    private void setupContent(Bundle savedInstanceState)
    {
        // A null state means a fresh start; on recreation the fragment manager has already
        // restored the map fragment and any content fragment.
        if (savedInstanceState == null)
        {
            SupportMapFragment fragment = SupportMapFragment.newInstance();

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.map_frame, fragment)
                    .commit();

            // The callback fires once the map is ready, which can be after this transaction has
            // actually run.
            fragment.getMapAsync(this);

            String timesheetDocumentDefinitionKey = getIntent().getStringExtra("bareteam.extra.timesheetDocumentDefinitionKey");
            String timesheetKey = getIntent().getStringExtra("bareteam.extra.timesheetKey");
            boolean newTimesheet = getIntent().getBooleanExtra("bareteam.extra.timesheetNew", false);
            String userKey = getIntent().getStringExtra("bareteam.extra.userKey");
            String projectKey = getIntent().getStringExtra("bareteam.extra.projectKey");
            // Content priority is timesheet, then project, then the plain map.
            if (timesheetDocumentDefinitionKey != null && timesheetKey != null)
            {
                TimesheetDetailFragment timesheetDetailFragment = TimesheetDetailFragment.newInstance(
                        userKey,
                        timesheetDocumentDefinitionKey,
                        timesheetKey,
                        newTimesheet,
                        false);

                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.content_frame, timesheetDetailFragment)
                        .commit();
            }
            else if (projectKey != null)
            {
                ProjectPreviewFragment projectPreviewFragment = ProjectPreviewFragment.Companion.newInstance(projectKey);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.content_frame, projectPreviewFragment)
                        .commit();
            }
            else
            {
                // May be null when the activity was started through newIntent.
                this.pendingUserKey = userKey;

                binding.primaryFab.show();

                binding.secondaryFab.show();

                // Plain map mode turns the controller's filter on from the start.
                this.mapController.setFilterEnabled(true);
            }
        }
        else
        {
            // The restored map fragment needs a new callback, because this activity instance has
            // no GoogleMap yet.
            SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_frame);
            if (fragment != null)
            {
                fragment.getMapAsync(this);
            }

            // FABs were hidden in onCreate, so their state is rebuilt from whether a content
            // fragment survived.
            updateOverlayVisibility();
        }
    }

    // Selects the pending item and, unless the user moved the camera, fits the map to all items.
    private void refreshMapState()
    {
        // If selectPendingItem centers on an item, animateCameraTo sets zoomChanged, so the fit
        // below is skipped in the same call.
        selectPendingItem();
        if (!this.zoomChanged && isMapReady())
        {
            fitMapToItems();
        }
    }

    /**
     * Gathers cluster item positions, cluster marker positions, overlay marker positions and every
     * polyline vertex; the list is empty until the cluster manager exists.
     */
    private List<LatLng> collectMapPoints()
    {
        List<LatLng> points = new ArrayList<>();
        if (this.clusterController != null)
        {
            for (MapClusterItem item : (java.util.Collection<MapClusterItem>) this.clusterController.getItems())
            {
                points.add(item.getPosition());
            }

            for (Marker marker : this.clusterController.getClusterMarkerCollection().getMarkers())
            {
                points.add(marker.getPosition());
            }

            for (MapOverlay overlay : (List<MapOverlay>) this.overlayManager.getOverlays())
            {
                if (overlay instanceof MarkerItem)
                {
                    points.add(((MarkerItem) overlay).getPosition());
                }

                if (overlay instanceof PolylineItem)
                {
                    points.addAll(((PolylineItem) overlay).getPoints());
                }
            }
        }

        return points;
    }

    // Extends the bounds so that the items stay visible in the area above the bottom sheet,
    // temporarily moving the camera to measure and then restoring it.
    private LatLngBounds computeBoundsAboveSheet(LatLngBounds bounds)
    {
        // Example: a 1600 px top frame and topPadding 400 give mapHeight 1200; with bottomPadding
        // 100, the near corners are pushed 1100 px down.
        int mapHeight = binding.topFrame.getHeight() - (int)this.topPadding;
        LatLngBounds oldBounds = this.googleMap.getProjection().getVisibleRegion().latLngBounds;
        // Fits the bounds into a strip topPadding tall, so the near corners of that view mark the
        // bottom of the strip.
        this.googleMap.moveCamera(
                CameraUpdateFactory.newLatLngBounds(bounds, binding.topFrame.getWidth(), (int)this.topPadding, this.bottomPadding));

        Point bottomLeftPoint = this.googleMap.getProjection().toScreenLocation(
                this.googleMap.getProjection().getVisibleRegion().nearLeft);
        Point offsetBottomLeftPoint = new Point();
        offsetBottomLeftPoint.x = bottomLeftPoint.x;
        offsetBottomLeftPoint.y = bottomLeftPoint.y + mapHeight - this.bottomPadding;
        LatLng bottomLeft = this.googleMap.getProjection().fromScreenLocation(offsetBottomLeftPoint);

        Point bottomRightPoint = this.googleMap.getProjection().toScreenLocation(
                this.googleMap.getProjection().getVisibleRegion().nearRight);
        Point offsetBottomRightPoint = new Point();
        offsetBottomRightPoint.x = bottomRightPoint.x;
        offsetBottomRightPoint.y = bottomRightPoint.y + mapHeight - this.bottomPadding;
        LatLng bottomRight = this.googleMap.getProjection().fromScreenLocation(offsetBottomRightPoint);

        // Adding the shifted corners makes a later fit over the full frame keep the original
        // bounds inside the top strip.
        LatLngBounds newBounds = bounds.including(bottomLeft).including(bottomRight);
        // Puts the camera back on the previous visible bounds with zero padding, so the later
        // animation starts from the original view.
        this.googleMap.moveCamera(
                CameraUpdateFactory.newLatLngBounds(
                        oldBounds,
                        binding.topFrame.getWidth(),
                        binding.topFrame.getHeight(),
                        0));

        return newBounds;
    }

    private void onVisibilityAnimated(ValueAnimator animation)
    {
        // Applies each animated frame without changing mapVisibility, which already holds the
        // target.
        float newVisibility = (Float)animation.getAnimatedValue();
        applyVisibility(newVisibility);
    }

    private void selectPendingItem()
    {
        // The key stays set until its item exists, so each refresh retries the lookup.
        if (this.pendingUserKey != null && isMapReady())
        {
            MapClusterItem clusterItem = this.clusterController.getItem(this.pendingUserKey);
            if (clusterItem != null)
            {
                centerOnItem(clusterItem);
                this.pendingUserKey = null;
            }
        }
    }

    private void moveToWorldView()
    {
        // Runs once: it needs both the map and the layout, so both onMapReady and the layout
        // listener call it, and zoomInitialized blocks repeats, including after recreation.
        if (!this.zoomInitialized && this.googleMap != null && this.layoutReady)
        {
            // Zoom 3 around LocationUtils.DEFAULT_CENTER is the starting view before any fit.
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    LocationUtils.DEFAULT_CENTER,
                    3f));

            refreshMapState();
            this.zoomInitialized = true;
        }
    }

    private boolean isMapReady()
    {
        // Needs all three: the map object, the measured layout and the loaded tiles.
        return this.googleMap != null && this.layoutReady && this.mapLoaded;
    }

    private void updateOverlayVisibility()
    {
        // With no content fragment the screen is in plain map mode: expand, show both FABs, turn
        // the filter on and re-cluster.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null)
        {
            expandMap();
            binding.primaryFab.show();
            binding.secondaryFab.show();

            this.mapController.setFilterEnabled(true);

            if (this.clusterController != null)
            {
                this.clusterController.cluster();
            }
        }
        else
        {
            binding.primaryFab.hide();
            binding.secondaryFab.hide();
        }
    }

    private void unregisterLocationUpdates()
    {
        // Uses the same callback instance that registerLocationUpdates passed in.
        this.locationClient.removeLocationUpdates(this.locationCallback);
    }

    private void registerLocationUpdates()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
        {
            // High-accuracy updates about every 5 seconds, and never faster than every 3 seconds.
            LocationRequest locationRequest = new LocationRequest.Builder(
                    LocationRequest.PRIORITY_HIGH_ACCURACY,
                    5000L)
                    .setMinUpdateIntervalMillis(3000L)
                    .build();
            this.locationClient.requestLocationUpdates(locationRequest, this.locationCallback, null);
        }
    }

    private void enableMyLocation()
    {
        // Runs only once, and only after the map exists and fine-location permission is granted;
        // nothing in this class turns it off again.
        if (!this.locationEnabled && this.googleMap != null
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
        {
            this.locationEnabled = true;
            this.googleMap.setMyLocationEnabled(true);
        }
    }

    // Returns the target that places latLng at the given screen offset, measured at the requested zoom.
    private LatLng offsetCenter(LatLng latLng, float zoom, int offsetX, int offsetY)
    {
        LatLngBounds oldBounds = this.googleMap.getProjection().getVisibleRegion().latLngBounds;
        // When zoom differs from the current one, the camera jumps to the target at that zoom
        // first, so pixel offsets are measured at the scale the final animation will use.
        boolean restoreZoom = this.googleMap.getCameraPosition().zoom != zoom;
        if (restoreZoom)
        {
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }

        Point offsetPoint = this.googleMap.getProjection().toScreenLocation(latLng);
        // Example: if latLng is at (500, 800) and the offset is (0, 200), the new target is the
        // point at (500, 600); centering there puts latLng 200 px below the center.
        offsetPoint = new Point(offsetPoint.x - offsetX, offsetPoint.y - offsetY);
        LatLng offset = this.googleMap.getProjection().fromScreenLocation(offsetPoint);

        if (restoreZoom)
        {
            // Restores the previous view with zero padding before the caller starts its animation.
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                    oldBounds,
                    binding.topFrame.getWidth(),
                    binding.topFrame.getHeight(),
                    0));
        }

        return offset;
    }

    private void enableAutoZoom()
    {
        // Lets refreshMapState fit the map again on item and overlay changes.
        this.zoomChanged = false;
    }

    private void disableAutoZoom()
    {
        // Stops automatic fitting until the secondary FAB is pressed.
        this.zoomChanged = true;
    }

    /**
     * Created once with the activity, so the instance given to requestLocationUpdates is the same
     * one removeLocationUpdates needs to match. Results without a last location are ignored.
     */
    private final LocationCallback locationCallback = new LocationCallback()
    {
        @Override
        public void onLocationResult(LocationResult locationResult)
        {
            if (locationResult.getLastLocation() != null)
            {
                MapActivity.this.onLocationChanged(locationResult.getLastLocation());
            }
        }
    };
}
