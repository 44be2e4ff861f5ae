/*
 * Drives a location picker: it streams device location, reverse-geocodes each new fix into nearby
 * address entries, runs Places address autocomplete for typed text biased around the last fix, and
 * resolves the chosen entry to coordinates. All screen data lives in one LocationPickerState that
 * each step copies and posts, while the final pick goes to selection. Location updates start in
 * init and stop in onCleared, and one session token links the searches to the later place fetch.
 */
package com.allator.probuild.app.location.model

import android.app.Application
import android.location.Geocoder
import android.os.Looper

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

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
import com.google.android.libraries.places.api.model.Place.Field.ADDRESS
import com.google.android.libraries.places.api.model.Place.Field.ID
import com.google.android.libraries.places.api.model.Place.Field.LAT_LNG
import com.google.android.libraries.places.api.model.Place.Field.NAME
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.maps.android.SphericalUtil.computeOffset
import com.allator.probuild.app.util.hasLocationPermission

import hn.Logger

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import o8.post

import x8.Coordinates
import x8.LocationEntry
import x8.LocationPickerState

class LocationPickerViewModel(private val application: Application): ViewModel() {

    val state: LiveData<LocationPickerState> = MutableLiveData(LocationPickerState("", false, emptyList(), false, emptyList()))
    val selection: LiveData<LocationEntry> = MutableLiveData()

