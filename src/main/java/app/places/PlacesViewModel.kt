/*
 * Drives a place-search screen. It follows the device location, turns each fix into nearby
 * addresses, runs autocomplete queries biased toward that fix, and resolves a picked entry to
 * coordinates. Results flow out through two LiveData fields: uiState holds the query, the
 * searching and locating flags, the suggestions and the addresses, and selection receives the
 * chosen entry. Updates start in init only if fine location permission is already granted, so
 * startLocationUpdates must be called again once it is. One session token is shared by every
 * autocomplete and fetch-place call.
 */
package app.places

import logging.Logger2
import app.ui2.setValueIfMutable
import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Geocoder
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import model.LatLngPoint
import model.ListEntry
import model.SearchUiState
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.Place.Field
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.maps.android.SphericalUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * Location requests are made only after the permission check in startLocationUpdates, and removal
 * happens only while updates are active.
 */
@SuppressLint("MissingPermission")
class PlacesViewModel(private val application: Application) : ViewModel() {

  /**
   * Every later update copies the current value, so if it ever became null, later updates would
   * keep it null.
   */
  val uiState: LiveData<SearchUiState?> =
    MutableLiveData(SearchUiState("", false, emptyList(), false, emptyList()))
  /**
   * Has no initial value; only selectCurrentQuery and selectEntry set it.
   */
  val selection: LiveData<ListEntry> = MutableLiveData()

  private val locationCallback: LocationCallback =
    object : LocationCallback() {
      override fun onLocationResult(locationResult: LocationResult) {
        val location = locationResult.lastLocation ?: return
        val latLngPoint = LatLngPoint(location.latitude, location.longitude)
        if (lastLocation != latLngPoint) {
          // search also reads lastLocation to bias predictions, so it is stored before the lookup
          // starts.
          lastLocation = latLngPoint
          reverseGeocode(latLngPoint)
        }
      }
    }

  private val placesClient = Places.createClient(application)
  private val fusedLocationClient = LocationServices.getFusedLocationProviderClient(application)
  /**
   * Created once, so every query and fetch in this ViewModel's lifetime uses the same token.
   */
  private val sessionToken = AutocompleteSessionToken.newInstance()
  /**
   * Holds the newest autocomplete task; a completing task may update suggestions only while it is
   * still this one.
   */
  private var predictionTask: Task<FindAutocompletePredictionsResponse>? = null
  private var lastLocation: LatLngPoint? = null
  /**
   * Prevents registering the callback twice and prevents removing it when it was never added.
   */
  private var locationUpdatesActive = false

  init {
    startLocationUpdates()
  }

