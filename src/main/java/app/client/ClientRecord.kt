package app.client

import java.io.Serializable

/**
 * The client picked from the client list in selecting mode, handed back to the caller under
 * EXTRA_CLIENT_RECORD (ClientListFragment writes it with putExtra, so it is Serializable and read
 * back with getSerializableExtra). Besides the key it carries the client's deprecated location
 * fields; AddressViewModel builds one by position as (clientKey, address, longitude, latitude).
 */
data class ClientRecord(
    val clientKey: String,
    val deprecatedAddress: String?,
    val deprecatedLng: Double?,
    val deprecatedLat: Double?,
) : Serializable
