/*
 * Shows a stored address as a labeled value, then a small map preview with a marker when the
 * address has coordinates, then change and remove buttons when editing is allowed. Tapping the
 * location icon passes the Google Maps URL to onAddressOpen. Tapping anywhere on the preview
 * builds a geo URI and passes it to onMapLocationOpen. The camera starts at the country center and
 * animates to the address once the map has loaded.
 */
package ui.components.core

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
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
import app.data2.ColorPalette2
import app.data2.asColor
import app.model3.LocationViewData
import app.util.getCountryCenter
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.rememberCameraPositionState

@Composable
fun PlatformMapAddress(
    viewData: LocationViewData,
    editable: Boolean,
    onAddressOpen: (String?) -> Unit,
    onMapLocationOpen: (String) -> Unit,
    onChangeAddress: () -> Unit,
    onRemoveAddress: () -> Unit,
) {

    // Stays null when there is no Google Maps URL, so onIconClick then receives null. It is
    // rebuilt only when the URL changes.
    val openAddressAction = remember(viewData.googleMapsUrl) {
        viewData.googleMapsUrl?.let { url ->
            {
                onAddressOpen.invoke(url)
            }
        }
    }

    val lat = viewData.lat
    val lng = viewData.lng
    val addressText = viewData.address.text

    // For lat 52.5, lng 13.4 and address "Main St (Rear)", this gives
    // geo:0,0?q=52.5,13.4(Main%20St%20%28Rear%29)&z=16. Uri.encode leaves parentheses as they are,
    // so they are replaced by hand because the label itself is wrapped in parentheses. The action
    // is null when either coordinate is missing.
    val openMapAction = remember(lat, lng, viewData.address) {
        if (lat != null && lng != null) {
            val geoUri = "geo:0,0?q=$lat,$lng(${Uri.encode(addressText)?.replace("(", "%28")?.replace(")", "%29")})&z=16"
            {
                onMapLocationOpen.invoke(geoUri)
            }
        } else {
            null
        }
    }

    val context = LocalContext.current

    // Null when either coordinate is missing, which hides the whole map block below.
    val latLng = remember(viewData) {
        if (lat != null && lng != null) LatLng(lat, lng) else null
    }

    Column(
        modifier = Modifier
    ) {
        PlatformLabeledValue(
            value = viewData.address.toLabeledValue,
            icon = Icons.Filled.LocationOn,
            iconTint = ColorPalette2.INSTANCE.primaryBlue.asColor,
            onIconClick = openAddressAction
        )

        if (latLng != null) {
            // mapVisible becomes true in onMapLoaded and is a key of the effect below, so the
            // camera animation runs again once the map is ready. zoom starts at 15 and is also a
            // key of that effect.
            var mapVisible by remember { mutableStateOf(false) }
            var zoom by remember { mutableFloatStateOf(15f) }

            // Starts at the country center; the effect below animates to the address.
            val cameraPositionState = rememberCameraPositionState {
                // If no country center is found, the camera keeps its default starting position.
                val currentLatLng = context.getCountryCenter()
                if (currentLatLng != null) {
                    position = CameraPosition(currentLatLng, 0f, 0f, 0f)
                }
            }

            // Runs on first composition and again whenever mapVisible, zoom or latLng changes.
            // Each run animates the camera over 1000 ms to the address at the current zoom, with
            // no tilt or bearing.
            LaunchedEffect(mapVisible, zoom, latLng) {
                cameraPositionState.animate(
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition(latLng, zoom, 0f, 0f)
                    ),
                    1000
                )
            }

            Box(
                modifier = Modifier
                    .height(160.dp)
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp)
                    .padding(bottom = 8.dp)
            ) {
                // Every gesture and control is turned off, so the preview cannot be panned or
                // zoomed. Clicks, long clicks and POI taps all go to openMapAction, which does
                // nothing when it is null. The 40 dp top contentPadding moves the point the camera
                // centers on downward within the 160 dp box.
                GoogleMap(
                    modifier = Modifier.matchParentSize(),
                    cameraPositionState = cameraPositionState,
                    uiSettings = MapUiSettings(
                        zoomControlsEnabled = false,
                        zoomGesturesEnabled = false,
                        myLocationButtonEnabled = false,
                        scrollGesturesEnabled = false,
                        tiltGesturesEnabled = false,
                        rotationGesturesEnabled = false,
                        compassEnabled = false,
                        mapToolbarEnabled = false,
                        indoorLevelPickerEnabled = false,
                        scrollGesturesEnabledDuringRotateOrZoom = false
                    ),
                    onMapClick = { openMapAction?.invoke() },
                    onMapLongClick = { openMapAction?.invoke() },
                    onMapLoaded = { mapVisible = true },
                    onPOIClick = { openMapAction?.invoke() },
                    contentPadding = PaddingValues(top = 40.dp)
                ) {
                    // Returning true from onClick consumes the marker tap, so the map skips its
                    // default marker handling and only openMapAction runs.
                    Marker(
                        state = MarkerState(latLng),
                        icon = BitmapDescriptorFactory.defaultMarker(),
                        title = addressText,
                        onClick = {
                            openMapAction?.invoke()
                            true
                        }
                    )
                }
            }
        }

        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Shown only when a change label exists and editable is true. A null label or editable
            // set to false hides the button.
            viewData.changeButtonText
                ?.takeIf { editable }
                ?.let {
                    PlatformButton(
                        modifier = Modifier.padding(horizontal = 16.dp),
                        text = it,
                        onClick = onChangeAddress
                    )
                }

            // Follows the same rule for the remove label, with outline styling and no extra
            // padding.
            viewData.removeButtonText
                ?.takeIf { editable }
                ?.let {
                    PlatformOutlineButton(
                        text = it,
                        onClick = onRemoveAddress
                    )
                }
        }

    }
}
