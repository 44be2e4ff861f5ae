/*
 * Serializable record of the last read message key, null when absent.
 */
package app.model2

import kotlinx.serialization.Serializable

@Serializable
data class LastReadUserStatesData(val lastReadMessageKey: String? = null)
