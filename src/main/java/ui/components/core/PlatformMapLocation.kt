/*
 * Shows a fixed-height map preview that the user cannot move, centred on an optional location,
 * with markers and a zoom overlay. The camera is first placed at the country centre taken from the
 * context. After that, a single effect animates it to the location whenever the map finishes
 * loading, the zoom level changes or the location changes. The map-loaded callback sets a
 * remembered flag that is one of the effect's keys, and the overlay buttons step a remembered zoom
 * level that is another key. Callers can add content over the map through the zoomOverlay slot.
 */
package ui.components.core

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.rememberCameraPositionState
import app.compose.lambda.MapZoomOverlay
import app.documents2.toColorInt
import app.map.MapViewData
import com.allator.probuild.app.util.UiUtils
import app.util.getCountryCenter

@Composable
fun PlatformMapLocation(
    viewData: MapViewData,
    zoomOverlay: @Composable BoxScope.() -> Unit = {},
) {
    val context = LocalContext.current
    var isMapShown by remember { mutableStateOf(false) }
    // Starting zoom. The overlay buttons change it in whole steps with no clamping here, so three
    // zoom-outs give 12f.
    var zoomLevel by remember { mutableFloatStateOf(15f) }
    // The initializer runs only when the state is first created, so the country-centre placement
    // happens once and not on each recomposition.
    val cameraPositionState: CameraPositionState = rememberCameraPositionState {
        moveCameraToCurrentLocation(context, this)
    }
    val latLng = viewData.location?.let {
        LatLng(it.latitude(), it.longitude())
    }
    // Also re-runs once the map has loaded, so the camera moves to the location then.
    LaunchedEffect(key1 = isMapShown, key2 = zoomLevel, key3 = latLng) {
        // Without a location the camera stays wherever the initial placement left it.
        if (latLng == null) return@LaunchedEffect
        // Each update resets bearing and tilt to 0 and animates over 1000 ms.
        val camUpdate = CameraUpdateFactory.newCameraPosition(
            CameraPosition(latLng, zoomLevel, 0f, 0f)
        )
        cameraPositionState.animate(camUpdate, 1000)
    }
    // All gestures and built-in controls are off, so after the initial placement the camera moves
    // only through the effect above.
    val uiSettings = MapUiSettings(
        zoomControlsEnabled = false,
        compassEnabled = false,
        indoorLevelPickerEnabled = false,
        mapToolbarEnabled = false,
        myLocationButtonEnabled = false,
        rotationGesturesEnabled = false,
        scrollGesturesEnabled = false,
        scrollGesturesEnabledDuringRotateOrZoom = false,
        tiltGesturesEnabled = false,
        zoomGesturesEnabled = false,
    )
    // Top content padding shifts the camera target into the padded area, so the location appears
    // lower than the middle of the box.
    val padding = PaddingValues(top = 40.dp)
    // Remembered so that the same lambda instance reaches GoogleMap on every recomposition.
    val callback: () -> Unit = remember {
        {
            isMapShown = true
        }
    }
    Box(
        modifier = Modifier
            .height(160.dp)
            .fillMaxWidth(),
    ) {
        GoogleMap(
            modifier = Modifier.matchParentSize(),
            cameraPositionState = cameraPositionState,
            uiSettings = uiSettings,
            onMapLoaded = callback,
            contentPadding = padding,
        ) {
            // Each entry in markers becomes one Marker at its own location, titled with its text.
            viewData.markers.map {
                val markerState = MarkerState(
                    position = LatLng(
                        it.location.latitude(),
                        it.location.longitude()
                    )
                )
                // A supplied bitmap takes priority. Otherwise a colour hex is converted to a hue
                // for the default pin. With neither, the icon stays null.
                val icon = it.bitmap?.let { bmp ->
                    BitmapDescriptorFactory.fromBitmap(bmp)
                } ?: it.color?.let { colorHex ->
                    val hue = UiUtils.getHue(colorHex.toColorInt())
                    BitmapDescriptorFactory.defaultMarker(hue)
                }
                Marker(
                    state = markerState,
                    icon = icon,
                    title = it.text,
                )
            }
        }
        // Hidden without a location, since the camera effect returns early and zoom changes
        // would have no visible effect.
        MapZoomOverlay(
            modifier = Modifier
                .align(alignment = Alignment.BottomEnd)
                .padding(12.dp),
            visible = viewData.location != null,
            onZoomIn = {
                zoomLevel += 1
            },
            onZoomOut = {
                zoomLevel -= 1
            },
        )
        // Caller content is drawn last, so it sits above both the map and the zoom overlay.
        zoomOverlay()
    }
}

/**
 * Sets the position directly, without animation, at zoom 0 centred on the country centre. If no
 * centre is returned, the state keeps its default position.
 */
private fun moveCameraToCurrentLocation(
    context: Context,
    cameraPositionState: CameraPositionState,
) {
    context.getCountryCenter()?.let {
        cameraPositionState.position = CameraPosition(
            it,
            0f,
            0f,
            0f
        )
    }
}
