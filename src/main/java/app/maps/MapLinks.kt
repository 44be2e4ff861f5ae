/*
 * Builds the view data for a location field from optional address data. The label, the map links
 * and the button texts all depend on whether an address is present and whether the field is
 * editable. The two private helpers turn an address into search URLs, and buildLocationData is the
 * only public entry point.
 */
package app.maps

import app.client2.AddressLocationData
import app.common.UrlEncoder
import app.contract.LocalizedStrings
import app.model3.LocationViewData
import app.model3.TextFieldViewData

object MapLinks {
    /**
     * A null address gives a null link rather than a query with no address; the address is
     * URL-encoded into the q parameter.
     */
    private fun appleMapsUrl(address: String?): String? {
        return if (address != null) "https://maps.apple.com/?q=${UrlEncoder.encode(address)}" else null
    }

    private fun googleMapsUrl(address: String?): String? {
        return if (address != null) "https://www.google.com/maps?q=${UrlEncoder.encode(address)}" else null
    }

    fun buildLocationData(
        locationData: AddressLocationData?,
        localizedStrings: LocalizedStrings,
        isEditable: Boolean,
    ): LocationViewData {
        val label = localizedStrings.locationLabel()
        val text = locationData?.address ?: ""
        // With no address, the text is empty and both links are null. When editable, the change
        // button reads add rather than edit and there is no remove button. When not editable, the
        // field is disabled and both buttons are null.
        return LocationViewData(
            address = TextFieldViewData(
                label,
                text,
                null,
                disabled = !isEditable,
            ),
            googleMapsUrl = googleMapsUrl(locationData?.address),
            appleMapsUrl = appleMapsUrl(locationData?.address),
            lat = locationData?.lat,
            lng = locationData?.lng,
            changeButtonText = if (isEditable) (if (locationData?.address != null) localizedStrings.editLocationButton() else localizedStrings.addLocationButton()) else null,
            removeButtonText = if (isEditable && locationData?.address != null) localizedStrings.deleteLocationButton() else null
        )
    }
}
