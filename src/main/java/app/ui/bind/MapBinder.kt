/*
 * Shows a location as a single red marker on a MapView and hides the view when the location has no
 * usable coordinates. The map arrives asynchronously, so setInfo may store a location before the
 * map exists; refresh returns early until onMapReady saves the map and calls refresh itself. The
 * map, the current marker and the last location are shared between these paths.
 */
package app.ui.bind

import android.view.View
import app.model3.LocationViewData
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class MapBinder(
    private val mapView: MapView,
) {
    private var googleMap: GoogleMap? = null
    private var marker: Marker? = null
    private var info: LocationViewData? = null

    init {
        // The MapView is created with no saved state before the map is requested.
        mapView.onCreate(null)
        mapView.getMapAsync(::onMapReady)
    }

    private fun onMapReady(map: GoogleMap) {
        googleMap = map
        refresh()
    }

    /**
     * Both coordinates must be present and non-zero; for example lat 0.0 with lng 12.5 gives null,
     * which hides the map.
     */
    private fun toLatLng(info: LocationViewData): LatLng? = info.lat
        ?.let { lat -> info.lng?.let { lng -> lat to lng } }
        ?.takeIf { it.first != .0 && it.second != .0 }
        ?.let { it.first to it.second }
        ?.let { LatLng(it.first, it.second) }

    private fun refresh() {
        val map = googleMap ?: return
        val latLng = info?.let(::toLatLng)
        if (latLng != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
            val currentMarker = marker
            // The marker is rebuilt only when its position moves, so an address change at the same
            // coordinates keeps the old title.
            if (currentMarker == null || currentMarker.position != latLng) {
                marker?.remove()
                marker = map.addMarker(
                    MarkerOptions().title(info?.address?.text).position(latLng)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                )
            }
            mapView.visibility = View.VISIBLE
        } else {
            marker?.remove()
            marker = null
            mapView.visibility = View.GONE
        }
    }

    fun setInfo(info: LocationViewData?) {
        // An equal location skips refresh entirely, so the camera is not moved again.
        if (this.info != info) {
            this.info = info
            refresh()
        }
    }
}