  fun startLocationUpdates() {
    if (
      !locationUpdatesActive &&
        ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_FINE_LOCATION) ==
          PERMISSION_GRANTED
    ) {
      // High accuracy with an interval of 20 * 1000 ms, which is 20 seconds; callbacks run on the
      // main looper, the same thread that search uses.
      val updateRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 20 * 1000L).build()
      fusedLocationClient.requestLocationUpdates(updateRequest, locationCallback, Looper.getMainLooper())
      locationUpdatesActive = true
      // isLocating stays true until stopLocationUpdates; a location result does not clear it.
      uiState.setValueIfMutable(uiState.value?.copy(isLocating = true))
      Logger2.info("Requesting location updates...")
    }
  }

  override fun onCleared() {
    stopLocationUpdates()
  }

  private fun stopLocationUpdates() {
    if (locationUpdatesActive) {
      fusedLocationClient.removeLocationUpdates(locationCallback)
      locationUpdatesActive = false
      uiState.setValueIfMutable(uiState.value?.copy(isLocating = false))
      Logger2.info("Removing location updates.")
    }
  }

  // Looks up addresses on the IO dispatcher and publishes them on the main dispatcher.
  private fun reverseGeocode(point: LatLngPoint) {
    viewModelScope.launch(Dispatchers.IO) {
      try {
        // Asks for at most 5 addresses near the point; the call blocks, which is why it runs on
        // the IO dispatcher.
        val addresses = Geocoder(application).getFromLocation(point.latitude, point.longitude, 5)
        // Switches back to Main before touching the LiveData.
        viewModelScope.launch(Dispatchers.Main) {
          uiState.setValueIfMutable(
            uiState.value?.copy(
              addresses =
                addresses?.map {
                  // Address entries have no place id but already carry coordinates, so selectEntry
                  // publishes them without a fetch.
                  ListEntry(null, it.getAddressLine(0), true, LatLngPoint(it.latitude, it.longitude))
                } ?: emptyList()
            )
          )
        }
      } catch (e: IOException) {
        // Only an IOException is caught; on failure the previous addresses stay in place.
        Logger2.error(e, "Failed to get location from geo coder.")
      }
    }
  }

  fun search(searchText: String) {
    if (searchText.isEmpty()) {
      // Clearing the task makes any pending completion fail the identity check, so stale
      // suggestions cannot reappear under an empty query.
      predictionTask = null
      uiState.setValueIfMutable(
        uiState.value?.copy(query = searchText, isSearching = false, suggestions = emptyList())
      )
    } else {
      uiState.setValueIfMutable(uiState.value?.copy(query = searchText, isSearching = true))
      val builder =
        FindAutocompletePredictionsRequest.builder()
          .setSessionToken(sessionToken)
          .setQuery(searchText)
      // Adds a 100 m bias around the last fix; the value is null until the first fix arrives.
      val bounds = lastLocation?.createSearchBounds(100.0)
      predictionTask =
        placesClient.findAutocompletePredictions(builder.setLocationBias(bounds).build()).apply {
          addOnCompleteListener {
            if (it.isSuccessful) {
              Logger2.info("${it.result.autocompletePredictions.size.toString()} places found")
            } else {
              Logger2.error(it.exception, "Place not found")
            }
            // Only the most recent request may update the suggestions.
            if (predictionTask == it) {
              uiState.setValueIfMutable(
                uiState.value?.copy(isSearching = false, suggestions = it.toSuggestions())
              )
            }
          }
        }
    }
  }

  fun selectCurrentQuery() {
    uiState.value?.also {
      if (it.query.isNotEmpty()) {
        // Publishes the raw query as a free-text entry with no place id and no coordinates; an
        // empty query publishes nothing.
        selection.setValueIfMutable(ListEntry(null, it.query, false, null))
      }
    }
  }

  fun selectEntry(entry: ListEntry) {
    val lookupPlaceId = entry.placeId
    // Suggestions from search carry a place id but no coordinates, so only they trigger a fetch.
    if (lookupPlaceId != null && entry.latLng == null) {
      val fields = listOf(Field.ID, Field.NAME, Field.LAT_LNG, Field.ADDRESS)
      placesClient
        .fetchPlace(
          FetchPlaceRequest.builder(lookupPlaceId, fields).setSessionToken(sessionToken).build()
        )
        .addOnCompleteListener { task: Task<FetchPlaceResponse> ->
          if (task.isSuccessful) {
            // The coordinates can still be null if the place comes back without a position.
            selection.setValueIfMutable(entry.copy(latLng = task.result.place.toLocation()))
          } else {
            Logger2.error(task.exception, "Failed to get place location.")
            // On failure the entry is published unchanged, so its coordinates remain null.
            selection.setValueIfMutable(entry)
          }
        }
    } else {
      selection.setValueIfMutable(entry)
    }
  }

  private fun Task<FindAutocompletePredictionsResponse>.toSuggestions(): List<ListEntry> =
    if (this.isSuccessful) {
      this.result.autocompletePredictions.map {
        // getFullText(null) returns the text with no styling applied.
        ListEntry(it.placeId, it.getFullText(null).toString(), false, null)
      }
    } else {
      // A failed prediction task yields an empty suggestion list.
      emptyList()
    }

  private fun Place.toLocation(): LatLngPoint? =
    this.latLng?.let { LatLngPoint(it.latitude, it.longitude) }

  // Bounds spanning the given radius (in meters) north, east, south and west of this point.
  private fun LatLngPoint.createSearchBounds(radius: Double): RectangularBounds {
    val latitudeDouble = this.latitude
    val longitudeDouble = this.longitude
    val center = LatLng(latitudeDouble, longitudeDouble)
    // Points at bearings 0, 90, 180 and 270 degrees form the box; a 100 m radius gives a box about
    // 200 m across.
    return RectangularBounds.newInstance(
      LatLngBounds.Builder()
        .include(SphericalUtil.computeOffset(center, radius, 0.0))
        .include(SphericalUtil.computeOffset(center, radius, 90.0))
        .include(SphericalUtil.computeOffset(center, radius, 180.0))
        .include(SphericalUtil.computeOffset(center, radius, 270.0))
        .build()
    )
  }
}
