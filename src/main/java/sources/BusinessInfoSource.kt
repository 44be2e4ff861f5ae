package sources

import app.crypto.AesCrypto
import app.data.DataStore
import app.lifecycle.Lifecycle
import app.observe.Observer
import app.saved.SavedStateRegistry
import app.welvanex.TeamInfoModel
import element.state.Acceptor
import element.state.Visitor

/**
 * The team's business details (its team info: name, e-mail and address) that a document shows in
 * its business elements. The team info is read through [TeamInfoModel], as the document's
 * EncryptedDataHolder reads it for the PDF's business section; the listener is told after every
 * change once it has loaded.
 */
class BusinessInfoSource(
    lifecycle: Lifecycle,
    aesCrypto: AesCrypto,
    collectionStore: DataStore,
    savedState: SavedStateRegistry,
    teamKey: String,
) : Acceptor {

    /**
     * [address] is the street, city, province and postal code that are set, joined by ", ", or
     * null when none is. [showDetails] is true when the team has any of the three details to show.
     */
    data class BusinessInfo(
        val name: String?,
        val email: String?,
        val address: String?,
        val showDetails: Boolean,
    )

    private val teamInfo = TeamInfoModel(lifecycle, aesCrypto, collectionStore, savedState, teamKey)

    private val teamInfoObserver = object : Observer {
        override fun onChanged() {
            listener?.visit(this@BusinessInfoSource)
        }
    }

    var listener: Visitor? = null
        private set

    init {
        teamInfo.observe(teamInfoObserver)
    }

    /** Null until the team info has loaded. */
    val businessInfo: BusinessInfo?
        get() {
            if (!teamInfo.isLoaded) return null
            val name = teamInfo.name3?.ifBlank { null }
            val email = teamInfo.trimmedEmail?.ifBlank { null }
            val address = listOf(teamInfo.address2, teamInfo.city2, teamInfo.province2, teamInfo.postalCode2)
                .filterNot { it.isNullOrBlank() }
                .joinToString(", ")
                .ifEmpty { null }
            return BusinessInfo(name, email, address, name != null || email != null || address != null)
        }

    override fun accept(visitor: Visitor?) {
        listener = visitor
    }
}