    /**
     * One token is shared by every autocomplete request and the place fetch, so they form one
     * Places session for the ViewModel's lifetime.
     */
    private val sessionToken: AutocompleteSessionToken = AutocompleteSessionToken.newInstance()
    private val placesClient = Places.createClient(application)
    private val locationClient = LocationServices.getFusedLocationProviderClient(application)
    private var locationUpdatesActive = false
    /**
     * Only this latest task may write predictions, so results from superseded or cleared searches
     * are dropped.
     */
    private var searchTask: Task<FindAutocompletePredictionsResponse>? = null
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            val location = result.lastLocation ?: return
            val latLng = Coordinates(location.latitude, location.longitude)
            // Repeated identical fixes are skipped, so a device that is not moving does not
            // trigger fresh geocoder lookups.
            if (latLng != lastLatLng) {
                lastLatLng = latLng
                reverseGeocode(latLng)
            }
        }
    }
    /**
     * Its initializer runs before the init block starts updates, so the callback never fires
     * before the field is set.
     */
    private var lastLatLng: Coordinates? = null

    init {
        startLocationUpdates()
    }

    fun search(searchText: String) {
        // Clearing searchTask makes any pending result be ignored, while the predictions are
        // emptied at once.
        if (searchText.isEmpty()) {
            searchTask = null
            state.post(state.value?.copy(query = searchText, searching = false, predictions = emptyList()))
        } else {
            state.post(state.value?.copy(query = searchText, searching = true))
            // Before the first fix there is no bias; afterwards the search is biased to a box
            // reaching 100 m from the fix in each compass direction.
            val latLng = lastLatLng
            val task = placesClient.findAutocompletePredictions(
                FindAutocompletePredictionsRequest.builder()
                    .setTypesFilter(listOf("address"))
                    .setSessionToken(sessionToken)
                    .setQuery(searchText)
                    .setLocationBias(if (latLng != null) boundsAround(latLng, 100.0) else null)
                    .build()
            )
            searchTask = task
            task?.addOnCompleteListener { onAutocompleteResult(it) }
        }
    }

    fun startLocationUpdates() {
        // The flag stops the callback from being registered twice, and without permission nothing
        // happens, so a caller can call again once permission is granted.
        if (!locationUpdatesActive && hasLocationPermission(application)) {
            // Requests high-accuracy fixes every 20000 ms (20 s), delivered on the main looper so
            // the callback and its state posts run on the main thread.
            locationClient.requestLocationUpdates(
                LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 20000).build(),
                locationCallback,
                Looper.getMainLooper()
            )
            locationUpdatesActive = true
            state.post(state.value?.copy(locating = true))
            Logger.info("Requesting location updates...")
        }
    }

    fun submitQuery() {
        val query = state.value
        // Free text becomes an entry with no place id and no coordinates; an empty query posts
        // nothing.
        if (query != null && query.query.isNotEmpty()) {
            selection.post(LocationEntry(null, query.query, false, null))
        }
    }

    fun selectEntry(entry: LocationEntry) {
        // Autocomplete entries carry a place id but no coordinates, so they need a fetch; geocoded
        // entries already hold coordinates and are posted directly.
        if (entry.placeId != null && entry.coordinates == null) {
            placesClient.fetchPlace(
                FetchPlaceRequest.builder(
                    entry.placeId,
                    listOf(ID, NAME, LAT_LNG, ADDRESS)
                )
                    .setSessionToken(sessionToken)
                    .build()
            )
                .addOnCompleteListener { onFetchPlaceResult(entry, it) }
        } else {
            selection.post(entry)
        }
    }

    override fun onCleared() {
        stopLocationUpdates()
    }

    private fun onFetchPlaceResult(entry: LocationEntry, task: Task<FetchPlaceResponse>) {
        if (task.isSuccessful)
            // If the place has no LAT_LNG, toLatLng gives null and the entry is posted without
            // coordinates.
            selection.post(entry.copy(coordinates = task.result.place.toLatLng()))
        else {
            Logger.error(task.exception, "Failed to get place location.")
            // Just return the selection from the autocompletion service.
            selection.post(entry)
        }
    }

    private fun onAutocompleteResult(task: Task<FindAutocompletePredictionsResponse>) {
        if (task.isSuccessful) Logger.info("${task.result.autocompletePredictions.size} places found")
        else Logger.error(task.exception, "Place not found")
        // Typing "ma" then "mai" starts two tasks; if the "ma" result arrives last it no longer
        // equals searchTask and is dropped, though it is still logged.
        if (task == searchTask) state.post(state.value?.copy(searching = false, predictions = task.toAutocompleteEntries()))
    }

    private fun reverseGeocode(coordinates: Coordinates) {
        // The geocoder blocks, so the lookup runs in the background and the result is posted from the main dispatcher.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Asks for up to 5 addresses; a null result becomes an empty address list below.
                val locations = Geocoder(application).getFromLocation(coordinates.latitude, coordinates.longitude, 5)
                viewModelScope.launch(Dispatchers.Main) {
                    state.post(state.value?.copy(addresses = locations?.map { LocationEntry(null, it.getAddressLine(0), true, Coordinates(it.latitude, it.longitude)) } ?: emptyList()))
                }
            } catch (e: IOException) {
                Logger.error(e, "Failed to get location from geo coder.")
            }
        }
    }

    private fun Task<FindAutocompletePredictionsResponse>.toAutocompleteEntries(): List<LocationEntry> {
        // A failed task yields an empty list, so stale predictions are cleared instead of kept.
        return if (isSuccessful) result.autocompletePredictions.map { LocationEntry(it.placeId, it.getFullText(null).toString(), false, null) } else emptyList()
    }

    private fun stopLocationUpdates() {
        if (locationUpdatesActive) {
            locationClient.removeLocationUpdates(locationCallback)
            locationUpdatesActive = false
            state.post(state.value?.copy(locating = false))
            Logger.info("Removing location updates.")
        }
    }

    /**
     * With radius 100 the four offsets lie 100 m north, east, south and west of the point, so the
     * bounds form a box about 200 m on each side.
     */
    private fun boundsAround(coordinates: Coordinates, radius: Double): RectangularBounds {
        val latLng = LatLng(coordinates.latitude, coordinates.longitude)
        return RectangularBounds.newInstance(
            LatLngBounds.Builder()
                .include(computeOffset(latLng, radius, 0.0))
                .include(computeOffset(latLng, radius, 90.0))
                .include(computeOffset(latLng, radius, 180.0))
                .include(computeOffset(latLng, radius, 270.0))
                .build()
        )
    }

    /**
     * Returns null when the fetched place has no coordinates.
     */
    private fun Place.toLatLng() = latLng?.let { Coordinates(it.latitude, it.longitude) }
}
