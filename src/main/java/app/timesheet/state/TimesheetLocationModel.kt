/*
 * Loads one encrypted location document of a timesheet and publishes its latitude and longitude as
 * a TimesheetLocationResult. The document is observed from init for the given lifecycle. Each
 * attached document's string payload is decrypted through AesCrypto, decoded as
 * DecryptedLocationData, stored in coordinates and then published. Observers registered through
 * observe are notified whenever result is set.
 */
package app.timesheet.state

import app.core.JsonConfig
import app.crypto.AesCrypto
import app.data.CollectionDoc
import app.data.DataStore
import app.data.DbPath
import app.data.Subscriber
import app.location.Coordinate
import app.lifecycle.Lifecycle
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.teams.locations.DecryptedLocationData

class TimesheetLocationModel(
    lifecycle: Lifecycle,
    collectionStore: DataStore,
    private val aesCrypto: AesCrypto,
    teamKey: String,
    userKey: String,
    timesheetKey: String,
    private val locationKey: String
) : Observable, ResultSource {

    private val documentListener = object : Subscriber {
        override fun onAttach(doc: CollectionDoc) {
            // A document with no payload is ignored, leaving any earlier coordinates and result in
            // place.
            val payload = doc.data as String?
            if (payload != null) {
                // Decryption reports through a callback. A null result is dropped without notice,
                // so a failed decryption does not clear the last published location.
                aesCrypto.decrypt(payload) { decryptedJson ->
                    if (decryptedJson != null) onDecrypted(decryptedJson)
                }
            }
        }

        // The value is stored before publishing because publishResult reads coordinates instead of
        // taking the decoded value.
        private fun onDecrypted(decryptedJson: String) {
            setCoordinates(
                JsonConfig.json.decodeFromString(DecryptedLocationData.serializer(), decryptedJson)
            )
            onLocationLoaded()
        }
    }

    override val result = ObservableValue<TimesheetLocationResult>(null)
    private var coordinates: DecryptedLocationData? = null

    init {
        collectionStore.observeDocument(
            lifecycle,
            DbPath.TimesheetLocation(
                teamKey = teamKey,
                userKey = userKey,
                timesheetKey = timesheetKey,
                locationKey = locationKey
            ),
            documentListener
        )
    }

    private fun setCoordinates(location: DecryptedLocationData) {
        coordinates = location
    }

    private fun onLocationLoaded() {
        publishResult()
    }

    private fun publishResult(): Unit {
        // Both lat and lng are needed; if either is null, nothing is set and the previous result
        // stays.
        val lat = coordinates?.lat ?: return
        val lng = coordinates?.lng ?: return
        result.setValue(
            TimesheetLocationResult(
                locationKey = locationKey,
                coordinate = Coordinate(lat, lng)
            )
        )
    }

    override fun observe(observer: Observer): () -> Unit =
        result.observe { location -> notifyObserver(observer, location) }

    private fun notifyObserver(observer: Observer, location: TimesheetLocationResult) {
        observer.onChanged()
    }

    /**
     * This can be true before any result exists, because coordinates may be stored while lat or
     * lng is null.
     */
    override fun hasResult(): Boolean
        = coordinates != null
}
